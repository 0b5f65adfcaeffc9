// Stand-in for the iFlytek ISE result sources: one evaluated word.
package com.iflytek.ise.result.entity;

public class Word {
    public String content;
    /** 0 read normally, 16 left out, 32 added, 64 repeated, 128 replaced. */
    public int dp_message;
    public float total_score;
}

// Stand-in for the iFlytek ISE result sources: one evaluated sentence.
package com.iflytek.ise.result.entity;

import java.util.ArrayList;

public class Sentence {
    public String content;
    public float total_score;
    public float accuracy_score;
    public float standard_score;
    public float fluency_score;
    public ArrayList<Word> words;
}

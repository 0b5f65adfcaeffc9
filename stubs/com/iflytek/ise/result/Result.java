// Stand-in for the iFlytek ISE result sources (not served by any registry): the whole
// evaluation of a read-aloud as com.iflytek.ise.result.xml.XmlResultParser reads it.
package com.iflytek.ise.result;

import com.iflytek.ise.result.entity.Sentence;

import java.util.ArrayList;

public class Result {
    /** Language of the evaluation, e.g. "en". */
    public String language;
    /** The text that was read. */
    public String content;
    public float total_score;
    public String except_info;
    public boolean is_rejected;
    public float accuracy_score;
    public float standard_score;
    public float fluency_score;
    public float integrity_score;
    public ArrayList<Sentence> sentences;
}

/*
 * Serializable copy of one evaluated word: its content, score and dp_message code, plus its
 * position in the selected text.
 */
package edu.jalnevan.student.activity.speech.bean;

import com.iflytek.ise.result.entity.Word;

import java.io.Serializable;

public class IseWord implements Serializable {
    // 单词内容
    public String content;
    // 单词得分，浮点型
    public float total_score;
    // 识别结果内容在选择内容中的开始与结束位置
    public int beg_pos_index;
    public int end_pos_index;
    // 声学检测结果是异常，默认值0表示正常，16表示漏读，32表示增读，64表示回读，128表示替换
    public int dp_message;

    /**
     * Leaves both positions at 0; only IseResult.matchContent fills them in.
     */
    public static IseWord fromWord(Word word) {
        IseWord iseWord = new IseWord();
        iseWord.content = word.content;
        iseWord.dp_message = word.dp_message;
        iseWord.total_score = word.total_score;
        return iseWord;
    }
}

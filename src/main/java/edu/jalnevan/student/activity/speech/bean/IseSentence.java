/*
 * Serializable copy of one evaluated sentence: its scores, its content and its IseWord list, plus
 * the range it occupies in the selected text.
 */
package edu.jalnevan.student.activity.speech.bean;

import com.iflytek.ise.result.entity.Sentence;
import com.iflytek.ise.result.entity.Word;

import java.io.Serializable;
import java.util.ArrayList;

public class IseSentence implements Serializable {
    // 整句评测得分值，浮点型
    public float total_score;
    // 发音准确度，浮点型
    public float accuracy_score;
    // 标准度（重音音准）浮点型
    public float standard_score;
    // 流畅度，浮点型
    public float fluency_score;
    // 句子内容
    public String content;
    // 单词识别结果
    public ArrayList<IseWord> words;
    // 识别结果内容在选择内容中的开始与结束位置
    public int beg_pos_index;
    /**
     * Both values stay 0 after fromSentence. Only IseResult.matchContent sets them, ending the
     * range at the cursor after the last word.
     */
    public int end_pos_index;

    /**
     * A null word list becomes an empty one, and each Word is converted by IseWord.fromWord.
     */
    public static IseSentence fromSentence(Sentence sentence) {
        IseSentence iseSentence = new IseSentence();
        iseSentence.content = sentence.content;
        iseSentence.total_score = sentence.total_score;
        iseSentence.accuracy_score = sentence.accuracy_score;
        iseSentence.standard_score = sentence.standard_score;
        iseSentence.fluency_score = sentence.fluency_score;

        iseSentence.words = new ArrayList<>();
        if (sentence.words == null) {
            return iseSentence;
        }
        for(Word word1 : sentence.words) {
            iseSentence.words.add(IseWord.fromWord(word1));
        }
        return iseSentence;
    }
}

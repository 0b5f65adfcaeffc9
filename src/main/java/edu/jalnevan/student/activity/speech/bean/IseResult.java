/*
 * Holds one speech-evaluation result in serializable form and lines it up with the text the user
 * selected. fromResult copies the SDK Result's scores and converts each Sentence through
 * IseSentence.fromSentence, which in turn builds IseWord items. matchContent reads that tree
 * without changing it. It returns a new result in which adjacent duplicate sentences are merged,
 * some words are dropped, and sentences and words carry character ranges within the selected text.
 * matchContent expects the sentence list and every word list to be non-null, which is how
 * fromResult leaves them.
 */
package edu.jalnevan.student.activity.speech.bean;

import com.iflytek.ise.result.Result;
import com.iflytek.ise.result.entity.Sentence;

import edu.jalnevan.student.util.CharUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class IseResult implements Serializable {
    public String language;
    public String content;
    public float total_score;
    public String except_info;
    public boolean is_rejected;

    public float accuracy_score;
    public float standard_score;
    public float fluency_score;
    public float integrity_score;

    public ArrayList<IseSentence> sentences;

    /**
     * Returns a new result whose content is selectContent. Sentence and word ranges are half-open,
     * [beg, end), indexes into selectContent, and they stay 0 where nothing was placed.
     */
    public IseResult matchContent(String selectContent) {
        IseResult result = new IseResult();
        result.language = this.language;
        result.content = selectContent;
        result.total_score = this.total_score;
        result.except_info = this.except_info;
        result.is_rejected = this.is_rejected;
        result.accuracy_score = this.accuracy_score;
        result.standard_score = this.standard_score;
        result.fluency_score = this.fluency_score;
        result.integrity_score = this.integrity_score;

        // 去重
        result.sentences = new ArrayList<>();
        // Works on a copy of the list, so removals leave this.sentences intact. Only neighbours
        // are compared, so equal sentences that are not adjacent both survive.
        ArrayList<IseSentence> sentences = new ArrayList<>(this.sentences);
        for (int i = 1; i < sentences.size(); ) {
            if (sentences.get(i).content.equals(sentences.get(i - 1).content)) {
                if (sentences.get(i).total_score > sentences.get(i - 1).total_score) {
                    sentences.remove(i - 1);
                } else {
                    sentences.remove(i);
                }
                // Steps back one place, never below 1, so the surviving sentence is compared
                // again. For contents A(60), A(80), A(70), A(60) is dropped first, then A(70)
                // loses to A(80), leaving A(80). On equal scores the later sentence is removed.
                i = Math.max(1, i - 1);
            } else {
                i++;
            }
        }

        // 分析content
        int startPosIndex;
        // Cursor shared by all sentences and words. It only moves forward, so each word is
        // searched for after the previous match and no text is matched twice.
        int selectIndex = 0;
        for (IseSentence sentence : sentences) {
            IseSentence sentence2 = new IseSentence();
            sentence2.content = sentence.content;
            sentence2.total_score = sentence.total_score;
            sentence2.accuracy_score = sentence.accuracy_score;
            sentence2.standard_score = sentence.standard_score;
            sentence2.fluency_score = sentence.fluency_score;
            sentence2.words = new ArrayList<>();
            startPosIndex = -1;
            result.sentences.add(sentence2);
            for (IseWord word : sentence.words) {
                // Words with dp_message 32 or 64 (added and repeated reading, per IseWord) and
                // words that are exactly "sil", "silv" or "fil" are neither copied nor placed.
                if (word.dp_message == 32 || word.dp_message == 64
                        || word.content.equals("sil")
                        || word.content.equals("silv")
                        || word.content.equals("fil")) {
                    continue;
                }
                IseWord word2 = new IseWord();
                word2.content = word.content;
                word2.dp_message = word.dp_message;
                word2.total_score = word.total_score;
                sentence2.words.add(word2);
                for (; selectIndex < selectContent.length(); selectIndex++) {
                    if (CharUtil.isStartWithIgnoreCase_SBC_ChEn(selectContent, selectIndex, word.content)) {
                        if (startPosIndex == -1) {
                            startPosIndex = selectIndex;
                        }
                        word2.beg_pos_index = selectIndex;
                        selectIndex += word.content.length();
                        word2.end_pos_index = selectIndex;
                        break;
                    }
                }
            }
            // A sentence spans from its first placed word to the cursor after its last word. With
            // no placed word, both values stay 0.
            if (startPosIndex != -1) {
                sentence2.beg_pos_index = startPosIndex;
                sentence2.end_pos_index = selectIndex;
            }
        }
        return result;
    }

    /**
     * Copies the top-level scores. A null sentence list becomes an empty one, so matchContent can
     * iterate it.
     */
    public static IseResult fromResult(Result result) {
        IseResult iseResult = new IseResult();
        iseResult.language = result.language;
        iseResult.content = result.content;
        iseResult.total_score = result.total_score;
        iseResult.except_info = result.except_info;
        iseResult.is_rejected = result.is_rejected;
        iseResult.accuracy_score = result.accuracy_score;
        iseResult.standard_score = result.standard_score;
        iseResult.fluency_score = result.fluency_score;
        iseResult.integrity_score = result.integrity_score;

        iseResult.sentences = new ArrayList<>();
        if (result.sentences == null) {
            return iseResult;
        }
        for (Sentence sentence1 : result.sentences) {
            iseResult.sentences.add(IseSentence.fromSentence(sentence1));
        }
        return iseResult;
    }
}

/*
 * Holds one student's answer to one question, in the same three forms as the question's reference
 * answer: option numbers, a judge value or a subjective answer file. It also carries an update
 * time and a typical-answer flag. It is Serializable so it can travel inside ExamRespondenceBean.
 */
package the.flash.bean.exam;

import java.io.Serializable;
import java.util.ArrayList;

import the.flash.bean.filetrans.FileInfoBean;

public class ExamRespondenceItemBean implements Serializable {

    /**
     * ExamBoardBean keys the student's answers by this id, so a second answer with the same id
     * replaces the first.
     */
    private String examItemId;
    private String studentUserId;
    private ArrayList<Integer> typeChooseCountAnswer = new ArrayList<>();
    /**
     * Has no initializer, so it is 0 until it is set.
     */
    private int typeJudgeAnswer;
    private FileInfoBean typeSubjectiveAnswerFileInfoBean;
    private long updateTime;
    private boolean isTypical = false; //是否是典型答案

    public boolean isTypical() {
        return isTypical;
    }

    public void setTypical(boolean typical) {
        isTypical = typical;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public FileInfoBean getTypeSubjectiveAnswerFileInfoBean() {
        return typeSubjectiveAnswerFileInfoBean;
    }

    public void setTypeSubjectiveAnswerFileInfoBean(FileInfoBean typeSubjectiveAnswerFileInfoBean) {
        this.typeSubjectiveAnswerFileInfoBean = typeSubjectiveAnswerFileInfoBean;
    }

    public String getStudentUserId() {
        return studentUserId;
    }

    public void setStudentUserId(String studentUserId) {
        this.studentUserId = studentUserId;
    }

    public String getExamItemId() {
        return examItemId;
    }

    public void setExamItemId(String examItemId) {
        this.examItemId = examItemId;
    }

    public ArrayList<Integer> getTypeChooseCountAnswer() {
        return typeChooseCountAnswer;
    }

    public void setTypeChooseCountAnswer(ArrayList<Integer> typeChooseCountAnswer) {
        this.typeChooseCountAnswer = typeChooseCountAnswer;
    }

    public int getTypeJudgeAnswer() {
        return typeJudgeAnswer;
    }

    public void setTypeJudgeAnswer(int typeJudgeAnswer) {
        this.typeJudgeAnswer = typeJudgeAnswer;
    }


    /**
     * Uses the same 1-based letter mapping as ExamItemBean. For example, [2, 4] builds "B,D," and
     * then drops the last comma to give "B,D". An empty list gives "" because the trim runs only
     * when something was added.
     */
    public String ChooseCountAnswerToString() {
        String ret = "";
        for (int i = 0; i < typeChooseCountAnswer.size(); i++) {
            ret += (char) ((typeChooseCountAnswer.get(i)) + 'A' - 1) + ",";
        }
        if (ret.length() > 0) {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }


}

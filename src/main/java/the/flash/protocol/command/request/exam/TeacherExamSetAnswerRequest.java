/*
 * Request by which the teacher sets the answer to one exam item, addressed by boardId and
 * examItemId. Answer fields sit side by side: a list of integers, an int judge answer, and a
 * subjective text plus file. The int type is stored as given, and nothing here checks which answer
 * field matches it. getCommand always returns the same command code.
 */
package the.flash.protocol.command.request.exam;

import java.util.ArrayList;

import the.flash.bean.filetrans.FileInfoBean;
import the.flash.protocol.command.CommandAble;

/**
 * 老师设置考试答案
 */
public class TeacherExamSetAnswerRequest implements CommandAble {

    private String boardId;
    private String examItemId;
    /**
     * Plain int with no range check; defaults to 0.
     */
    private int type;


    /**
     * Starts as an empty list rather than null, so the getter gives an empty list until set. The
     * getter returns the live list, and the setter replaces the reference and accepts null.
     */
    private ArrayList<Integer> typeChooseCountAnswer = new ArrayList<>();

    /**
     * Explicitly 0, the same as the int default, when no judge answer is set.
     */
    private int typeJudgeAnswer = 0;

    /**
     * Null until setTypeSubjectiveAnswer is called, like the file info bean below it.
     */
    private String typeSubjectiveAnswer;
    private FileInfoBean typeSubjectiveAnswerFileInfoBean;

    public FileInfoBean getTypeSubjectiveAnswerFileInfoBean() {
        return typeSubjectiveAnswerFileInfoBean;
    }

    public void setTypeSubjectiveAnswerFileInfoBean(FileInfoBean typeSubjectiveAnswerFileInfoBean) {
        this.typeSubjectiveAnswerFileInfoBean = typeSubjectiveAnswerFileInfoBean;
    }

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public String getExamItemId() {
        return examItemId;
    }

    public void setExamItemId(String examItemId) {
        this.examItemId = examItemId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getTypeSubjectiveAnswer() {
        return typeSubjectiveAnswer;
    }

    public void setTypeSubjectiveAnswer(String typeSubjectiveAnswer) {
        this.typeSubjectiveAnswer = typeSubjectiveAnswer;
    }

    @Override
    public int getCommand() {
        return RQ.TEACHER_EXAM_SET_ANSWER;
    }

}

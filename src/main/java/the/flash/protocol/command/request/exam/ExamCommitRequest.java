/*
 * Request carrying one exam submission: boardId and studentId locate the board and the student,
 * examRespondenceBean holds the responses, and commitOnce is a flag sent with them. All fields
 * start as null or false and are filled through setters before sending, and getCommand always
 * returns the same command code.
 */
package the.flash.protocol.command.request.exam;

import the.flash.bean.exam.ExamRespondenceBean;
import the.flash.protocol.command.CommandAble;

public class ExamCommitRequest implements CommandAble {

    private String boardId;
    private String studentId;
    /**
     * Null until setExamRespondenceBean runs; the setter stores the given reference without
     * copying it.
     */
    private ExamRespondenceBean examRespondenceBean;
    /**
     * Defaults to false when setCommitOnce is not called.
     */
    private boolean commitOnce;

    public boolean isCommitOnce() {
        return commitOnce;
    }

    public void setCommitOnce(boolean commitOnce) {
        this.commitOnce = commitOnce;
    }

    public ExamRespondenceBean getExamRespondenceBean() {
        return examRespondenceBean;
    }

    public void setExamRespondenceBean(ExamRespondenceBean examRespondenceBean) {
        this.examRespondenceBean = examRespondenceBean;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }
    @Override
    public int getCommand() {
        return RQ.EXAMCOMMIT;
    }

}

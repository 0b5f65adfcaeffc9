/*
 * Request a student sends to commit the answer to one exam question. The setters fill the board
 * id, the student id and the answer bean before sending, and getCommand supplies
 * RQ.EXAMITEMCOMMIT. Nothing checks the fields, so any field left unset stays null.
 */
package the.flash.protocol.command.request.exam;

import the.flash.bean.exam.ExamRespondenceItemBean;
import the.flash.protocol.command.CommandAble;

/**
 * 提交一道题的作答
 */
public class ExamItemCommitRequest implements CommandAble {
    private String boardId;
    private String studentId;
    private ExamRespondenceItemBean itemBean;

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public ExamRespondenceItemBean getItemBean() {
        return itemBean;
    }

    public void setItemBean(ExamRespondenceItemBean itemBean) {
        this.itemBean = itemBean;
    }

    @Override
    public int getCommand() {
        return RQ.EXAMITEMCOMMIT;
    }
}

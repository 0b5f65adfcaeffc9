/*
 * Request naming a board, a student and a commit by string id, with a marked-image path and a
 * FileInfoBean, under the fixed code RQ.TEACHER_MARK_SHOW_BOARD. All five fields are null until
 * set, and the setters store values unchecked and independently, so nothing here requires the path
 * and the bean to be filled together.
 */
package the.flash.protocol.command.request.show;

import the.flash.bean.filetrans.FileInfoBean;
import the.flash.protocol.command.CommandAble;

public class TeacherMarkShowRequest implements CommandAble {
    private String boardId;
    private String studentId;
    private String markFilePath;//老师对学生的答案做了标记（画了圈、画了叉、打了勾）时的图片
    private FileInfoBean fileInfoBean;
    private String commitId;

    public String getCommitId() {
        return commitId;
    }

    public void setCommitId(String commitId) {
        this.commitId = commitId;
    }

    public FileInfoBean getFileInfoBean() {
        return fileInfoBean;
    }

    public void setFileInfoBean(FileInfoBean fileInfoBean) {
        this.fileInfoBean = fileInfoBean;
    }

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

    public String getMarkFilePath() {
        return markFilePath;
    }

    public void setMarkFilePath(String markFilePath) {
        this.markFilePath = markFilePath;
    }

    @Override
    public int getCommand() {
        return RQ.TEACHER_MARK_SHOW_BOARD;
    }
}

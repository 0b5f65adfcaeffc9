/*
 * Report on one received file. The setters fill the file id, the receiving student and the
 * outcome. success defaults to false, so a report that never calls setSuccess reads as a failure.
 */
package the.flash.protocol.command.request.file;

import the.flash.protocol.command.CommandAble;

/**
 * 学生接收文件的结果
 */
public class PostFileStateRequest implements CommandAble {
    private String fileId;
    private boolean success;
    private String studentId;

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    @Override
    public int getCommand() {
        return RQ.POSTFILESTATE;
    }
}

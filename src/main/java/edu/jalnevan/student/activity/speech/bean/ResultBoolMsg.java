package edu.jalnevan.student.activity.speech.bean;

/**
 * Outcome of a submission with the message to show.
 */
public class ResultBoolMsg {
    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

/*
 * Pairs an int action with a FilePushBean for the response reported as RS.PUSH_TASK_RET; the bean
 * is fixed at construction while the action can be replaced through setAction.
 */
package the.flash.protocol.command.response.task;

import the.flash.bean.file_push.FilePushBean;
import the.flash.protocol.command.CommandAble;
import the.flash.protocol.command.request.task.PushTaskRequest;

public class PushTaskResponse implements CommandAble {
    private final FilePushBean filePushBean;
    private int action;

    public PushTaskResponse(int action, FilePushBean bean) {
        this.action = action;
        filePushBean = bean;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public FilePushBean getFilePushBean() {
        return filePushBean;
    }

    /**
     * Builds a response from the action and bean that a PushTaskRequest returns, so the reply
     * echoes the request; a null request throws NullPointerException.
     */
    public static PushTaskResponse copyFromRequest(PushTaskRequest request) {
        return new PushTaskResponse(request.getAction(), request.getFilePushBean());
    }

    @Override
    public int getCommand() {
        return RS.PUSH_TASK_RET;
    }
}

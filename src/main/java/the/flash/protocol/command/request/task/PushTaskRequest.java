/*
 * Pairs an int action with a FilePushBean in an immutable request. It is built either directly
 * from the two values or from a PushTaskResponse through copyFromResponse.
 */
package the.flash.protocol.command.request.task;

import the.flash.bean.file_push.FilePushBean;
import the.flash.protocol.command.CommandAble;
import the.flash.protocol.command.response.task.PushTaskResponse;

public class PushTaskRequest implements CommandAble {

    private final int action;
    private final FilePushBean filePushBean;

    public PushTaskRequest(int action, FilePushBean bean) {
        this.action = action;
        filePushBean = bean;
    }

    public int getAction() {
        return action;
    }

    public FilePushBean getFilePushBean() {
        return filePushBean;
    }

    /**
     * Builds a request from a response's action and bean, so the same pair of values can be issued
     * as a request.
     */
    public static PushTaskRequest copyFromResponse(PushTaskResponse response) {
        return new PushTaskRequest(response.getAction(), response.getFilePushBean());
    }

    @Override
    public int getCommand() {
        return RQ.PUSH_TASK_REQ;
    }
}

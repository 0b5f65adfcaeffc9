/*
 * Holds a FilePushBean list fixed at construction and reported with RS.GET_PUSHING_RET.
 */
package the.flash.protocol.command.response.task;

import java.util.List;

import the.flash.bean.file_push.FilePushBean;
import the.flash.protocol.command.CommandAble;

public class GetPushingResponse implements CommandAble {
    private final List<FilePushBean> beans;

    public GetPushingResponse(List<FilePushBean> beans) {
        // Keeps the caller's list reference as given, so later changes to that list show through
        // getBeans.
        this.beans = beans;
    }

    public List<FilePushBean> getBeans() {
        return beans;
    }

    @Override
    public int getCommand() {
        return RS.GET_PUSHING_RET;
    }
}

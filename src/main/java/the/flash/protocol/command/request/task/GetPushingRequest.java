/*
 * A request with no fields, whose fixed command code is its whole content.
 */
package the.flash.protocol.command.request.task;

import the.flash.protocol.command.CommandAble;

public class GetPushingRequest implements CommandAble {

    @Override
    public int getCommand() {
        return RQ.GET_PUSHING_REQ;
    }
}

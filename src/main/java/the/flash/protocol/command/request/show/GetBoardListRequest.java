/*
 * Field-less request returning RQ.GETBOARDLIST, the same code as ShowBoardGetBoardListRequest.
 */
package the.flash.protocol.command.request.show;

import the.flash.protocol.command.CommandAble;

public class GetBoardListRequest implements CommandAble {
    @Override
    public int getCommand() {
        return RQ.GETBOARDLIST;
    }
}

/*
 * Reply to a show submission. success is false unless it is filled, so an empty reply reads as a
 * failure.
 */
package the.flash.protocol.command.response.show;

import the.flash.protocol.command.CommandAble;

public class CommitShowResponse implements CommandAble {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    @Override
    public int getCommand() {
        return RS.COMMITSHOW;
    }
}

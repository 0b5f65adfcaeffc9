/*
 * A mutable response holding one lock flag; isLocked stays false until setLocked is called, since
 * Java boolean fields default to false.
 */
package the.flash.protocol.command.response.control;

import the.flash.protocol.command.CommandAble;

public class GetLockScreenStateResponse implements CommandAble {
    private boolean isLocked;

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    @Override
    public int getCommand() {
        return RS.GET_LOCK_SCREEN_STATE_RET;
    }
}

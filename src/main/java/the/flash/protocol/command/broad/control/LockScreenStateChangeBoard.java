/*
 * Broadcasts a change to student screen locking under BC.LOCK_SCREEN_STATE_CHANGE. isLocked
 * carries the new state and reads false until setLocked is called.
 */
package the.flash.protocol.command.broad.control;

import the.flash.protocol.command.CommandAble;

/**
 * @ Describe ：学生锁屏
 */
public class LockScreenStateChangeBoard implements CommandAble{

    private boolean isLocked;

    @Override
    public int getCommand() {
        return BC.LOCK_SCREEN_STATE_CHANGE;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }
}

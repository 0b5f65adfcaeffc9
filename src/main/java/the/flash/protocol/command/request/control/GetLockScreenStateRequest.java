/*
 * Request with no fields for the lock screen state; getCommand returns its fixed command code.
 */
package the.flash.protocol.command.request.control;

import the.flash.protocol.command.CommandAble;

/**
 * 获得锁屏状态
 */
public class GetLockScreenStateRequest implements CommandAble {
    @Override
    public int getCommand() {
        return RQ.GET_LOCK_SCREEN_STATE_REQ;
    }
}

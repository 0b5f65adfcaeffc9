/*
 * Broadcast with no payload. Its command code, BC.START_MIRROR, is the whole signal.
 */
package the.flash.protocol.command.broad.mirror;

import the.flash.protocol.command.CommandAble;

/**
 * 开始投屏
 */
public class StartMirrorBroad implements CommandAble {
    @Override
    public int getCommand() {
        return BC.START_MIRROR;
    }
}

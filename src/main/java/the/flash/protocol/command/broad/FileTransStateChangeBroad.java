/*
 * Broadcast with no payload. Only its command code, BC.FileTransStateChange, tells receivers that
 * a transfer state changed.
 */
package the.flash.protocol.command.broad;

import the.flash.protocol.command.CommandAble;

/**
 * 学生文件传输状态改变
 */
public class FileTransStateChangeBroad implements CommandAble {
    @Override
    public int getCommand() {
        return BC.FileTransStateChange;
    }
}

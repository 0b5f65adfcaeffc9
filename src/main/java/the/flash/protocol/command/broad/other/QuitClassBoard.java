/*
 * Quit-class broadcast with no fields; only its fixed command code from getCommand is carried.
 */
package the.flash.protocol.command.broad.other;

import the.flash.protocol.command.CommandAble;

/**
 * 退出广播
 */
public class QuitClassBoard implements CommandAble {

    @Override
    public int getCommand() {
        return BC.QUITCLASS;
    }

}

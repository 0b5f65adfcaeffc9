/*
 * Request with no fields to start a chat; getCommand returns its fixed command code.
 */
package the.flash.protocol.command.request;

import the.flash.protocol.command.CommandAble;

public class StartChatRequest implements CommandAble {

    @Override
    public int getCommand() {
        return RQ.STARTCHAT;
    }

}

package the.flash.protocol.command.request;

import the.flash.protocol.command.CommandAble;

/**
 * 远程消息 from the teacher; handed on in an event.
 */
public class MessageRequest implements CommandAble {
    @Override
    public int getCommand() {
        return RQ.MESSAGE;
    }
}

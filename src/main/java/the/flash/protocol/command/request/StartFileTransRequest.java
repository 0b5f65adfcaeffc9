package the.flash.protocol.command.request;

import the.flash.protocol.command.CommandAble;

/**
 * 开始文件传输; handed on in an event.
 */
public class StartFileTransRequest implements CommandAble {
    @Override
    public int getCommand() {
        return RQ.STARTFILETRANS;
    }
}

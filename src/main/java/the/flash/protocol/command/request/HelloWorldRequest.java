package the.flash.protocol.command.request;

import the.flash.protocol.command.CommandAble;

/**
 * Test message; the student only logs it.
 */
public class HelloWorldRequest implements CommandAble {
    @Override
    public int getCommand() {
        return RQ.HELLOWORLD;
    }
}

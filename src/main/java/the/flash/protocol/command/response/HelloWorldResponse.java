/*
 * Reply with no payload; its command code, RS.HELLOWORLD, is all it carries.
 */
package the.flash.protocol.command.response;

import the.flash.protocol.command.CommandAble;

public class HelloWorldResponse implements CommandAble {
    @Override
    public int getCommand() {
        return RS.HELLOWORLD;
    }
}

/*
 * Carries no fields, so its fixed command code is the entire response.
 */
package the.flash.protocol.command.response.file;

import the.flash.protocol.command.CommandAble;

public class PostFileStateResponse implements CommandAble {

    @Override
    public int getCommand() {
        return RS.POSTFILESTATE;
    }
}

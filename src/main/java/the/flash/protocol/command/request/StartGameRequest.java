/*
 * Request with no fields to start a game; getCommand returns its fixed command code.
 */
package the.flash.protocol.command.request;

import the.flash.protocol.command.CommandAble;

public class StartGameRequest implements CommandAble {

    @Override
    public int getCommand() {
        return RQ.STARTGAME;
    }

}

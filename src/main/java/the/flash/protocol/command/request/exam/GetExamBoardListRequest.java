/*
 * Request with no fields for the exam board list; getCommand returns its fixed command code.
 */
package the.flash.protocol.command.request.exam;

import the.flash.protocol.command.CommandAble;

public class GetExamBoardListRequest implements CommandAble {

    @Override
    public int getCommand() {
        return RQ.GETEXAMBOARDLIST;
    }

}

/*
 * Field-less request whose only content is the fixed code RQ.TEACHER_ADD_BOARD.
 */
package the.flash.protocol.command.request.show;

import the.flash.protocol.command.CommandAble;

/**
 * @describle 请求报文
 */

public class TeacherAddBoardRequest implements CommandAble {

    @Override
    public int getCommand() {
        return RQ.TEACHER_ADD_BOARD;
    }
}

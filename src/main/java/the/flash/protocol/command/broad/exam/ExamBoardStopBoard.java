/*
 * Broadcast carrying a whole ExamBoardBean rather than an id. BC.EXAMBOARDSTOP marks it as a
 * stopped exam board.
 */
package the.flash.protocol.command.broad.exam;

import the.flash.bean.exam.ExamBoardBean;
import the.flash.protocol.command.CommandAble;

public class ExamBoardStopBoard implements CommandAble {
    private ExamBoardBean examBoardBean;

    public ExamBoardBean getExamBoardBean() {
        return examBoardBean;
    }

    @Override
    public int getCommand() {
        return BC.EXAMBOARDSTOP;
    }
}

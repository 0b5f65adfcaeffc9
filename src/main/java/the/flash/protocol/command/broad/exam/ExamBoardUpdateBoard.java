/*
 * Exam-board update broadcast carrying both the board id and the full board bean, so receivers get
 * the id and the new content together.
 */
package the.flash.protocol.command.broad.exam;

import the.flash.bean.exam.ExamBoardBean;
import the.flash.protocol.command.CommandAble;

public class ExamBoardUpdateBoard implements CommandAble {
    private String boardId;
    private ExamBoardBean boardBean;

    public String getBoardId() {
        return boardId;
    }

    public ExamBoardBean getBoardBean() {
        return boardBean;
    }

    @Override
    public int getCommand() {
        return BC.EXAMBOARDUPDATE;
    }
}

/*
 * Broadcast carrying only the id of an exam board. Its command code, BC.EXAMBOARDDELETE, marks it
 * as a deletion.
 */
package the.flash.protocol.command.broad.exam;

import the.flash.protocol.command.CommandAble;

public class ExamBoardDeleteBoard implements CommandAble {
    private String boardId;

    public String getBoardId() {
        return boardId;
    }

    @Override
    public int getCommand() {
        return BC.EXAMBOARDDELETE;
    }
}

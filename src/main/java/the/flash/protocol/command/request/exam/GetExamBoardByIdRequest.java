/*
 * Asks for one exam board by id. The id can only be set; this class never reads it back.
 */
package the.flash.protocol.command.request.exam;

import the.flash.protocol.command.CommandAble;

public class GetExamBoardByIdRequest implements CommandAble {
    private String boardId;

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    @Override
    public int getCommand() {
        return RQ.GETEXAMBOARDBYID;
    }
}

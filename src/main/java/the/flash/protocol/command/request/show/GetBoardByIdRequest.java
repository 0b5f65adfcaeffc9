/*
 * Asks for one show board by id. Like the exam-board request, it holds only a boardId that can be
 * set but not read back.
 */
package the.flash.protocol.command.request.show;

import the.flash.protocol.command.CommandAble;

public class GetBoardByIdRequest implements CommandAble {
    private String boardId;

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    @Override
    public int getCommand() {
        return RQ.GETBOARDBYID;
    }
}

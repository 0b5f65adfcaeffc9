/*
 * Broadcast naming, by boardId, the show board that stops accepting submissions. The id can only
 * be read here.
 */
package the.flash.protocol.command.broad;

import the.flash.protocol.command.CommandAble;

/**
 * 展示停止接收
 */
public class ShowBoardStopReceiveBoard implements CommandAble {
    private String boardId;

    public String getBoardId() {
        return boardId;
    }

    @Override
    public int getCommand() {
        return BC.SHOWBOARDSTOPRECEIVE;
    }
}

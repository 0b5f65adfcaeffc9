/*
 * Announces that a review-queue item was removed, tagged BC.SHOWBOARDDELETE. It carries a boardId
 * string and the removed card's CardInfoBean, and both start null until their setters run.
 */
package the.flash.protocol.command.broad;

import the.flash.bean.show.ShowBoardBean;
import the.flash.protocol.command.CommandAble;

/**
 * @ Describe ：批阅队列删除item
 */
public class ShowBoardDeleteBoard implements CommandAble {
    @Override
    public int getCommand() {
        return BC.SHOWBOARDDELETE;
    }

    private String boardId;


    /**
     * 被删除的卡片信息
     */
    public  ShowBoardBean.CardInfoBean  cardInfoBean;

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    /**
     * Returns the same public cardInfoBean field, which callers can also read or assign directly.
     */
    public ShowBoardBean.CardInfoBean getCardInfoBean() {
        return cardInfoBean;
    }

    public void setCardInfoBean(ShowBoardBean.CardInfoBean cardInfoBean) {
        this.cardInfoBean = cardInfoBean;
    }
}

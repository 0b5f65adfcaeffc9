/*
 * Signals a state update for one review-queue item. getCommand returns BC.SHOWBOARDUPATESTATE, and
 * showBoardItemBean holds the updated ShowBoardItemBean, null until set.
 */
package the.flash.protocol.command.broad;

import the.flash.bean.show.ShowBoardItemBean;
import the.flash.protocol.command.CommandAble;

/**
 * @ Describe ：批阅队列更新item
 */
public class ShowBoardItemUpdateStateBoard implements CommandAble {
    @Override
    public int getCommand() {
        return BC.SHOWBOARDUPATESTATE;
    }

    private ShowBoardItemBean showBoardItemBean;

    public ShowBoardItemBean getShowBoardItemBean() {
        return showBoardItemBean;
    }

    public void setShowBoardItemBean(ShowBoardItemBean showBoardItemBean) {
        this.showBoardItemBean = showBoardItemBean;
    }
}

/*
 * Announces a new item for the review queue. getCommand returns BC.SHOWBOARDADD, and the
 * ShowBoardBean payload stays null until setShowBoardBean supplies it.
 */
package the.flash.protocol.command.broad;

import the.flash.bean.show.ShowBoardBean;
import the.flash.protocol.command.CommandAble;

/**
 * @ Describe ：批阅队列新增item
 */
public class ShowBoardAddBoard implements CommandAble {
    @Override
    public int getCommand() {
        return BC.SHOWBOARDADD;
    }

    private ShowBoardBean showBoardBean;

    public ShowBoardBean getShowBoardBean() {
        return showBoardBean;
    }

    public void setShowBoardBean(ShowBoardBean showBoardBean) {
        this.showBoardBean = showBoardBean;
    }
}

/*
 * Request carrying one ShowBoardBean.CardInfoBean, null until set, under the fixed code
 * RQ.TEACHER_SHOW_ADD_BOARD.
 */
package the.flash.protocol.command.request.show;

import the.flash.bean.show.ShowBoardBean;
import the.flash.protocol.command.CommandAble;

public class TeacherShowAddBoardRequest implements CommandAble {

    private ShowBoardBean.CardInfoBean cardInfoBean;

    public ShowBoardBean.CardInfoBean getCardInfoBean() {
        return cardInfoBean;
    }

    /**
     * Stores the caller's reference, so later edits to that bean show in this request.
     */
    public void setCardInfoBean(ShowBoardBean.CardInfoBean cardInfoBean) {
        this.cardInfoBean = cardInfoBean;
    }

    @Override
    public int getCommand() {
        return RQ.TEACHER_SHOW_ADD_BOARD;
    }
}

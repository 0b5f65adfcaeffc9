/*
 * Wraps one ShowBoardBean as the payload of the response that getCommand marks with
 * RS.GETBOARDBYID; the bean stays null until setShowBoardBean is called.
 */
package the.flash.protocol.command.response.show;

import the.flash.bean.show.ShowBoardBean;
import the.flash.protocol.command.CommandAble;

public class GetBoardByIdResponse implements CommandAble {
    private ShowBoardBean showBoardBean;

    public ShowBoardBean getShowBoardBean() {
        return showBoardBean;
    }

    public void setShowBoardBean(ShowBoardBean showBoardBean) {
        this.showBoardBean = showBoardBean;
    }

    @Override
    public int getCommand() {
        return RS.GETBOARDBYID;
    }
}

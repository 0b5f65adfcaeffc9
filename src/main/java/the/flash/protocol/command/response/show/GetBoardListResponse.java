/*
 * Carries a list of ShowBoardBean objects for the response marked RS.GETBOARDLIST; the list is not
 * created here, so getBoardBeanList returns null until setBoardBeanList supplies one.
 */
package the.flash.protocol.command.response.show;

import java.util.List;

import the.flash.bean.show.ShowBoardBean;
import the.flash.protocol.command.CommandAble;

public class GetBoardListResponse implements CommandAble {
    private List<ShowBoardBean> boardBeanList;

    public List<ShowBoardBean> getBoardBeanList() {
        return boardBeanList;
    }

    public void setBoardBeanList(List<ShowBoardBean> boardBeanList) {
        this.boardBeanList = boardBeanList;
    }

    @Override
    public int getCommand() {
        return RS.GETBOARDLIST;
    }
}

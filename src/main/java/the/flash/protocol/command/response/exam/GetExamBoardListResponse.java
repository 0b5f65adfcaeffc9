/*
 * A mutable response carrying a list of ExamBoardBean; the setter stores the caller's list
 * reference directly, so later changes to that list show through getBoardBeanList.
 */
package the.flash.protocol.command.response.exam;

import java.util.List;

import the.flash.bean.exam.ExamBoardBean;
import the.flash.protocol.command.CommandAble;

public class GetExamBoardListResponse implements CommandAble {
    private List<ExamBoardBean> boardBeanList;

    public List<ExamBoardBean> getBoardBeanList() {
        return boardBeanList;
    }

    public void setBoardBeanList(List<ExamBoardBean> boardBeanList) {
        this.boardBeanList = boardBeanList;
    }

    @Override
    public int getCommand() {
        return RS.GETEXAMBOARDLIST;
    }
}

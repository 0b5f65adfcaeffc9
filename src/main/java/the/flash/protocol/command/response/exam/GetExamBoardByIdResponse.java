/*
 * A mutable response carrying a single ExamBoardBean; the field stays null until setExamBoardBean
 * runs, so readers should handle a missing board.
 */
package the.flash.protocol.command.response.exam;

import the.flash.bean.exam.ExamBoardBean;
import the.flash.protocol.command.CommandAble;

public class GetExamBoardByIdResponse implements CommandAble {
    private ExamBoardBean examBoardBean;

    public ExamBoardBean getExamBoardBean() {
        return examBoardBean;
    }

    public void setExamBoardBean(ExamBoardBean examBoardBean) {
        this.examBoardBean = examBoardBean;
    }

    @Override
    public int getCommand() {
        return RS.GETEXAMBOARDBYID;
    }
}

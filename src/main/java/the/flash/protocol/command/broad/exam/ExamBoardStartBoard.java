/*
 * Signals the start of an exam board under BC.EXAMBOARDSTART. It carries the same ExamBoardBean
 * payload type as ExamBoardAddBoard but uses its own command code.
 */
package the.flash.protocol.command.broad.exam;

import the.flash.bean.exam.ExamBoardBean;
import the.flash.protocol.command.CommandAble;

public class ExamBoardStartBoard implements CommandAble {
    @Override
    public int getCommand() {
        return BC.EXAMBOARDSTART;
    }

    private ExamBoardBean examBoardBean;

    public ExamBoardBean getExamBoardBean() {
        return examBoardBean;
    }

    public void setExamBoardBean(ExamBoardBean examBoardBean) {
        this.examBoardBean = examBoardBean;
    }
}

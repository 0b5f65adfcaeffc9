/*
 * Tells clients that an exam board was added. getCommand returns BC.EXAMBOARDADD, and
 * examBoardBean carries the ExamBoardBean, null until setExamBoardBean runs.
 */
package the.flash.protocol.command.broad.exam;

import the.flash.bean.exam.ExamBoardBean;
import the.flash.protocol.command.CommandAble;

public class ExamBoardAddBoard implements CommandAble {

    @Override
    public int getCommand() {
        return BC.EXAMBOARDADD;
    }

    private ExamBoardBean examBoardBean;

    public ExamBoardBean getExamBoardBean() {
        return examBoardBean;
    }

    public void setExamBoardBean(ExamBoardBean examBoardBean) {
        this.examBoardBean = examBoardBean;
    }
}

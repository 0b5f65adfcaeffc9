/*
 * Pushes an updated exam answer under BC.EXAM_BOARD_ANSWER_UPDATE. The explicit no-argument
 * constructor leaves examItemBean null, so the ExamItemBean must be supplied through
 * setExamItemBean.
 */
package the.flash.protocol.command.broad.exam;

import the.flash.bean.exam.ExamItemBean;
import the.flash.protocol.command.CommandAble;

public class ExamBoardAnswerUpdateBoard implements CommandAble {

    public ExamBoardAnswerUpdateBoard() {
    }

    @Override
    public int getCommand() {
        return BC.EXAM_BOARD_ANSWER_UPDATE;
    }

    private ExamItemBean examItemBean;

    public ExamItemBean getExamItemBean() {
        return examItemBean;
    }

    public void setExamItemBean(ExamItemBean examItemBean) {
        this.examItemBean = examItemBean;
    }
}

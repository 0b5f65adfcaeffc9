/*
 * Declares nothing itself and groups two broadcast types for a choice question. Both wrap one
 * ChooseAnswerDataBean and differ only in the code that getCommand returns, so only that code
 * separates an added choice from a state change.
 */
package the.flash.protocol.command.broad.interactive;

import the.flash.bean.interactive.ChooseAnswerDataBean;
import the.flash.protocol.command.CommandAble;

public class ChooseAnswerBroad {

    /**
     * 添加选择
     */
    public static class ChooseAnswerAddBoard implements CommandAble {
        /**
         * BC.CHOOSE_ANSWER_ADD tags the payload as a newly added choice.
         */
        @Override
        public int getCommand() {
            return BC.CHOOSE_ANSWER_ADD;
        }

        private ChooseAnswerDataBean chooseAnswerDataBean;

        public ChooseAnswerDataBean getChooseAnswerDataBean() {
            return chooseAnswerDataBean;
        }

        public void setChooseAnswerDataBean(ChooseAnswerDataBean chooseAnswerDataBean) {
            this.chooseAnswerDataBean = chooseAnswerDataBean;
        }
    }

    /**
     * 更新选择
     */
    public static class ChooseAnswerChangeBoard implements CommandAble {
        /**
         * Carries the same payload as ChooseAnswerAddBoard, sent under
         * BC.CHOOSE_ANSWER_STATE_CHANGE.
         */
        @Override
        public int getCommand() {
            return BC.CHOOSE_ANSWER_STATE_CHANGE;
        }

        private ChooseAnswerDataBean chooseAnswerDataBean;

        public ChooseAnswerDataBean getChooseAnswerDataBean() {
            return chooseAnswerDataBean;
        }

        public void setChooseAnswerDataBean(ChooseAnswerDataBean chooseAnswerDataBean) {
            this.chooseAnswerDataBean = chooseAnswerDataBean;
        }
    }


}

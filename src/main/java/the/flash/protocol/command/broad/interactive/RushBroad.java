/*
 * Only groups the broadcast types of a rush-answer round and declares nothing of its own. All five
 * nested types have the same shape: one RushAnswerDataBean, null until its setter runs. They
 * differ only in the command code, which names the step: create, start, end, state change or
 * close. Code that switches on these codes must handle each one, because the payload type alone
 * cannot tell them apart.
 */
package the.flash.protocol.command.broad.interactive;

import the.flash.bean.interactive.RushAnswerDataBean;
import the.flash.protocol.command.CommandAble;

public class RushBroad {

    /**
     * 创建抢答
     */
    public static class RushCreateBoard implements CommandAble {
        /**
         * Tags the payload as a newly created round. A receiver gets the same RushAnswerDataBean
         * type here as in every later step.
         */
        @Override
        public int getCommand() {
            return BC.RUSH_CREATE;
        }

        private RushAnswerDataBean rushAnswerDataBean;

        public RushAnswerDataBean getRushAnswerDataBean() {
            return rushAnswerDataBean;
        }

        public void setRushAnswerDataBean(RushAnswerDataBean rushAnswerDataBean) {
            this.rushAnswerDataBean = rushAnswerDataBean;
        }
    }

    /**
     * 开始抢答
     */
    public static class RushStartBoard implements CommandAble {
        /**
         * Start step. It uses a code separate from BC.RUSH_CREATE, so creating and starting a
         * round arrive as separate events.
         */
        @Override
        public int getCommand() {
            return BC.RUSH_START;
        }

        private RushAnswerDataBean rushAnswerDataBean;

        public RushAnswerDataBean getRushAnswerDataBean() {
            return rushAnswerDataBean;
        }

        public void setRushAnswerDataBean(RushAnswerDataBean rushAnswerDataBean) {
            this.rushAnswerDataBean = rushAnswerDataBean;
        }
    }

    /**
     * 结束抢答
     */
    public static class RushEndBoard implements CommandAble {
        /**
         * End step, reported under a code separate from BC.RUSH_CLOSE below.
         */
        @Override
        public int getCommand() {
            return BC.RUSH_END;
        }

        private RushAnswerDataBean rushAnswerDataBean;

        public RushAnswerDataBean getRushAnswerDataBean() {
            return rushAnswerDataBean;
        }

        public void setRushAnswerDataBean(RushAnswerDataBean rushAnswerDataBean) {
            this.rushAnswerDataBean = rushAnswerDataBean;
        }
    }

    /**
     * 更新抢答状态
     */
    public static class RushStateChangeBoard implements CommandAble {
        /**
         * Carries a state update for the round under BC.RUSH_STATE_CHANGE.
         */
        @Override
        public int getCommand() {
            return BC.RUSH_STATE_CHANGE;
        }

        private RushAnswerDataBean rushAnswerDataBean;

        public RushAnswerDataBean getRushAnswerDataBean() {
            return rushAnswerDataBean;
        }

        public void setRushAnswerDataBean(RushAnswerDataBean rushAnswerDataBean) {
            this.rushAnswerDataBean = rushAnswerDataBean;
        }
    }

    /**
     * 抢答关闭
     */
    public static class RushClosedBoard implements CommandAble {
        /**
         * Closing step, the last of the five codes in declaration order.
         */
        @Override
        public int getCommand() {
            return BC.RUSH_CLOSE;
        }

        private RushAnswerDataBean rushAnswerDataBean;

        public RushAnswerDataBean getRushAnswerDataBean() {
            return rushAnswerDataBean;
        }

        public void setRushAnswerDataBean(RushAnswerDataBean rushAnswerDataBean) {
            this.rushAnswerDataBean = rushAnswerDataBean;
        }
    }
}

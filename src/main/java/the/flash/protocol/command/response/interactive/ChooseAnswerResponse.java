/*
 * Groups the four choose-answer replies as static nested classes, each told apart by its command
 * code. The list reply returns rounds as ChooseAnswerDataBean items, the detail reply returns one
 * such bean, the answer reply returns a success flag, and the end reply returns nothing.
 */
package the.flash.protocol.command.response.interactive;

import java.util.List;

import the.flash.bean.interactive.ChooseAnswerDataBean;
import the.flash.protocol.command.CommandAble;

/**
 * Holder for the choose-answer responses.
 */
public class ChooseAnswerResponse {

    public static class ChooseAnswerGetListResponse implements CommandAble {
        private List<ChooseAnswerDataBean> chooseAnswerDataBeans;

        /**
         * Returns null when the reply carried no list, so callers must check before iterating.
         */
        public List<ChooseAnswerDataBean> getChooseAnswerDataBeans() {
            return chooseAnswerDataBeans;
        }

        @Override
        public int getCommand() {
            return RS.STUDENT_GET_CHOOSE_ANSWER_LIST;
        }
    }

    public static class ChooseAnswerGetByIdResponse implements CommandAble {
        private ChooseAnswerDataBean chooseAnswerDataBean;

        public ChooseAnswerDataBean getChooseAnswerDataBean() {
            return chooseAnswerDataBean;
        }

        @Override
        public int getCommand() {
            return RS.GET_CHOOSE_ANSWER_BY_ID;
        }
    }

    public static class ChooseAnswerStudentCommandResponse implements CommandAble {
        /**
         * Defaults to false, so a reply without the flag reads as failed.
         */
        private boolean success;

        public boolean isSuccess() {
            return success;
        }

        @Override
        public int getCommand() {
            return RS.CHOOSE_ANSWER_STUDENT_COMMAND;
        }
    }

    public static class ChooseAnswerStudentEndResponse implements CommandAble {
        @Override
        public int getCommand() {
            return RS.CHOOSE_ANSWER_STUDENT_END;
        }
    }
}

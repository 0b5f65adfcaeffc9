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

        public List<ChooseAnswerDataBean> getChooseAnswerDataBeans() {
            return chooseAnswerDataBeans;
        }

        @Override
        public int getCommand() {
            return 3100088;
        }
    }

    public static class ChooseAnswerGetByIdResponse implements CommandAble {
        private ChooseAnswerDataBean chooseAnswerDataBean;

        public ChooseAnswerDataBean getChooseAnswerDataBean() {
            return chooseAnswerDataBean;
        }

        @Override
        public int getCommand() {
            return 3100089;
        }
    }

    public static class ChooseAnswerStudentCommandResponse implements CommandAble {
        private boolean success;

        public boolean isSuccess() {
            return success;
        }

        @Override
        public int getCommand() {
            return 3100090;
        }
    }

    public static class ChooseAnswerStudentEndResponse implements CommandAble {
        @Override
        public int getCommand() {
            return 3100092;
        }
    }
}

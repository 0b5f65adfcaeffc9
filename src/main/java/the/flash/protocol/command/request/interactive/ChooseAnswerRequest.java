/*
 * Groups four choose-answer requests as static nested classes, so each can be built on its own.
 * The list request carries nothing. The detail, answer and end requests each carry only the uuid
 * of one choose-answer round, set before sending, and they differ only in command code.
 */
package the.flash.protocol.command.request.interactive;

import the.flash.protocol.command.CommandAble;

/**
 * Holder for the choose-answer requests.
 */
public class ChooseAnswerRequest {

    /**
     * 选人列表
     */
    public static class ChooseAnswerGetListRequest implements CommandAble {
        @Override
        public int getCommand() {
            return RQ.STUDENT_GET_CHOOSE_ANSWER_LIST;
        }
    }

    /**
     * 选人详情
     */
    public static class ChooseAnswerGetByIdRequest implements CommandAble {
        private String uuid;

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public int getCommand() {
            return RQ.GET_CHOOSE_ANSWER_BY_ID;
        }
    }

    /**
     * 学生回答
     */
    public static class ChooseAnswerStudentCommandRequest implements CommandAble {
        /**
         * Same single uuid field as the detail request. Only RQ.CHOOSE_ANSWER_STUDENT_COMMAND
         * tells the two apart.
         */
        private String uuid;

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public int getCommand() {
            return RQ.CHOOSE_ANSWER_STUDENT_COMMAND;
        }
    }

    /**
     * 学生结束回答
     */
    public static class ChooseAnswerStudentEndRequest implements CommandAble {
        private String uuid;

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public int getCommand() {
            return RQ.CHOOSE_ANSWER_STUDENT_END;
        }
    }
}

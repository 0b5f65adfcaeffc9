/*
 * Groups six response types for the rush feature as static nested classes, each implementing
 * CommandAble so that getCommand reports one fixed int taken from RS. Four carry a single
 * RushAnswerDataBean, one carries a list of them and one carries only a success flag. The fields
 * are plain state filled through setters after construction, so a freshly built response holds
 * null, an empty list or false until its setter is called.
 */
package the.flash.protocol.command.response.interactive;

import java.util.ArrayList;
import java.util.List;

import the.flash.bean.interactive.RushAnswerDataBean;
import the.flash.protocol.command.CommandAble;

/**
 * The outer class has no members of its own and only contains the nested types; they are static,
 * so each can be created without an instance of it.
 */
public class RushResponse {

    public static class RushTeacherAddRushResponse implements CommandAble {
        private RushAnswerDataBean rushAnswerDataBean;

        public RushAnswerDataBean getRushAnswerDataBean() {
            return rushAnswerDataBean;
        }

        public void setRushAnswerDataBean(RushAnswerDataBean rushAnswerDataBean) {
            this.rushAnswerDataBean = rushAnswerDataBean;
        }

        @Override
        public int getCommand() {
            return RS.TEACHER_ADD_RUSH;
        }
    }
    public static class RushGetRushListResponse implements CommandAble {
        /**
         * Starts as an empty ArrayList, so getRushAnswerDataBeans returns a usable list even if
         * the setter is never called; passing null to the setter removes that guarantee.
         */
        private List<RushAnswerDataBean> rushAnswerDataBeans = new ArrayList<>();

        public List<RushAnswerDataBean> getRushAnswerDataBeans() {
            return rushAnswerDataBeans;
        }

        public void setRushAnswerDataBeans(List<RushAnswerDataBean> rushAnswerDataBeans) {
            this.rushAnswerDataBeans = rushAnswerDataBeans;
        }

        @Override
        public int getCommand() {
            return RS.GET_RUSH_LIST;
        }
    }
    public static class RushGetRushByIdResponse implements CommandAble{
        private RushAnswerDataBean rushAnswerDataBean;

        public RushAnswerDataBean getRushAnswerDataBean() {
            return rushAnswerDataBean;
        }

        public void setRushAnswerDataBean(RushAnswerDataBean rushAnswerDataBean) {
            this.rushAnswerDataBean = rushAnswerDataBean;
        }

        @Override
        public int getCommand() {
            return RS.GET_RUSH_BY_ID;
        }
    }
    public static class RushTeacherEndRushResponse implements CommandAble{
        private RushAnswerDataBean rushAnswerDataBean;

        public RushAnswerDataBean getRushAnswerDataBean() {
            return rushAnswerDataBean;
        }

        public void setRushAnswerDataBean(RushAnswerDataBean rushAnswerDataBean) {
            this.rushAnswerDataBean = rushAnswerDataBean;
        }

        @Override
        public int getCommand() {
            return RS.TEACHER_EDN_RUSH;
        }
    }
    public static class RushStudentRushActionResponse implements CommandAble{
        /**
         * Defaults to false, so a response whose setter is never called reports failure.
         */
        private boolean success;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        @Override
        public int getCommand() {
            return RS.STUDENT_RUSH_ACTION;
        }
    }
    public static class RushTeacherCloseRushResponse implements CommandAble{
        private RushAnswerDataBean rushAnswerDataBean;

        public RushAnswerDataBean getRushAnswerDataBean() {
            return rushAnswerDataBean;
        }

        public void setRushAnswerDataBean(RushAnswerDataBean rushAnswerDataBean) {
            this.rushAnswerDataBean = rushAnswerDataBean;
        }

        @Override
        public int getCommand() {
            return RS.RUSH_TEACHER_CLOSE_RUSH;
        }
    }
}

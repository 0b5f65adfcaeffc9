/*
 * Groups five timer response types as static nested classes, each reporting a fixed int from RS
 * through getCommand. Four wrap a ClassTimeTickBean with the same getter and setter pair, so in
 * the shown code only the int from getCommand tells them apart; the fifth carries a boolean
 * success flag instead of a bean.
 */
package the.flash.protocol.command.response.interactive;

import the.flash.bean.interactive.ClassTimeTickBean;
import the.flash.protocol.command.CommandAble;

/**
 * Only a holder for the nested classes; it declares no fields or methods.
 */
public class TimmerResponse {
    public static class TimerTeacherCreateResponse implements CommandAble {
        /**
         * Null until setTickBean is called; nothing here checks for null.
         */
        private ClassTimeTickBean tickBean;

        public ClassTimeTickBean getTickBean() {
            return tickBean;
        }

        public void setTickBean(ClassTimeTickBean tickBean) {
            this.tickBean = tickBean;
        }

        @Override
        public int getCommand() {
            return RS.TEACHER_CREATE_TIMMER;
        }
    }
    public static class TimerTeacherPausetResponse implements CommandAble {
        private ClassTimeTickBean tickBean;

        public ClassTimeTickBean getTickBean() {
            return tickBean;
        }

        public void setTickBean(ClassTimeTickBean tickBean) {
            this.tickBean = tickBean;
        }

        @Override
        public int getCommand() {
            return RS.TEACHER_PAUSE_TIMMER;
        }
    }
    public static class TimerTeacherEndResponse implements CommandAble {
        private ClassTimeTickBean tickBean;

        public ClassTimeTickBean getTickBean() {
            return tickBean;
        }

        public void setTickBean(ClassTimeTickBean tickBean) {
            this.tickBean = tickBean;
        }

        @Override
        public int getCommand() {
            return RS.TEACHER_END_TIMMER;
        }
    }
    public static class TimerTeacherGetCurrentResponse implements CommandAble {
        private ClassTimeTickBean tickBean;

        public ClassTimeTickBean getTickBean() {
            return tickBean;
        }

        public void setTickBean(ClassTimeTickBean tickBean) {
            this.tickBean = tickBean;
        }

        @Override
        public int getCommand() {
            return RS.TEACHER_GET_CURRENT_TIMMER;
        }
    }
    public static class TimerTeacherMaxResponse implements CommandAble {
        /**
         * Holds false by default, so the response reports failure unless setSuccess(true) is
         * called.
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
            return RS.TEACHER_MAX_TIMMER;
        }
    }
}

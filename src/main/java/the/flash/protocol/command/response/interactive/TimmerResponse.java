package the.flash.protocol.command.response.interactive;

import the.flash.bean.interactive.ClassTimeTickBean;
import the.flash.protocol.command.CommandAble;

/**
 * Holder for the timer response types, with codes 3100081 to 3100085 in declaration order.
 */
public class TimmerResponse {
    public static class TimerTeacherCreateResponse implements CommandAble {
        /**
         * Null until set. The create, pause, end and get-current responses each carry a tick bean
         * in the same way.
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
            return 3100081;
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
            return 3100082;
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
            return 3100083;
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
            return 3100084;
        }
    }
    public static class TimerTeacherMaxResponse implements CommandAble {
        /**
         * This flag is the only data in the type, and it stays false until the setter is called.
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
            return 3100085;
        }
    }
}

/*
 * Groups five static nested timer requests; the outer class implements nothing and holds no state.
 * The create request carries a flag and three long time values, the pause, end and max requests
 * name a timer by a uuid string, and the get-current request carries only its code. Every nested
 * class returns its own fixed RQ constant from getCommand, whatever its fields hold.
 */
package the.flash.protocol.command.request.interactive;

import the.flash.protocol.command.CommandAble;

public class TimerRequest {
    /**
     * 老师创建计时器
     */
    public static class TimerTeacherCreateRequest implements CommandAble {
        /**
         * Defaults to false, and the three longs below default to 0, so a create request sent
         * without setters carries all zeros.
         */
        private boolean isAdd;
        private long leftTimeMillons;//剩余时间
        private long startLeftTimeMillons;//总时间
        private long creatTimeLeft;


        public boolean isAdd() {
            return isAdd;
        }

        /**
         * The parameter is named add rather than isAdd, so the assignment reaches the field
         * without this; the pair isAdd and setAdd forms a bean property named add.
         */
        public void setAdd(boolean add) {
            isAdd = add;
        }

        public long getLeftTimeMillons() {
            return leftTimeMillons;
        }

        public void setLeftTimeMillons(long leftTimeMillons) {
            this.leftTimeMillons = leftTimeMillons;
        }

        public long getStartLeftTimeMillons() {
            return startLeftTimeMillons;
        }

        public void setStartLeftTimeMillons(long startLeftTimeMillons) {
            this.startLeftTimeMillons = startLeftTimeMillons;
        }

        public long getCreatTimeLeft() {
            return creatTimeLeft;
        }

        public void setCreatTimeLeft(long creatTimeLeft) {
            this.creatTimeLeft = creatTimeLeft;
        }

        @Override
        public int getCommand() {
            return RQ.TEACHER_CREATE_TIMMER;
        }
    }

    /**
     * 老师暂停/继续计时器
     */
    public static class TimerTeacherPauseRequest implements CommandAble {
        /**
         * Null until setUuid is called; the string is stored as given, with no format check.
         */
        private String uuid;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public int getCommand() {
            return RQ.TEACHER_PAUSE_TIMMER;
        }
    }

    /**
     * 老师结束计时器
     */
    public static class TimerTeacherEndRequest implements CommandAble {
        private String uuid;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public int getCommand() {
            return RQ.TEACHER_END_TIMMER;
        }
    }

    /**
     * 老师获取当前计时器数据
     */
    public static class TimerTeacherGetCurrentRequest implements CommandAble {

        @Override
        public int getCommand() {
            return RQ.TEACHER_GET_CURRENT_TIMMER;
        }
    }

    /**
     * 老师打开或关闭计时器
     */
    public static class TimerTeacherMaxRequest implements CommandAble {

        private boolean isMax;
        private String uuid;

        public boolean isMax() {
            return isMax;
        }

        /**
         * As with setAdd, the parameter name differs from isMax, so the bare assignment reaches
         * the field.
         */
        public void setMax(boolean max) {
            isMax = max;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public int getCommand() {
            return RQ.TEACHER_MAX_TIMMER;
        }
    }

}

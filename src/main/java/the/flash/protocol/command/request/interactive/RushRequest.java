/*
 * Groups the three rush requests. The list request is empty, the detail request carries a rush
 * uuid, and the rush action carries the uuid plus the student's id, both set before sending.
 */
package the.flash.protocol.command.request.interactive;

import the.flash.protocol.command.CommandAble;

/**
 * Holder for the rush requests.
 */
public class RushRequest {

    /**
     * 抢答列表
     */
    public static class RushGetRushListRequest implements CommandAble {
        @Override
        public int getCommand() {
            return RQ.GET_RUSH_LIST;
        }
    }

    /**
     * 抢答详情
     */
    public static class RushGetRushByIdRequest implements CommandAble {
        private String uuid;

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public int getCommand() {
            return RQ.GET_RUSH_BY_ID;
        }
    }

    /**
     * 学生抢答
     */
    public static class RushStudentRushActionRequest implements CommandAble {
        /**
         * Unlike the detail request, the action also names the student, so the rush is tied to one
         * student id.
         */
        private String uuid;
        private String studentId;

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setStudentId(String studentId) {
            this.studentId = studentId;
        }

        @Override
        public int getCommand() {
            return RQ.STUDENT_RUSH_ACTION;
        }
    }
}

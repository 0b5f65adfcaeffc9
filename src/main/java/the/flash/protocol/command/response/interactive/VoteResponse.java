/*
 * Holds seven vote response types as static nested classes, each implementing CommandAble with a
 * getCommand that returns a fixed int from RS. Three wrap one VoteDataBean, one wraps a list of
 * them, and three carry only a boolean success flag. Every field starts at its Java default and is
 * filled through a setter, so it must be set before the response is read.
 */
package the.flash.protocol.command.response.interactive;

import java.util.List;

import the.flash.bean.interactive.VoteDataBean;
import the.flash.protocol.command.CommandAble;

/**
 * Container only; it declares no members, and each nested type is created without an instance of
 * it.
 */
public class VoteResponse {
    /**
     * 【智能校正】开启智能校正---接收订阅
     */
    public static class VoteTeacherStartVoteResponse implements CommandAble {
        /**
         * Null until setVoteDataBean is called; the getter returns whatever was last set without
         * any check.
         */
        private VoteDataBean voteDataBean;

        public VoteDataBean getVoteDataBean() {
            return voteDataBean;
        }

        public void setVoteDataBean(VoteDataBean voteDataBean) {
            this.voteDataBean = voteDataBean;
        }

        @Override
        public int getCommand() {
            return RS.TEACHER_START_VOTE;
        }
    }

    /**
     * 【智能校正】学生智能校正 --接收订阅
     */
    public static class VoteStudentVoteResponse implements CommandAble {
        private VoteDataBean voteDataBean;

        public VoteDataBean getVoteDataBean() {
            return voteDataBean;
        }

        public void setVoteDataBean(VoteDataBean voteDataBean) {
            this.voteDataBean = voteDataBean;
        }

        @Override
        public int getCommand() {
            return RS.STUDENT_VOTE;
        }
    }
    /**
     * 【智能校正】智能校正列表
     */
    public static class VoteGetListResponse implements CommandAble {
        /**
         * Unlike the rush list response, this list is not initialized, so getVoteDataBeans returns
         * null until the setter supplies one; code iterating it must check for null or set it
         * first.
         */
        private List<VoteDataBean> voteDataBeans;

        public List<VoteDataBean> getVoteDataBeans() {
            return voteDataBeans;
        }

        public void setVoteDataBeans(List<VoteDataBean> voteDataBeans) {
            this.voteDataBeans = voteDataBeans;
        }

        @Override
        public int getCommand() {
            return RS.GET_VOTE_LIST;
        }
    }
    /**
     * 【智能校正】智能校正详情
     */
    public static class VoteGetVoteByIdResponse implements CommandAble {
        private VoteDataBean voteDataBean;

        public VoteDataBean getVoteDataBean() {
            return voteDataBean;
        }

        public void setVoteDataBean(VoteDataBean voteDataBean) {
            this.voteDataBean = voteDataBean;
        }

        @Override
        public int getCommand() {
            return RS.GET_VOTE_BY_ID;
        }
    }
    /**
     * 【智能校正】结束智能校正
     */
    public static class VoteTeacherEndVoteResponse implements CommandAble {
        /**
         * Defaults to false; the end, close and statistics responses share this same flag-only
         * shape and differ only in the int getCommand returns.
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
            return RS.TEACHER_END_VOTE;
        }
    }
    /**
     * 【智能校正】关闭智能校正
     */
    public static class VoteTeacherCloseVoteResponse implements CommandAble {
        private boolean success;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        @Override
        public int getCommand() {
            return RS.VOTE_TEACHER_CLOSE_VOTE;
        }
    }
    /**
     * 【智能校正】推送投票统计数据
     */
    public static class VoteTeacherPushVoteStatisticsResponse implements CommandAble {
        private boolean success;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        @Override
        public int getCommand() {
            return RS.VOTE_TEACHER_PUSH_NOTE_STATISTICS;
        }
    }
}

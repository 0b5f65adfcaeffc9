/*
 * Only groups the broadcast types of a vote and declares nothing itself. Four of the five nested
 * types wrap one VoteDataBean and differ only in their command code: add, end, state change and
 * close. VoteTimeTickBoard instead carries a uuid and leftTimeMillis, a countdown message that
 * needs no VoteDataBean.
 */
package the.flash.protocol.command.broad.interactive;

import the.flash.bean.interactive.VoteDataBean;
import the.flash.protocol.command.CommandAble;

public class VoteBroad {

    /**
     * 创建投票
     */
    public static class VoteAddBoard implements CommandAble {
        @Override
        public int getCommand() {
            return BC.VOTE_ADD;
        }
        private VoteDataBean voteDataBean;

        public VoteDataBean getVoteDataBean() {
            return voteDataBean;
        }

        public void setVoteDataBean(VoteDataBean voteDataBean) {
            this.voteDataBean = voteDataBean;
        }
    }

    /**
     * 结束投票
     */
    public static class VoteEndBoard implements CommandAble {
        /**
         * Carries the same VoteDataBean payload as VoteAddBoard, tagged BC.VOTE_END.
         */
        @Override
        public int getCommand() {
            return BC.VOTE_END;
        }
        private VoteDataBean voteDataBean;

        public VoteDataBean getVoteDataBean() {
            return voteDataBean;
        }

        public void setVoteDataBean(VoteDataBean voteDataBean) {
            this.voteDataBean = voteDataBean;
        }
    }


    /**
     * 投票状态改变
     */
    public static class VoteStateChangeBoard implements CommandAble {
        /**
         * Carries a VoteDataBean whose state changed, under BC.VOTE_STATE_CHANGE.
         */
        @Override
        public int getCommand() {
            return BC.VOTE_STATE_CHANGE;
        }
        private VoteDataBean voteDataBean;

        public VoteDataBean getVoteDataBean() {
            return voteDataBean;
        }

        public void setVoteDataBean(VoteDataBean voteDataBean) {
            this.voteDataBean = voteDataBean;
        }
    }

    /**
     * 投票时间倒计时
     */
    public static class VoteTimeTickBoard implements CommandAble {
        @Override
        public int getCommand() {
            return BC.VOTE_TIME_TICK;
        }
        /**
         * A plain String id sent with the remaining time. It is null until setUuid is called.
         */
        private String uuid;
        /**
         * Held as a long and 0 until setLeftTimeMillis runs.
         */
        private long leftTimeMillis;

        public long getLeftTimeMillis() {
            return leftTimeMillis;
        }

        public void setLeftTimeMillis(long leftTimeMillis) {
            this.leftTimeMillis = leftTimeMillis;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

    /**
     * 关闭投票广播
     */
    public static class VoteCloseBoard implements CommandAble {
        /**
         * Closing broadcast. BC.VOTE_CLOSE is a separate code from BC.VOTE_END above, so ending
         * and closing a vote arrive as separate events.
         */
        @Override
        public int getCommand() {
            return BC.VOTE_CLOSE;
        }
        private VoteDataBean voteDataBean;

        public VoteDataBean getVoteDataBean() {
            return voteDataBean;
        }

        public void setVoteDataBean(VoteDataBean voteDataBean) {
            this.voteDataBean = voteDataBean;
        }
    }


}

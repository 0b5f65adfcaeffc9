/*
 * Groups the three vote requests: an empty list request, a detail request holding one vote uuid,
 * and the student's vote. The vote request is filled through three setters before sending.
 */
package the.flash.protocol.command.request.interactive;

import java.util.List;

import the.flash.protocol.command.CommandAble;

/**
 * Holder for the vote requests.
 */
public class VoteRequest {

    /**
     * 投票列表
     */
    public static class VoteGetListRequest implements CommandAble {
        @Override
        public int getCommand() {
            return RQ.GET_VOTE_LIST;
        }
    }

    /**
     * 投票详情
     */
    public static class VoteGetVoteByIdRequest implements CommandAble {
        private String uuid;

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public int getCommand() {
            return RQ.GET_VOTE_BY_ID;
        }
    }

    /**
     * 学生投票
     */
    public static class VoteStuentVoteRequest implements CommandAble {
        /**
         * voteUuid names the vote itself, while voteUuidList below names the chosen options. The
         * two hold different kinds of uuid.
         */
        private String voteUuid;
        //选中选项的uuid
        private List<String> voteUuidList;
        /**
         * Nothing here limits the size of the option list or checks it for duplicates.
         */
        private String studentId;

        public void setVoteUuid(String voteUuid) {
            this.voteUuid = voteUuid;
        }

        public void setVoteUuidList(List<String> voteUuidList) {
            this.voteUuidList = voteUuidList;
        }

        public void setStudentId(String studentId) {
            this.studentId = studentId;
        }

        @Override
        public int getCommand() {
            return RQ.STUDENT_VOTE;
        }
    }
}

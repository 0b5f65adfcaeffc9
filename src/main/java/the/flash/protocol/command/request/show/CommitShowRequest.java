/*
 * Submission of one work to a show board, filled only through setters. It carries the board id, a
 * commit id, the file, the submitting user, a team id and a leader flag. Nothing checks the
 * fields.
 */
package the.flash.protocol.command.request.show;

import the.flash.bean.filetrans.FileInfoBean;
import the.flash.protocol.command.CommandAble;

/**
 * 提交展示作品
 */
public class CommitShowRequest implements CommandAble {
    private String boardId;
    private String commitId;
    private FileInfoBean fileInfoBean;
    private String userId;
    /**
     * Defaults to false, so a request that never calls setLeader marks the sender as not a leader.
     */
    private boolean leader;
    private String teamId;

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public void setCommitId(String commitId) {
        this.commitId = commitId;
    }

    public void setFileInfoBean(FileInfoBean fileInfoBean) {
        this.fileInfoBean = fileInfoBean;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLeader(boolean leader) {
        this.leader = leader;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    @Override
    public int getCommand() {
        return RQ.COMMITSHOW;
    }
}

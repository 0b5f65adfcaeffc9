/*
 * Represents one student submission on a show board: who submitted it and when, the submitted
 * file, any later marked-up files, likes, the pick order and the board's identity. When
 * markFileInfoBean has entries, rotation is read and written on its newest entry; otherwise it is
 * read and written on the original fileInfoBean. setFileRotate, getFileRotate and
 * getRotateFileInfoBean all make that same choice, so they stay consistent as marks are added. The
 * item and its nested LikeBean are both Serializable, so a whole submission can travel with its
 * board.
 */
package the.flash.bean.show;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import the.flash.bean.filetrans.FileInfoBean;

public class ShowBoardItemBean implements Serializable {
    /*学生姓名对应的拼音首字母*/
    private String pinyinInitials;
    private String studentId;
    public String teamId;
    private String studentName;
    private long uploadTime;
    /**
     * Starts empty so countLikes can run before any like arrives.
     */
    private List<LikeBean> likeList = new ArrayList<>();
    /**
     * Marked versions in order; only the last entry is used for rotation.
     */
    private List<FileInfoBean> markFileInfoBean = new ArrayList<>();
    private String commitId;
    private FileInfoBean fileInfoBean;
    private String markFileUrl;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int index;//选择人的顺序

    private String boardId;
    private String boardName;
    private boolean isUpdate;
    private boolean isLeader;


    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getMarkFileUrl() {
        return markFileUrl;
    }

    public void setMarkFileUrl(String markFileUrl) {
        this.markFileUrl = markFileUrl;
    }

    private String fileUrl;

    public String getPinyinInitials() {
        // Returns "" for null or empty input, otherwise the value lower-cased and then trimmed.
        // For example, " ZS " becomes "zs", and a value made only of spaces passes the empty check
        // but still comes back as "".
        return TextUtils.isEmpty(pinyinInitials) ? "" : pinyinInitials.toLowerCase().trim();
    }

    public void setPinyinInitials(String pinyinInitials) {
        this.pinyinInitials = pinyinInitials;
    }

    public String getCommitId() {
        return commitId;
    }

    public void setCommitId(String commitId) {
        this.commitId = commitId;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public List<LikeBean> getLikeList() {
        return likeList;
    }

    public void setLikeList(List<LikeBean> likeList) {
        this.likeList = likeList;
    }

    /**
     * The number of like list entries whose like flag is set; a withdrawn like stays in the list.
     */
    public int countLikes() {
        int count = 0;
        for (LikeBean like : likeList) {
            if (like.isLike()) {
                count++;
            }
        }
        return count;
    }

    public FileInfoBean getFileInfoBean() {
        return fileInfoBean;
    }

    public void setFileInfoBean(FileInfoBean fileInfoBean) {
        this.fileInfoBean = fileInfoBean;
    }

    public List<FileInfoBean> getMarkFileInfoBean() {
        return markFileInfoBean;
    }

    public void setMarkFileInfoBean(List<FileInfoBean> markFileInfoBean) {
        this.markFileInfoBean = markFileInfoBean;
    }

    // the latest marked file takes precedence over the original file
    public void setFileRotate(int angle) {
        if (markFileInfoBean != null && markFileInfoBean.size() > 0) {
            // With three marked files this rotates the entry at index 2; earlier marks keep their
            // old angle.
            markFileInfoBean.get(markFileInfoBean.size() - 1).setRotate(angle);
        } else if (fileInfoBean != null) {
            fileInfoBean.setRotate(angle);
        }
    }

    /**
     * Uses the same precedence as setFileRotate, so an angle just set is read back here; returns 0
     * when there is no file at all.
     */
    public int getFileRotate() {
        if (markFileInfoBean != null && markFileInfoBean.size() > 0) {
            return markFileInfoBean.get(markFileInfoBean.size() - 1).getRotate();
        } else if (fileInfoBean != null) {
            return fileInfoBean.getRotate();
        }
        return 0;
    }

    /**
     * Returns the file whose rotation the two methods above touch. The result is null when there
     * is no marked file and fileInfoBean is unset.
     */
    public FileInfoBean getRotateFileInfoBean() {
        if (markFileInfoBean != null && markFileInfoBean.size() > 0) {
            return markFileInfoBean.get(markFileInfoBean.size() - 1);
        } else {
            return fileInfoBean;
        }
    }


    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public boolean isLeader() {
        return isLeader;
    }

    public void setLeader(boolean leader) {
        isLeader = leader;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }


    /**
     * A like record with both a student id field and a teacher id field plus a creation time;
     * countLikes counts it only while like is true.
     */
    public static class LikeBean implements Serializable {
        private String studentId;
        private String teacherId;
        private long createTime;
        private boolean like;

        public String getStudentId() {
            return studentId;
        }

        public void setStudentId(String studentId) {
            this.studentId = studentId;
        }

        public String getTeacherId() {
            return teacherId;
        }

        public void setTeacherId(String teacherId) {
            this.teacherId = teacherId;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public boolean isLike() {
            return like;
        }

        public void setLike(boolean like) {
            this.like = like;
        }
    }
}

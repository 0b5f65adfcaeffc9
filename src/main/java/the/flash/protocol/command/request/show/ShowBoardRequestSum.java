/*
 * Groups the show-board request types as static nested classes; the outer class implements nothing
 * and holds no state. Each nested class implements CommandAble and returns its own fixed RQ
 * constant from getCommand, so the code depends only on the class, never on field values. Most
 * carry board, commit or user ids as strings, some carry FileInfoBean or ShowBoardItemBean
 * payloads, and several have no fields at all. The teacher and student variants of the
 * add-collection and like requests share identical fields and differ only in the code they return.
 */
package the.flash.protocol.command.request.show;

import java.util.ArrayList;
import java.util.List;

import the.flash.bean.filetrans.FileInfoBean;
import the.flash.bean.show.ShowBoardItemBean;
import the.flash.protocol.command.CommandAble;

/**
 * @describle 秀板相关request
 */

public class ShowBoardRequestSum {

    /**
     * Has no fields and returns RQ.GETBOARDLIST, the same code GetBoardListRequest returns, so the
     * code alone does not tell these two types apart.
     */
    public static class ShowBoardGetBoardListRequest implements CommandAble {
        @Override
        public int getCommand() {
            return RQ.GETBOARDLIST;
        }
    }

    /**
     * Carries a board id, a team flag, a detail flag and an index; the setters store each value
     * independently, so detailIndex may be set while isDetailMode stays false.
     */
    public static class TeacherPushHistoryShowBoardRequest implements CommandAble {
        private String boardId;
        private boolean teamMode;
        private boolean isDetailMode;//是否是带具体的详细回复列表
        /**
         * Defaults to 0 and accepts any int, negative values included; no bound check happens
         * here.
         */
        private int detailIndex;//详细回复列表中的详细index

        public String getBoardId() {
            return boardId;
        }

        public void setBoardId(String boardId) {
            this.boardId = boardId;
        }

        public boolean isTeamMode() {
            return teamMode;
        }

        public void setTeamMode(boolean teamMode) {
            this.teamMode = teamMode;
        }

        public boolean isDetailMode() {
            return isDetailMode;
        }

        /**
         * The parameter is detailMode, not isDetailMode, so the bare assignment reaches the field
         * without this; the accessor pair forms a bean property named detailMode.
         */
        public void setDetailMode(boolean detailMode) {
            isDetailMode = detailMode;
        }

        public int getDetailIndex() {
            return detailIndex;
        }

        public void setDetailIndex(int detailIndex) {
            this.detailIndex = detailIndex;
        }

        @Override
        public int getCommand() {
            return RQ.TEACHER_PUSH_HISTORY_SHOW_BOARD;
        }
    }

    /**
     * Names a board by id with two flags, team mode and collection area, both false unless set.
     */
    public static class TeacherPushShowBoardMainViewRequest implements CommandAble {
        private String boardId;
        private boolean teamMode;
        private boolean isCollectionArea;

        public String getBoardId() {
            return boardId;
        }

        public void setBoardId(String boardId) {
            this.boardId = boardId;
        }

        public boolean isTeamMode() {
            return teamMode;
        }

        public void setTeamMode(boolean teamMode) {
            this.teamMode = teamMode;
        }

        public boolean isCollectionArea() {
            return isCollectionArea;
        }

        /**
         * Same naming pattern as setDetailMode: the parameter collectionArea does not shadow the
         * field isCollectionArea.
         */
        public void setCollectionArea(boolean collectionArea) {
            isCollectionArea = collectionArea;
        }

        @Override
        public int getCommand() {
            return RQ.TEACHER_PUSH_SHOW_BOARD_MAIN_VIEW;
        }
    }

    /**
     * Carries a teacher id, a student id and a FileInfoBean; all three are null until set.
     */
    public static class TeacherShowBoardAddCollectionRequest implements CommandAble {
        /**
         * Spelled sutdentId, and its getter and setter use the same spelling, so a rename must
         * change all three to keep the accessors matching.
         */
        private String sutdentId;
        private String teacherId;
        private FileInfoBean fileInfoBean;

        public String getTeacherId() {
            return teacherId;
        }

        public void setTeacherId(String teacherId) {
            this.teacherId = teacherId;
        }

        public String getSutdentId() {
            return sutdentId;
        }

        public void setSutdentId(String sutdentId) {
            this.sutdentId = sutdentId;
        }

        public FileInfoBean getFileInfoBean() {
            return fileInfoBean;
        }

        public void setFileInfoBean(FileInfoBean fileInfoBean) {
            this.fileInfoBean = fileInfoBean;
        }

        @Override
        public int getCommand() {
            return RQ.TEACHER_SHOWBOARD_ADD_COLLECTION;
        }
    }

    /**
     * Holds a list of collection ids, so one request can name several; duplicates and an empty
     * list pass through unchecked.
     */
    public static class TeacherShowBoardDeleteCollectionRequest implements CommandAble {
        private List<String> collectIds;

        public List<String> getCollectIds() {
            return collectIds;
        }

        /**
         * Keeps the caller's list reference, not a copy, and accepts null; the getter returns that
         * same list.
         */
        public void setCollectIds(List<String> collectIds) {
            this.collectIds = collectIds;
        }

        @Override
        public int getCommand() {
            return RQ.TEACHER_SHOWBOARD_DELETE_COLLECTION;
        }
    }

    /**
     * Field for field the same as TeacherShowBoardAddCollectionRequest; only the returned code,
     * RQ.STUDENT_SHOWBOARD_ADD_COLLECTION, differs.
     */
    public static class StudentShowBoardAddCollectionRequest implements CommandAble {
        private String sutdentId;
        private String teacherId;
        private FileInfoBean fileInfoBean;

        public String getTeacherId() {
            return teacherId;
        }

        public void setTeacherId(String teacherId) {
            this.teacherId = teacherId;
        }

        public String getSutdentId() {
            return sutdentId;
        }

        public void setSutdentId(String sutdentId) {
            this.sutdentId = sutdentId;
        }

        public FileInfoBean getFileInfoBean() {
            return fileInfoBean;
        }

        public void setFileInfoBean(FileInfoBean fileInfoBean) {
            this.fileInfoBean = fileInfoBean;
        }

        @Override
        public int getCommand() {
            return RQ.STUDENT_SHOWBOARD_ADD_COLLECTION;
        }
    }

    /**
     * No fields; the code RQ.SHOWBOARD_GET_COLLECTION is its whole content.
     */
    public static class ShowBoardGetCollectionRequest implements CommandAble {

        @Override
        public int getCommand() {
            return RQ.SHOWBOARD_GET_COLLECTION;
        }
    }

    /**
     * Carries a list of url strings, a list of integer rotations and an index; the lists are set
     * separately, and nothing here ties their lengths or the index to them.
     */
    public static class TeacherPushCollectionDetailRequest implements CommandAble {
        /**
         * Both lists start as empty ArrayLists, so the getters return a non-null list until a
         * setter replaces it, possibly with null.
         */
        private List<String> urlList=new ArrayList<>();
        private List<Integer>rotationList=new ArrayList<>();
        /**
         * Defaults to 0; any int is accepted, with no range check against urlList.
         */
        private int index;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public List<String> getUrlList() {
            return urlList;
        }

        /**
         * Replaces the preset empty list with the caller's own reference rather than copying into
         * it.
         */
        public void setUrlList(List<String> urlList) {
            this.urlList = urlList;
        }

        public List<Integer> getRotationList() {
            return rotationList;
        }

        public void setRotationList(List<Integer> rotationList) {
            this.rotationList = rotationList;
        }

        @Override
        public int getCommand() {
            return RQ.TEACHER_PUSH_COLLECTION_DETAIL;
        }
    }

    /**
     * Holds a list of ShowBoardItemBean entries; unlike the lists in
     * TeacherPushCollectionDetailRequest it starts null, so getChooseCommitList returns null until
     * set.
     */
    public static class TeacherPushShowBoardCompareRequest implements CommandAble {

        private List<ShowBoardItemBean>chooseCommitList;

        public List<ShowBoardItemBean> getChooseCommitList() {
            return chooseCommitList;
        }

        public void setChooseCommitList(List<ShowBoardItemBean> chooseCommitList) {
            this.chooseCommitList = chooseCommitList;
        }

        @Override
        public int getCommand() {
            return RQ.TEACHER_PUSH_SHOW_BOARD_COMPARE;
        }
    }


    /**
     * Carries two flags and no ids; with neither setter called, both are false.
     */
    public static class TeacherPushStudentOnlineRequest implements CommandAble {


        /**
         * The explicit false equals the default a boolean field gets anyway.
         */
        private boolean isTeam=false;//老师进入小组秀板参评时候穿
        private boolean sortByTime=false;//小组模式下的排序是按照索引，还是按照时间顺序

        public boolean isSortByTime() {
            return sortByTime;
        }

        public void setSortByTime(boolean sortByTime) {
            this.sortByTime = sortByTime;
        }

        public boolean isTeam() {
            return isTeam;
        }

        /**
         * The parameter team does not shadow isTeam, so the assignment reaches the field without
         * this.
         */
        public void setTeam(boolean team) {
            isTeam = team;
        }

        @Override
        public int getCommand() {
            return RQ.TEACHER_PUSH_STUDENT_ONLINE;
        }
    }

    /**
     * Identifies one history show by lesson and show ids, with a team flag and a student id
     * string.
     */
    public static class TeacherPushShowHistoryDetailRequest implements CommandAble {
        private String lessonId;
        private String showId;
        private boolean isTeamMode;//是否是分组模式
        /**
         * Held as a String and stored as given; nothing here parses it to a number.
         */
        private String stuId;//id为0的时候，表示请求组长对应的结果


        public String getShowId() {
            return showId;
        }

        public void setShowId(String showId) {
            this.showId = showId;
        }

        public String getLessonId() {
            return lessonId;
        }

        public void setLessonId(String lessonId) {
            this.lessonId = lessonId;
        }

        public boolean isTeamMode() {
            return isTeamMode;
        }

        /**
         * The parameter teamMode does not shadow isTeamMode, so the bare assignment sets the
         * field.
         */
        public void setTeamMode(boolean teamMode) {
            isTeamMode = teamMode;
        }

        public String getStuId() {
            return stuId;
        }

        public void setStuId(String stuId) {
            this.stuId = stuId;
        }
        @Override
        public int getCommand() {
            return RQ.TEACHER_PUSH_SHOW_HISTORY_DETAIL;
        }
    }

    /**
     * Identifies a history show by lesson and show ids and adds a card name; unlike the detail
     * request it has no team flag or student id.
     */
    public static class TeacherPushShowHistoryRequest implements CommandAble {
        private String lessonId;
        private String showId;
        private String cardName;
        public String getShowId() {
            return showId;
        }

        public void setShowId(String showId) {
            this.showId = showId;
        }

        public String getLessonId() {
            return lessonId;
        }

        public void setLessonId(String lessonId) {
            this.lessonId = lessonId;
        }

        public String getCardName() {
            return cardName;
        }

        public void setCardName(String cardName) {
            this.cardName = cardName;
        }

        @Override
        public int getCommand() {
            return RQ.TEACHER_PUSH_SHOW_HISTORY;
        }
    }

    /**
     * Carries one board id with four boolean settings and an int sort mode; the setters are
     * independent, so any value a sender leaves unset goes out as false or 0.
     */
    public static class TeacherChangeShowBoardConfigRequest implements CommandAble {

        private String boardId;

        /**
         * All four flags default to false, so a request built with only setBoardId carries every
         * flag as false.
         */
        private boolean receiving;
        private boolean viewBeforeCommit;
        private boolean commitMoreThanOnce;
        private boolean likeAble;
        /**
         * Defaults to 0; setSortMode stores any int, so a value such as 2 passes through
         * unchanged.
         */
        private int sortMode;//0是时间 1是赞

        public String getBoardId() {
            return boardId;
        }

        public void setBoardId(String boardId) {
            this.boardId = boardId;
        }

        public boolean isReceiving() {
            return receiving;
        }

        public void setReceiving(boolean receiving) {
            this.receiving = receiving;
        }

        public boolean isViewBeforeCommit() {
            return viewBeforeCommit;
        }

        public void setViewBeforeCommit(boolean viewBeforeCommit) {
            this.viewBeforeCommit = viewBeforeCommit;
        }

        public boolean isCommitMoreThanOnce() {
            return commitMoreThanOnce;
        }

        public void setCommitMoreThanOnce(boolean commitMoreThanOnce) {
            this.commitMoreThanOnce = commitMoreThanOnce;
        }

        public boolean isLikeAble() {
            return likeAble;
        }

        public void setLikeAble(boolean likeAble) {
            this.likeAble = likeAble;
        }

        public int getSortMode() {
            return sortMode;
        }

        public void setSortMode(int sortMode) {
            this.sortMode = sortMode;
        }

        @Override
        public int getCommand() {
            return RQ.TEACHER_CHANGE_SHOW_BOARD_CONFIG;
        }
    }


    /**
     * Names a commit on a board and a like flag, with teacher, student and target user ids; all
     * strings are null and like is false until set.
     */
    public static class TeacherShowBoardLikeRequest implements CommandAble {

        private String boardId;
        private String commitId;
        /**
         * Only a true or false value is sent, not a count.
         */
        private boolean like;
        private String teacherId;
        private String studentId;
        private String targetUserId;

        public String getBoardId() {
            return boardId;
        }

        public void setBoardId(String boardId) {
            this.boardId = boardId;
        }

        public String getTargetUserId() {
            return targetUserId;
        }

        public void setTargetUserId(String targetUserId) {
            this.targetUserId = targetUserId;
        }

        public String getCommitId() {
            return commitId;
        }

        public void setCommitId(String commitId) {
            this.commitId = commitId;
        }

        public boolean isLike() {
            return like;
        }

        public void setLike(boolean like) {
            this.like = like;
        }

        public String getTeacherId() {
            return teacherId;
        }

        public void setTeacherId(String teacherId) {
            this.teacherId = teacherId;
        }

        public String getStudentId() {
            return studentId;
        }

        public void setStudentId(String studentId) {
            this.studentId = studentId;
        }

        @Override
        public int getCommand() {
            return RQ.TEACHER_SHOW_BOARD_LIKE;
        }
    }


    /**
     * Has exactly the fields and accessors of TeacherShowBoardLikeRequest; only the returned code,
     * RQ.STUDENT_SHOW_BOARD_LIKE, sets it apart.
     */
    public static class StudentShowBoardLikeRequest implements CommandAble {

        private String boardId;
        private String commitId;
        private boolean like;
        private String teacherId;
        private String studentId;
        private String targetUserId;

        public String getBoardId() {
            return boardId;
        }

        public void setBoardId(String boardId) {
            this.boardId = boardId;
        }

        public String getTargetUserId() {
            return targetUserId;
        }

        public void setTargetUserId(String targetUserId) {
            this.targetUserId = targetUserId;
        }

        public String getCommitId() {
            return commitId;
        }

        public void setCommitId(String commitId) {
            this.commitId = commitId;
        }

        public boolean isLike() {
            return like;
        }

        public void setLike(boolean like) {
            this.like = like;
        }

        public String getTeacherId() {
            return teacherId;
        }

        public void setTeacherId(String teacherId) {
            this.teacherId = teacherId;
        }

        public String getStudentId() {
            return studentId;
        }

        public void setStudentId(String studentId) {
            this.studentId = studentId;
        }

        @Override
        public int getCommand() {
            return RQ.STUDENT_SHOW_BOARD_LIKE;
        }
    }


}

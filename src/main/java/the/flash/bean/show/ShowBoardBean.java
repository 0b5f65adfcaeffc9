/*
 * Describes one show board: its name and id, its submission rules (view before commit, repeat
 * commits, likes, sort mode), who created it, the card it belongs to and the student submissions
 * it holds. Submissions live in showItemList, which getCommitItemByStudentId searches, and also in
 * showItemMap; nothing here keeps the two in step. Java serialization carries every field. The
 * Parcel path carries only the flags, the name, the id and sortMode, so a parceled copy arrives
 * with a null card and fresh empty item collections.
 */
package the.flash.bean.show;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ShowBoardBean implements Serializable, Parcelable {
    /**
     * Public flags that are written first to the parcel, each as a single byte.
     */
    public boolean isDeleted = false;
    public boolean studentSelected = false;

    public boolean isReceiving() {
        return receiving;
    }

    public void setReceiving(boolean receiving) {
        this.receiving = receiving;
    }

    private String showName;
    private String showId;
    /**
     * Defaults to true, as do commitMoreThanOnce and isMasterCreate. A bean made with the no-arg
     * constructor starts with these three on and the other flags off.
     */
    private boolean receiving = true;

    public void setCardInfoBean(CardInfoBean cardInfoBean) {
        this.cardInfoBean = cardInfoBean;
    }

    private CardInfoBean cardInfoBean;
    private boolean viewBeforeCommit = false;
    private boolean commitMoreThanOnce = true;
    private boolean likeAble = false;
    private int sortMode = 0;
    private boolean isMasterCreate = true;

    /**
     * Static nested holder for the class, course and submit-card ids. It is Serializable but not
     * Parcelable, so it travels with the outer bean only through Java serialization.
     */
    public static class CardInfoBean implements Serializable {
        private String classId;
        private String courseId;
        private String classType;
        private String submitCardId;
        private String submitCardName;

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public String getSubmitCardId() {
            return submitCardId;
        }

        public void setSubmitCardId(String submitCardId) {
            this.submitCardId = submitCardId;
        }

        public String getSubmitCardName() {
            return submitCardName;
        }

        public void setSubmitCardName(String submitCardName) {
            this.submitCardName = submitCardName;
        }

        public String getClassId() {
            return classId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public String getClassType() {
            return classType;
        }

        public void setClassType(String classType) {
            this.classType = classType;
        }
    }

    public CardInfoBean getCardInfoBean() {
        return cardInfoBean;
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

    public boolean isMasterCreate() {
        return isMasterCreate;
    }

    public void setMasterCreate(boolean masterCreate) {
        isMasterCreate = masterCreate;
    }

    public ConcurrentHashMap<String, List<ShowBoardItemBean>> getShowItemMap() {
        return showItemMap;
    }

    public void setShowItemMap(ConcurrentHashMap<String, List<ShowBoardItemBean>> showItemMap) {
        this.showItemMap = showItemMap;
    }

    /**
     * A ConcurrentHashMap allows entries to be added and read from several threads without outer
     * locking; the map gives no such protection to the lists stored as its values.
     */
    private ConcurrentHashMap<String, List<ShowBoardItemBean>> showItemMap = new ConcurrentHashMap<>();


    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    /**
     * The list that getCommitItemByStudentId searches. The setter swaps the reference, so code
     * still holding the old list stops seeing later changes.
     */
    private ArrayList<ShowBoardItemBean> showItemList = new ArrayList<>();

    public ArrayList<ShowBoardItemBean> getShowItemList() {
        return showItemList;
    }

    public void setShowItemList(ArrayList<ShowBoardItemBean> showItemList) {
        this.showItemList = showItemList;
    }

    /**
     * Linear scan that returns the first item whose student id equals id, or null when none does.
     * It calls equals on each item's student id, so every listed item needs a non-null student id;
     * a null argument matches nothing.
     */
    public ShowBoardItemBean getCommitItemByStudentId(String id) {
        for (ShowBoardItemBean item :
                showItemList) {
            if (item.getStudentId().equals(id)) {
                return item;
            }
        }
        return null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each boolean is packed as one byte, 1 or 0. cardInfoBean, showItemMap and showItemList
        // are not written at all.
        parcel.writeByte((byte) (this.isDeleted ? 1 : 0));
        parcel.writeByte((byte) (this.studentSelected ? 1 : 0));
        parcel.writeString(showName);
        parcel.writeString(showId);
        parcel.writeByte((byte) (this.receiving ? 1 : 0));
        parcel.writeByte((byte) (this.viewBeforeCommit ? 1 : 0));
        parcel.writeByte((byte) (this.commitMoreThanOnce ? 1 : 0));
        parcel.writeByte((byte) (this.likeAble ? 1 : 0));
        parcel.writeInt(this.sortMode);
        parcel.writeByte((byte) (this.isMasterCreate ? 1 : 0));
    }

    public ShowBoardBean() {
    }

    /**
     * Mirrors writeToParcel field for field, and any nonzero byte reads as true. Field
     * initializers run before this body, so the skipped collections come back empty instead of
     * null.
     */
    protected ShowBoardBean(Parcel in) {
        this.isDeleted = in.readByte() != 0;
        this.studentSelected = in.readByte() != 0;
        this.showName = in.readString();
        this.showId = in.readString();
        this.receiving = in.readByte() != 0;
        this.viewBeforeCommit = in.readByte() != 0;
        this.commitMoreThanOnce = in.readByte() != 0;
        this.likeAble = in.readByte() != 0;
        this.sortMode = in.readInt();
        this.isMasterCreate = in.readByte() != 0;
    }

    /**
     * Android Parcelable factory that rebuilds beans through the protected Parcel constructor.
     */
    public static final Creator<ShowBoardBean> CREATOR = new Creator<ShowBoardBean>() {
        @Override
        public ShowBoardBean createFromParcel(Parcel source) {
            return new ShowBoardBean(source);
        }

        @Override
        public ShowBoardBean[] newArray(int size) {
            return new ShowBoardBean[size];
        }
    };
}

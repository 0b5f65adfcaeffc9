/*
 * A roster entry whose twelve fields go to and come from a Parcel in one fixed order, with both
 * booleans stored as bytes. CREATOR rebuilds an entry through the protected Parcel constructor.
 * Several setters let an entry change after parsing: leader, index, update time, board id and
 * path.
 */
package edu.jalnevan.master.network.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A student of the class roster. Serializable for the client's deep copies, Parcelable to go
 * into a Bundle.
 */
public class StudentListResult implements Serializable, Parcelable {
    private String id;
    private String name;
    private String studentHeadImage;
    private boolean leader;
    private boolean monitor;
    private int index;
    private String teamId;
    private String teamName;
    private String pinyinInitials;
    private long updateTime;
    private String boardId;
    private String path;

    /**
     * Leaves every field at its default: null strings, false flags and zero numbers.
     */
    public StudentListResult() {
    }

    /**
     * Reads must follow writeToParcel's order and types exactly. A field added in one place and
     * not the other shifts every later read onto the wrong data.
     */
    protected StudentListResult(Parcel in) {
        id = in.readString();
        name = in.readString();
        studentHeadImage = in.readString();
        // A boolean travels as one byte; any nonzero byte reads back as true.
        leader = in.readByte() != 0;
        monitor = in.readByte() != 0;
        index = in.readInt();
        teamId = in.readString();
        teamName = in.readString();
        pinyinInitials = in.readString();
        updateTime = in.readLong();
        boardId = in.readString();
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(studentHeadImage);
        dest.writeByte((byte) (leader ? 1 : 0));
        dest.writeByte((byte) (monitor ? 1 : 0));
        dest.writeInt(index);
        dest.writeString(teamId);
        dest.writeString(teamName);
        dest.writeString(pinyinInitials);
        dest.writeLong(updateTime);
        dest.writeString(boardId);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written holds a file descriptor.
        return 0;
    }

    /**
     * Parcelable needs a public static field named exactly CREATOR, which the platform finds by
     * reflection when it unparcels.
     */
    public static final Creator<StudentListResult> CREATOR = new Creator<StudentListResult>() {
        @Override
        public StudentListResult createFromParcel(Parcel in) {
            return new StudentListResult(in);
        }

        @Override
        public StudentListResult[] newArray(int size) {
            return new StudentListResult[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStudentHeadImage() {
        return studentHeadImage;
    }

    public boolean isLeader() {
        return leader;
    }

    public void setLeader(boolean leader) {
        this.leader = leader;
    }

    public boolean isMonitor() {
        return monitor;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    //姓名拼音首字母，用于排序
    public String getPinyinInitials() {
        return pinyinInitials;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

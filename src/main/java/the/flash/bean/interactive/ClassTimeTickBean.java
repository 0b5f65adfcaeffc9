/*
 * Mutable state of a class countdown timer: remaining and starting milliseconds, the creation
 * time, a run state taken from the STATE_ constants, and display flags. Every field is public and
 * also has a getter and setter, so both routes read and write the same value and neither adds any
 * checks.
 */
package the.flash.bean.interactive;

public class ClassTimeTickBean {
    /**
     * Negative codes for state; STATE_PAUSE and STATE_END are declared further down, after the
     * first field.
     */
    public static final int STATE_TICKING = -1;

    public long getCurrentLeftTimeMillons() {
        return currentLeftTimeMillons;
    }

    public void setCurrentLeftTimeMillons(long currentLeftTimeMillons) {
        this.currentLeftTimeMillons = currentLeftTimeMillons;
    }

    /*当前剩余时间*/
    public long currentLeftTimeMillons;

    public static final int STATE_PAUSE = -2;
    public static final int STATE_END = -3;
    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    /*是否是新的添加*/
    public boolean isAdd;
    public String uuid;
    public long createTime;
    /**
     * A separate value from currentLeftTimeMillons; nothing in this class keeps the two in step.
     */
    public long leftTimeMillons;
    public long startLeftTimeMillons;
    public long creatTimeLeft;
    /**
     * Holds STATE_TICKING, STATE_PAUSE or STATE_END. Only callers change it, through setState or
     * direct field access.
     */
    public int state;
    public boolean isFullScreen;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }
}

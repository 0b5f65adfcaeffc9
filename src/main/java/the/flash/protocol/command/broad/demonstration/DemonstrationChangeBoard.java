/*
 * Carries a change to a classroom demonstration under BC.DEMONSTRATION_CHANGE: an optional id, an
 * int state and an optional MirrorPushInfoBean. The class also defines state and action codes, but
 * setState stores any int without checking it against them.
 */
package the.flash.protocol.command.broad.demonstration;

import androidx.annotation.Nullable;

import the.flash.bean.broadcast.MirrorPushInfoBean;
import the.flash.protocol.command.CommandAble;

/**
 * @ Describe ：演示
 */
public class DemonstrationChangeBoard implements CommandAble{



    /**
     * 课堂演示状态
     */
    public static final transient int STATE_STOPPED = 0x00000001;    //已停止
    public static final transient int STATE_STARTED = 0x00000003;   //已开始

    /**
     * Each failure code is its state code plus 0x10: STOPPED 0x01 gives STOP_FAILED 0x11, and
     * STARTED 0x03 gives START_FAILED 0x13.
     */
    public static final transient int STATE_STOP_FAILED = 0x00000011;   //停止失败
    public static final transient int STATE_START_FAILED = 0x00000013;  //开始失败


    /**
     * 课堂演示操作
     */
    public static final transient int ACTION_STOP = 0x00000002;     //停止
    public static final transient int ACTION_START = 0x00000004;    //开始


    @Nullable
    private String id;

    /**
     * Meant to hold one of the STATE_ codes above. Its default of 0 matches none of them, so an
     * unset state is recognisable.
     */
    private int state;

    @Nullable
    private MirrorPushInfoBean infoBean;

    @Override
    public int getCommand() {
        return BC.DEMONSTRATION_CHANGE;
    }

    @Nullable
    public String getId() {
        return id;
    }

    public void setId(@Nullable String id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Nullable
    public MirrorPushInfoBean getInfoBean() {
        return infoBean;
    }

    public void setInfoBean(@Nullable MirrorPushInfoBean infoBean) {
        this.infoBean = infoBean;
    }
}

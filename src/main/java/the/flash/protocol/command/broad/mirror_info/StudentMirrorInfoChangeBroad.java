/*
 * Wraps a MirrorConnectInfoBean for a student-side mirror info change broadcast, and getCommand
 * always returns the same command code.
 */
package the.flash.protocol.command.broad.mirror_info;

import the.flash.bean.broadcast.MirrorConnectInfoBean;
import the.flash.protocol.command.CommandAble;

/**
 * 学生端镜像信息改变广播
 */
public class StudentMirrorInfoChangeBroad implements CommandAble {

    /**
     * Set only by the constructor and final afterward, so the reference never changes; a null bean
     * is stored as given.
     */
    private final MirrorConnectInfoBean infoBean;

    public StudentMirrorInfoChangeBroad(MirrorConnectInfoBean bean) {
        infoBean = bean;
    }

    public MirrorConnectInfoBean getInfoBean() {
        return infoBean;
    }

    @Override
    public int getCommand() {
        return BC.STUDENT_BROADCAST_CHANGE;
    }
}

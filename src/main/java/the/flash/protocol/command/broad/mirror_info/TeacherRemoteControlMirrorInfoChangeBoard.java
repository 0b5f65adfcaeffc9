/*
 * Wraps a MirrorConnectInfoBean for a teacher-side remote-control mirror info change broadcast,
 * and getCommand always returns the same command code.
 */
package the.flash.protocol.command.broad.mirror_info;

import the.flash.bean.broadcast.MirrorConnectInfoBean;
import the.flash.protocol.command.CommandAble;

/**
 * 老师端远程控制镜像信息改变广播
 */
public class TeacherRemoteControlMirrorInfoChangeBoard implements CommandAble {

    /**
     * Assigned once in the constructor and final afterward; a null bean is kept as is, so callers
     * of getInfoBean must allow for it.
     */
    private final MirrorConnectInfoBean infoBean;

    public TeacherRemoteControlMirrorInfoChangeBoard(MirrorConnectInfoBean bean) {
        infoBean = bean;
    }

    public MirrorConnectInfoBean getInfoBean() {
        return infoBean;
    }

    @Override
    public int getCommand() {
        return BC.TEACHER_REMOTE_CONTROL_MIRROR_INFO_CHANGE;
    }
}

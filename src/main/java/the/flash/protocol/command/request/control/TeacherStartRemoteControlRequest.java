/*
 * Request by which the teacher starts remote control, carrying an optional teacher address;
 * getCommand always returns the same command code.
 */
package the.flash.protocol.command.request.control;

import androidx.annotation.Nullable;

import the.flash.protocol.command.CommandAble;

/**
 * 老师开始远程控制
 */
public class TeacherStartRemoteControlRequest implements CommandAble {

    @Nullable
    private String teacherAddress;

    @Nullable
    public String getTeacherAddress() {
        return teacherAddress;
    }

    public void setTeacherAddress(@Nullable String teacherAddress) {
        this.teacherAddress = teacherAddress;
    }

    @Override
    public int getCommand() {
        return RQ.TEACHER_START_REMOTE_CONTROL_REQ;
    }
}

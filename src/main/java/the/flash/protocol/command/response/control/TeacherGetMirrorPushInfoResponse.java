/*
 * A mutable response with two flags, isOpen and isToStudent, each false until its setter is
 * called; nothing ties isToStudent to isOpen, so it can be true while isOpen is false.
 */
package the.flash.protocol.command.response.control;

import the.flash.protocol.command.CommandAble;

public class TeacherGetMirrorPushInfoResponse implements CommandAble {
    private boolean isOpen;
    private boolean isToStudent;

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public boolean isToStudent() {
        return isToStudent;
    }

    public void setToStudent(boolean toStudent) {
        isToStudent = toStudent;
    }

    @Override
    public int getCommand() {
        return RS.TEACHER_GET_MIRROR_PUSH_INFO_RET;
    }
}

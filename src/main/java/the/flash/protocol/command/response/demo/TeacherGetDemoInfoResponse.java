/*
 * Reports whether a demo is open and, optionally, the id and name of a student; isOpen starts
 * false and both strings start null.
 */
package the.flash.protocol.command.response.demo;

import androidx.annotation.Nullable;

import the.flash.protocol.command.CommandAble;

public class TeacherGetDemoInfoResponse implements CommandAble {
    /**
     * No check ties the student fields to isOpen, so a consumer should not assume they are null
     * while the demo is closed.
     */
    private boolean isOpen;
    @Nullable
    private String studentId;
    @Nullable
    private String studentName;

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    @Nullable
    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(@Nullable String studentId) {
        this.studentId = studentId;
    }

    @Nullable
    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(@Nullable String studentName) {
        this.studentName = studentName;
    }

    @Override
    public int getCommand() {
        return RS.TEACHER_GET_DEMO_INFO_RET;
    }
}

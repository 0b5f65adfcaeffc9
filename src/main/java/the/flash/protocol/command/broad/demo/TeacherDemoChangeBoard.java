/*
 * Announces a change in teacher demo state under BC.TEACHER_DEMO_INFO_CHANGE. It carries an isOpen
 * flag, false by default, plus the id and name of a student.
 */
package the.flash.protocol.command.broad.demo;

import androidx.annotation.Nullable;

import the.flash.protocol.command.CommandAble;

public class TeacherDemoChangeBoard implements CommandAble{
    @Override
    public int getCommand() {
        return BC.TEACHER_DEMO_INFO_CHANGE;
    }

    private boolean isOpen;
    @Nullable
    private  String studentId;
    @Nullable
    private  String studentName;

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
}

/*
 * Broadcast naming the course the teacher switched to. courseId is an int and reads 0 if it was
 * never filled.
 */
package the.flash.protocol.command.broad;

import the.flash.protocol.command.CommandAble;

/**
 * 老师切换课程
 */
public class StartCourseBoard implements CommandAble {
    private int courseId;

    public int getCourseId() {
        return courseId;
    }

    @Override
    public int getCommand() {
        return BC.STARTCOURSE;
    }
}

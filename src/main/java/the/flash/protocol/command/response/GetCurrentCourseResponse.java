/*
 * Reply carrying the current course id as an int. It reads 0 when the field was never filled.
 */
package the.flash.protocol.command.response;

import the.flash.protocol.command.CommandAble;

public class GetCurrentCourseResponse implements CommandAble {
    private int courseId;

    public int getCourseId() {
        return courseId;
    }

    @Override
    public int getCommand() {
        return RS.GETCURRENTCOURSE;
    }
}

/*
 * Request with no fields asking for the current course; getCommand returns its fixed command code.
 */
package the.flash.protocol.command.request;

import the.flash.protocol.command.CommandAble;

public class GetCurrentCourseRequest implements CommandAble {

    @Override
    public int getCommand() {
        return RQ.GETCURRENTCOURSE;
    }

}

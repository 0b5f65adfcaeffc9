/*
 * Course-location broadcast carrying a single string. Nothing here parses it, and getLocationStr
 * hands the raw text on as received.
 */
package the.flash.protocol.command.broad;

import the.flash.protocol.command.CommandAble;

/**
 * 课程定位
 */
public class LocationCourseBoard implements CommandAble {
    //JSON handed to the course page
    private String locationStr;

    public String getLocationStr() {
        return locationStr;
    }

    @Override
    public int getCommand() {
        return BC.LOCATION_COURSE;
    }
}

/*
 * Request by which the teacher side changes course, carrying the chosen course entry; getCommand
 * always returns the same command code.
 */
package the.flash.protocol.command.request;

import edu.jalnevan.master.network.result.PubCourseListResult;

import the.flash.protocol.command.CommandAble;

public class TeacherChangeCourseRequest implements CommandAble {

    /**
     * Null until setChooseCourse is called; the setter stores the given ListBean by reference.
     */
    private PubCourseListResult.ListBean chooseCourse;

    public PubCourseListResult.ListBean getChooseCourse() {
        return chooseCourse;
    }

    public void setChooseCourse(PubCourseListResult.ListBean chooseCourse) {
        this.chooseCourse = chooseCourse;
    }

    @Override
    public int getCommand() {
        return RQ.TEACHER_CHANGE_COURSE;
    }

}

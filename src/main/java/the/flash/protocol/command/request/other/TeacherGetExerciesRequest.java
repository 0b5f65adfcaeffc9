/*
 * Field-less request that only reports the fixed code RQ.TEACHER_GET_EXERCISES.
 */
package the.flash.protocol.command.request.other;

import the.flash.protocol.command.CommandAble;

public class TeacherGetExerciesRequest implements CommandAble {
    @Override
    public int getCommand() {
        return RQ.TEACHER_GET_EXERCISES;
    }
}

/*
 * Has no fields, so the int RS.TEACHER_PUSH_EXERCISES from getCommand is all it conveys.
 */
package the.flash.protocol.command.response.other;

import the.flash.protocol.command.CommandAble;

public class TeacherPushExerciseResponse implements CommandAble{
    @Override
    public int getCommand() {
        return RS.TEACHER_PUSH_EXERCISES;
    }
}

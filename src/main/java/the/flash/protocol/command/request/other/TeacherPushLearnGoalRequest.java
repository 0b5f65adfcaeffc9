/*
 * Request with no fields; the fixed code RQ.TEACHER_PUSH_LEARN_GOAL is all it carries.
 */
package the.flash.protocol.command.request.other;

import the.flash.protocol.command.CommandAble;

/**
 * teacher 推送一条学习目标
 */

public class TeacherPushLearnGoalRequest implements CommandAble{
    @Override
    public int getCommand() {
        return RQ.TEACHER_PUSH_LEARN_GOAL;
    }
}

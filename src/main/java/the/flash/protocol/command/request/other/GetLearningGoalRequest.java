/*
 * Field-less request whose whole content is the fixed code RQ.GET_LEARNING_GOAL.
 */
package the.flash.protocol.command.request.other;

import the.flash.protocol.command.CommandAble;

/**
 * teacher 获取课程所有学习目标
 */

public class GetLearningGoalRequest implements CommandAble{
    @Override
    public int getCommand() {
        return RQ.GET_LEARNING_GOAL;
    }
}

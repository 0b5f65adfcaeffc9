/*
 * Carries a single LearningGoalsBean as the payload of the response identified by
 * RS.GET_LEARNING_GOAL; the bean is null until setLearningGoalsBean stores one, and the getter
 * returns it unchanged.
 */
package the.flash.protocol.command.response.other;

import the.flash.bean.LearningGoalsBean;
import the.flash.protocol.command.CommandAble;

public class GetLearningGoalResponse implements CommandAble {
    private LearningGoalsBean learningGoalsBean;

    public LearningGoalsBean getLearningGoalsBean() {
        return learningGoalsBean;
    }

    public void setLearningGoalsBean(LearningGoalsBean learningGoalsBean) {
        this.learningGoalsBean = learningGoalsBean;
    }

    @Override
    public int getCommand() {
        return RS.GET_LEARNING_GOAL;
    }
}

/*
 * Broadcast carrying a LearningGoalsBean for a learning goals change; the bean is set through its
 * setter, and getCommand always returns the same command code.
 */
package the.flash.protocol.command.broad.other;

import the.flash.bean.LearningGoalsBean;
import the.flash.protocol.command.CommandAble;

/**
 * 学习目标广播
 */
public class LearningGoalsChangeBoard implements CommandAble {

    /**
     * Null until setLearningGoalsBean runs; the setter stores the given reference without copying
     * it.
     */
    private LearningGoalsBean learningGoalsBean;

    public LearningGoalsBean getLearningGoalsBean() {
        return learningGoalsBean;
    }

    public void setLearningGoalsBean(LearningGoalsBean learningGoalsBean) {
        this.learningGoalsBean = learningGoalsBean;
    }

    @Override
    public int getCommand() {
        return BC.LEARN_GOALS_CHANGE;
    }
}

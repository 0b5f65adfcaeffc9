/*
 * Request that bundles one exercise item, three position strings and an assist string under the
 * fixed code RQ.TEACHER_PUSH_EXERCISES. All five fields are null until set, and each setter stores
 * its argument unchecked, so a receiver may see any mix of filled and null fields.
 */
package the.flash.protocol.command.request.other;

import the.flash.bean.exam.ExercisesListBean;
import the.flash.protocol.command.CommandAble;

/**
 * teacher 推送Exercise
 */

public class TeacherPushExerciseRequest implements CommandAble{
    private String assist;                      //老师的辅助信息
    /**
     * The position values are kept as strings, not numbers, so nothing here parses or range-checks
     * them.
     */
    private String posCardId;                   //老师推送的CardId
    private String posScroll;                   //当前卡片滑动位置
    private String posOffset;                   //当前推送偏移位置

    private ExercisesListBean.ExercisesListBeanItemBean  itemBean;//topic对象

    public ExercisesListBean.ExercisesListBeanItemBean getItemBean() {
        return itemBean;
    }

    public void setItemBean(ExercisesListBean.ExercisesListBeanItemBean itemBean) {
        this.itemBean = itemBean;
    }

    public String getPosScroll() {
        return posScroll;
    }

    public void setPosScroll(String posScroll) {
        this.posScroll = posScroll;
    }

    public String getPosCardId() {
        return posCardId;
    }

    public void setPosCardId(String posCardId) {
        this.posCardId = posCardId;
    }

    public String getPosOffset() {
        return posOffset;
    }

    public void setPosOffset(String posOffset) {
        this.posOffset = posOffset;
    }

    public String getAssist() {
        return assist;
    }

    public void setAssist(String assist) {
        this.assist = assist;
    }

    @Override
    public int getCommand() {
        return RQ.TEACHER_PUSH_EXERCISES;
    }
}

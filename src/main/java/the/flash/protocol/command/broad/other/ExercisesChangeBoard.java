/*
 * Broadcast carrying one exercise list item for an exercises change; the item is set through
 * setItemBean, and getCommand always returns the same command code.
 */
package the.flash.protocol.command.broad.other;

import the.flash.bean.exam.ExercisesListBean;
import the.flash.protocol.command.CommandAble;

/**
 * 练习广播
 */
public class ExercisesChangeBoard implements CommandAble {

    /**
     * Null until setItemBean runs; the setter stores the given reference without copying it.
     */
    private ExercisesListBean.ExercisesListBeanItemBean itemBean;

    public ExercisesListBean.ExercisesListBeanItemBean getItemBean() {
        return itemBean;
    }

    public void setItemBean(ExercisesListBean.ExercisesListBeanItemBean itemBean) {
        this.itemBean = itemBean;
    }

    @Override
    public int getCommand() {
        return BC.MASTER_EXERCISES_CHANGE;
    }
}

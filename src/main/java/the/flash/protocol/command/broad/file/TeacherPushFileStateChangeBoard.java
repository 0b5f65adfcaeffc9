/*
 * Carries a change in the state of a teacher's file push under BC.TEACHER_PUSH_FILE_STATE_CHANGE.
 * All detail sits in one TeacherPushFileStateChangeBean, which stays null until setBean is called.
 */
package the.flash.protocol.command.broad.file;

import the.flash.bean.file_push.TeacherPushFileStateChangeBean;
import the.flash.protocol.command.CommandAble;

/**
 * 教师推送文件状态变更通知
 */
public class TeacherPushFileStateChangeBoard implements CommandAble {

    private TeacherPushFileStateChangeBean bean;

    @Override
    public int getCommand() {
        return BC.TEACHER_PUSH_FILE_STATE_CHANGE;
    }

    public TeacherPushFileStateChangeBean getBean() {
        return bean;
    }

    public void setBean(TeacherPushFileStateChangeBean bean) {
        this.bean = bean;
    }
}

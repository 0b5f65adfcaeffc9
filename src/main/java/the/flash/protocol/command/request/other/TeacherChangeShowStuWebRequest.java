/*
 * Request carrying a single showWeb flag, false by default, under the fixed code
 * RQ.TEACHER_CHANGE_SHOW_STU_WEB.
 */
package the.flash.protocol.command.request.other;

import the.flash.protocol.command.CommandAble;

/**
 *  @describle 老师更改mainView显示的学生网页 Request
 */

public class TeacherChangeShowStuWebRequest implements CommandAble {

    private boolean showWeb;

    public boolean isShowWeb() {
        return showWeb;
    }

    public void setShowWeb(boolean showWeb) {
        this.showWeb = showWeb;
    }

    @Override
    public int getCommand() {
        return RQ.TEACHER_CHANGE_SHOW_STU_WEB;
    }
}

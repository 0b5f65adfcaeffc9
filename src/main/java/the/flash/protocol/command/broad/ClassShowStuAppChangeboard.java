/*
 * Pairs the BC.SHOW_STU_APP code with one showApp flag. A new instance reports false until
 * setShowApp stores a value.
 */
package the.flash.protocol.command.broad;

import the.flash.protocol.command.CommandAble;

/**
 * @ Describe ：是否显示学生app
 */
public class ClassShowStuAppChangeboard implements CommandAble {

    private boolean showApp;

    @Override
    public int getCommand() {
        return BC.SHOW_STU_APP;
    }

    public boolean isShowApp() {
        return showApp;
    }

    public void setShowApp(boolean showApp) {
        this.showApp = showApp;
    }
}

/*
 * Broadcast with one flag telling whether the web view is shown; getCommand always returns the
 * same command code.
 */
package the.flash.protocol.command.broad.other;

import the.flash.protocol.command.CommandAble;

/**
 * 显示web广播
 */
public class ClassShowWebChangeboard implements CommandAble {

    /**
     * Defaults to false until setShowWeb is called.
     */
    private boolean showWeb;

    public boolean isShowWeb() {
        return showWeb;
    }

    public void setShowWeb(boolean showWeb) {
        this.showWeb = showWeb;
    }

    @Override
    public int getCommand() {
        return BC.SHOW_STU_WEB;
    }
}

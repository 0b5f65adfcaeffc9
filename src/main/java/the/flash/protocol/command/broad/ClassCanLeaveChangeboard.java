/*
 * Carries a lesson-end notice. getCommand tags it with BC.LESSONCANLEAVE, and canLeave holds the
 * flag, which stays false until setCanLeave is called.
 */
package the.flash.protocol.command.broad;

import the.flash.protocol.command.CommandAble;

/**
 * @ Describe ：下课
 */
public class ClassCanLeaveChangeboard implements CommandAble{
    @Override
    public int getCommand() {
        return BC.LESSONCANLEAVE;
    }

    // 是否允许离开教室
    private boolean canLeave;

    public boolean isCanLeave() {
        return canLeave;
    }

    public void setCanLeave(boolean canLeave) {
        this.canLeave = canLeave;
    }
}

/*
 * Request carrying one canLeave flag, false unless set, under the fixed code
 * RQ.CLASSCANLEAVE_TEACHER_SAVE; the flag is its only payload.
 */
package the.flash.protocol.command.request.other;

import the.flash.protocol.command.CommandAble;

public class ClassCanLeaveSetTeacherSaveRequest implements CommandAble {
    private boolean canLeave;

    public boolean isCanLeave() {
        return canLeave;
    }

    public void setCanLeave(boolean canLeave) {
        this.canLeave = canLeave;
    }

    @Override
    public int getCommand() {
        return RQ.CLASSCANLEAVE_TEACHER_SAVE;
    }

}

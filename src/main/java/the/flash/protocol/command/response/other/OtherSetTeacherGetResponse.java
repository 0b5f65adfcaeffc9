/*
 * Wraps one OtherSet, set after construction through setOtherSet, as the payload of the response
 * whose getCommand reports RS.OTHERSET_TEACHER_GET.
 */
package the.flash.protocol.command.response.other;

import the.flash.bean.broadcast.OtherSet;
import the.flash.protocol.command.CommandAble;

public class OtherSetTeacherGetResponse implements CommandAble{
    private OtherSet otherSet;

    public OtherSet getOtherSet() {
        return otherSet;
    }

    public void setOtherSet(OtherSet otherSet) {
        this.otherSet = otherSet;
    }

    @Override
    public int getCommand() {
        return RS.OTHERSET_TEACHER_GET;
    }
}

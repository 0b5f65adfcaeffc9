/*
 * Field-less request that only reports the fixed code RQ.OTHERSET_TEACHER_GET.
 */
package the.flash.protocol.command.request.other;

import the.flash.protocol.command.CommandAble;

public class OtherSetTeacherGetRequest implements CommandAble {
    @Override
    public int getCommand() {
        return RQ.OTHERSET_TEACHER_GET;
    }
}

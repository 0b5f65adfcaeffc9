/*
 * Field-less request that only reports the fixed code RQ.PROJECTIONSET_TEACHER_GET.
 */
package the.flash.protocol.command.request.other;

import the.flash.protocol.command.CommandAble;

public class ProjectionSetTeacherGetRequest implements CommandAble {
    @Override
    public int getCommand() {
        return RQ.PROJECTIONSET_TEACHER_GET;
    }
}

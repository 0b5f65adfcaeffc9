/*
 * Request carrying one ProjectionSet under the fixed code RQ.PROJECTIONSET_TEACHER_SAVE; the field
 * is null until set.
 */
package the.flash.protocol.command.request.other;

import the.flash.bean.broadcast.ProjectionSet;
import the.flash.protocol.command.CommandAble;

public class ProjectionSetTeacherSaveRequest implements CommandAble {
    private ProjectionSet projectionSet;

    public ProjectionSet getProjectionSet() {
        return projectionSet;
    }

    /**
     * Stores the reference as passed, so later changes to that ProjectionSet show through this
     * request.
     */
    public void setProjectionSet(ProjectionSet projectionSet) {
        this.projectionSet = projectionSet;
    }

    @Override
    public int getCommand() {
        return RQ.PROJECTIONSET_TEACHER_SAVE;
    }
}

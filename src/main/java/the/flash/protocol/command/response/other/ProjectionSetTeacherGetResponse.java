/*
 * Holds one ProjectionSet for the response that getCommand marks with
 * RS.PROJECTIONSET_TEACHER_GET; the field starts null and is filled only through setProjectionSet.
 */
package the.flash.protocol.command.response.other;

import the.flash.bean.broadcast.ProjectionSet;
import the.flash.protocol.command.CommandAble;

public class ProjectionSetTeacherGetResponse implements CommandAble{
    private ProjectionSet projectionSet;

    public ProjectionSet getProjectionSet() {
        return projectionSet;
    }

    public void setProjectionSet(ProjectionSet projectionSet) {
        this.projectionSet = projectionSet;
    }

    @Override
    public int getCommand() {
        return RS.PROJECTIONSET_TEACHER_GET;
    }
}

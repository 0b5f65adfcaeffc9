/*
 * Broadcast carrying a ProjectionSet for a screen projection settings change; getCommand always
 * returns the same command code.
 */
package the.flash.protocol.command.broad.other;

import the.flash.bean.broadcast.ProjectionSet;
import the.flash.protocol.command.CommandAble;

/**
 * 投屏修改广播
 */
public class ProjectionSetChangeBoard implements CommandAble {

    /**
     * Null until setProjectionSet is called; the setter keeps the given reference without copying
     * it.
     */
    private ProjectionSet projectionSet;

    public ProjectionSet getProjectionSet() {
        return projectionSet;
    }

    public void setProjectionSet(ProjectionSet projectionSet) {
        this.projectionSet = projectionSet;
    }

    @Override
    public int getCommand() {
        return BC.PROJECTIONSET_CHANGE;
    }
}

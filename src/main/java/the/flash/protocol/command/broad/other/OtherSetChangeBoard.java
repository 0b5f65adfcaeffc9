/*
 * Broadcast carrying an OtherSet for an other-settings change; getCommand always returns the same
 * command code.
 */
package the.flash.protocol.command.broad.other;

import the.flash.bean.broadcast.OtherSet;
import the.flash.protocol.command.CommandAble;

/**
 * 其他设置广播
 */
public class OtherSetChangeBoard implements CommandAble {

    /**
     * Null until setOtherSet is called; the setter stores the reference as given.
     */
    private OtherSet otherSet;

    public OtherSet getOtherSet() {
        return otherSet;
    }

    public void setOtherSet(OtherSet otherSet) {
        this.otherSet = otherSet;
    }

    @Override
    public int getCommand() {
        return BC.OTHERSET_CHANGE;
    }
}

/*
 * Request by which the teacher side switches one master capability on or off: masterStatus picks
 * the capability and isOpen gives the new state. Both are filled through setters after the
 * no-argument constructor, and getCommand always returns the same command code.
 */
package the.flash.protocol.command.request.control;

import the.flash.protocol.command.CommandAble;

public class TeacherChangeMasterStatusRequest implements CommandAble {

    /**
     * Null until setMasterStatus is called.
     */
    private MasterStatus masterStatus;
    /**
     * Defaults to false, so a request built without setOpen reads as not open.
     */
    private boolean isOpen;

    public TeacherChangeMasterStatusRequest() {

    }

    public MasterStatus getMasterStatus() {
        return masterStatus;
    }

    public void setMasterStatus(MasterStatus masterStatus) {
        this.masterStatus = masterStatus;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    @Override
    public int getCommand() {
        return RQ.TEACHER_CHANGE_MASTER_STATUS_REQ;
    }

    /**
     * Each constant carries an explicit int from 0 to 4 through getValue, so reordering the
     * constants would change ordinal() but not getValue().
     */
    public enum MasterStatus {
        BROADCAST(0),   //广播支持
        DEMO(1),      //演示支持
        LOCK_SCREEN(2),   //锁定屏幕支持
        SCREENSHOT(3),   //屏幕截图
        POSTIL(4);    //批注支持

        private final int value;

        MasterStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

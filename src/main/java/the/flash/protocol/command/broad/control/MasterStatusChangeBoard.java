/*
 * Reports a change to device permissions under BC.MASTER_STATUS_CHANGE. It pairs a MasterStatus
 * value, whose type comes from TeacherChangeMasterStatusRequest, with an isOpen flag. Each field
 * is set on its own, so a receiver sees null or false for any field left unset.
 */
package the.flash.protocol.command.broad.control;

import the.flash.protocol.command.CommandAble;
import the.flash.protocol.command.request.control.TeacherChangeMasterStatusRequest;

/**
 * @ Describe ：设备权限变更
 */
public class MasterStatusChangeBoard implements CommandAble{

    private TeacherChangeMasterStatusRequest.MasterStatus masterStatus;
    private boolean isOpen;

    @Override
    public int getCommand() {
        return BC.MASTER_STATUS_CHANGE;
    }

    public TeacherChangeMasterStatusRequest.MasterStatus getMasterStatus() {
        return masterStatus;
    }

    public void setMasterStatus(TeacherChangeMasterStatusRequest.MasterStatus masterStatus) {
        this.masterStatus = masterStatus;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }
}

/*
 * Teacher-side request with no fields for the master status; getCommand returns its fixed command
 * code.
 */
package the.flash.protocol.command.request.control;

import the.flash.protocol.command.CommandAble;

public class TeacherGetMasterStatusRequest implements CommandAble {

    @Override
    public int getCommand() {
        return RQ.TEACHER_GET_MASTER_STATUS_REQ;
    }
}

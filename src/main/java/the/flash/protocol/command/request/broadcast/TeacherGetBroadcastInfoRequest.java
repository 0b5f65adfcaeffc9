/*
 * Teacher-side request with no fields for broadcast information; getCommand returns its fixed
 * command code.
 */
package the.flash.protocol.command.request.broadcast;

import the.flash.protocol.command.CommandAble;

/**
 * 老师端，获取广播信息
 */
public class TeacherGetBroadcastInfoRequest implements CommandAble {

    @Override
    public int getCommand() {
        return RQ.TEACHER_GET_BROADCAST_INFO_REQ;
    }
}

/*
 * Teacher-side request with no fields for push stream connection parameters; getCommand returns
 * its fixed command code.
 */
package the.flash.protocol.command.request.control;

import the.flash.protocol.command.CommandAble;

/**
 * 老师端，获取推流连接参数
 */
public class TeacherGetMirrorPushInfoRequest implements CommandAble {


    @Override
    public int getCommand() {
        return RQ.TEACHER_GET_MIRROR_PUSH_INFO_REQ;
    }
}

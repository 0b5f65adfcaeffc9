/*
 * Student-side request with no fields for mirror connection parameters; getCommand returns its
 * fixed command code.
 */
package the.flash.protocol.command.request.broadcast;

import the.flash.protocol.command.CommandAble;

/**
 * 学生端，获取镜像连接参数
 */
public class StudentGetMirrorInfoRequest implements CommandAble {
    @Override
    public int getCommand() {
        return RQ.STUDENT_GET_MIRROR_INFO_REQ;
    }
}

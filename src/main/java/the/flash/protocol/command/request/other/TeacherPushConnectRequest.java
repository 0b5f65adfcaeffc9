/*
 * Request with no fields; its fixed code RQ.TEACHER_PUSH_CONNECT is its whole content.
 */
package the.flash.protocol.command.request.other;

import the.flash.protocol.command.CommandAble;

/**
 * 1v1 老师 客户端连接变成服务器
 */

public class TeacherPushConnectRequest implements CommandAble {
    @Override
    public int getCommand() {
        return RQ.TEACHER_PUSH_CONNECT;
    }
}

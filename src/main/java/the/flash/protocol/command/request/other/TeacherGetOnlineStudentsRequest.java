/*
 * Request with no fields; its fixed code RQ.TEACHER_GET_ONLINE_STUDENTS is its whole content.
 */
package the.flash.protocol.command.request.other;

import the.flash.protocol.command.CommandAble;

/**
 * @describle 获取mainView, 所有在线学生信息的Request
 */

public class TeacherGetOnlineStudentsRequest implements CommandAble {
    @Override
    public int getCommand() {
        return RQ.TEACHER_GET_ONLINE_STUDENTS;
    }
}

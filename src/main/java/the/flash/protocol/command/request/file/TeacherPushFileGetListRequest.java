/*
 * Request with no fields whose only content is the command code RQ.TEACHER_GET_PUSH_LIST.
 */
package the.flash.protocol.command.request.file;

import the.flash.protocol.command.CommandAble;

/**
 * @describle 获取老师已经推送给学生的文件信息
 */

public class TeacherPushFileGetListRequest implements CommandAble{
    @Override
    public int getCommand() {
        return RQ.TEACHER_GET_PUSH_LIST;
    }
}

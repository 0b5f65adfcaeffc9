/*
 * Teacher-side request with no fields for demo information; getCommand returns its fixed command
 * code.
 */
package the.flash.protocol.command.request.demo;

import the.flash.protocol.command.CommandAble;

/**
 * 老师端，获取演示信息
 */
public class TeacherGetDemoInfoRequest implements CommandAble {

    @Override
    public int getCommand() {
        return RQ.TEACHER_GET_DEMO_INFO_REQ;
    }
}

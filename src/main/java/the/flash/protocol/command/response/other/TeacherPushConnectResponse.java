/*
 * Carries no data; its only content is the int getCommand returns.
 */
package the.flash.protocol.command.response.other;

import the.flash.protocol.command.CommandAble;

public class TeacherPushConnectResponse implements CommandAble{

    @Override
    public int getCommand() {
        return RS.TEACHER_PUSH_CONNECT;
    }
}

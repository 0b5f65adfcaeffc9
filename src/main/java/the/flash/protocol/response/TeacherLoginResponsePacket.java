/*
 * Packet whose command code marks it as the teacher login response.
 */
package the.flash.protocol.response;

import the.flash.protocol.Packet;

public class TeacherLoginResponsePacket extends Packet {
    @Override
    public int getCommand() {
        return TEACHER_LOGIN_RESPONSE;
    }
}

/*
 * Empty Packet; its command, TEACHER_LOGIN_REQUEST, is its whole content.
 */
package the.flash.protocol.request;

import the.flash.protocol.Packet;

public class TeacherLoginRequestPacket extends Packet {
    @Override
    public int getCommand() {
        return TEACHER_LOGIN_REQUEST;
    }
}

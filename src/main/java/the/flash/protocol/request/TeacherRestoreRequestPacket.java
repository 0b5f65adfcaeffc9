/*
 * Empty Packet; its command, TEACHER_RESTORE_REQUEST, is its whole content.
 */
package the.flash.protocol.request;

import the.flash.protocol.Packet;

public class TeacherRestoreRequestPacket extends Packet {
    @Override
    public int getCommand() {
        return TEACHER_RESTORE_REQUEST;
    }
}

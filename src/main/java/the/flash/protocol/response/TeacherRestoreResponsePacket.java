/*
 * Packet whose command code marks it as the teacher restore response.
 */
package the.flash.protocol.response;

import the.flash.protocol.Packet;

public class TeacherRestoreResponsePacket extends Packet {
    @Override
    public int getCommand() {
        return TEACHER_RESTORE_RESPONSE;
    }
}

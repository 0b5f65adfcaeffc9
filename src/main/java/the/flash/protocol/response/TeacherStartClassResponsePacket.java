/*
 * Reply packet tagged TEACHER_START_CLASS_RESPONSE carrying a single boolean flag.
 */
package the.flash.protocol.response;

import the.flash.protocol.Packet;

public class TeacherStartClassResponsePacket extends Packet {

    /**
     * Defaults to false when the setter is never called.
     */
    private boolean needResotre;

    public boolean isNeedResotre() {
        return needResotre;
    }

    public void setNeedResotre(boolean needResotre) {
        this.needResotre = needResotre;
    }

    @Override
    public int getCommand() {
        return TEACHER_START_CLASS_RESPONSE;
    }
}

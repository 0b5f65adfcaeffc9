/*
 * Field-less heartbeat reply packet, identified only by its HEARTBEAT_RESPONSE command code.
 */
package the.flash.protocol.response;

import the.flash.protocol.Packet;

public class HeartBeatResponsePacket extends Packet {
    @Override
    public int getCommand() {
        return HEARTBEAT_RESPONSE;
    }
}

/*
 * Field-less heartbeat request packet, identified only by its HEARTBEAT_REQUEST command code.
 */
package the.flash.protocol.request;

import the.flash.protocol.Packet;

public class HeartBeatRequestPacket extends Packet {
    @Override
    public int getCommand() {
        return HEARTBEAT_REQUEST;
    }
}

/*
 * Field-less logout request packet, identified only by its LOGOUT_REQUEST command code.
 */
package the.flash.protocol.request;

import the.flash.protocol.Packet;

public class LogoutRequestPacket extends Packet {
    @Override
    public int getCommand() {
        return LOGOUT_REQUEST;
    }
}

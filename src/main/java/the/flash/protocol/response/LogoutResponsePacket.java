/*
 * Empty Packet; its command, LOGOUT_RESPONSE, is its whole content.
 */
package the.flash.protocol.response;

import the.flash.protocol.Packet;

public class LogoutResponsePacket extends Packet {
    @Override
    public int getCommand() {
        return LOGOUT_RESPONSE;
    }
}

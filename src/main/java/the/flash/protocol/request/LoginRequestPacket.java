/*
 * Login packet carrying a user id and a user name, set through setters. Unlike the command
 * classes, it extends Packet and returns LOGIN_REQUEST as its command.
 */
package the.flash.protocol.request;

import the.flash.protocol.Packet;

public class LoginRequestPacket extends Packet {
    private String userId;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public int getCommand() {
        return LOGIN_REQUEST;
    }
}

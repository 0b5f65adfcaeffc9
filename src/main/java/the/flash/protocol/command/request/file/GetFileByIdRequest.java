/*
 * Request carrying a short session id under the fixed code RQ.GETFILEBYID.
 */
package the.flash.protocol.command.request.file;

import the.flash.protocol.command.CommandAble;

public class GetFileByIdRequest implements CommandAble {
    public short getSessionId() {
        return sessionId;
    }

    /**
     * Takes a short, so a caller holding an int such as 40000 must cast it, and it arrives as
     * -25536.
     */
    public void setSessionId(short sessionId) {
        this.sessionId = sessionId;
    }

    private short sessionId;

    @Override
    public int getCommand() {
        return RQ.GETFILEBYID;
    }
}

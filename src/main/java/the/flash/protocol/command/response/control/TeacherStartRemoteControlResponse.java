/*
 * A mutable holder for four optional values returned when remote control starts: a connect
 * address, a broadcast address, a message and a master version. Every field is nullable and starts
 * null, so readers must null-check each getter.
 */
package the.flash.protocol.command.response.control;

import androidx.annotation.Nullable;

import the.flash.protocol.command.CommandAble;

public class TeacherStartRemoteControlResponse implements CommandAble {
    @Nullable
    private String connectAddress;
    @Nullable
    private String broadcastAddress;
    @Nullable
    private String msg;
    /**
     * A boxed Integer rather than int lets an absent version stay null instead of reading as 0;
     * unboxing it without a check throws NullPointerException.
     */
    @Nullable
    private Integer masterVersion;

    @Nullable
    public String getConnectAddress() {
        return connectAddress;
    }

    public void setConnectAddress(@Nullable String connectAddress) {
        this.connectAddress = connectAddress;
    }

    @Nullable
    public String getBroadcastAddress() {
        return broadcastAddress;
    }

    public void setBroadcastAddress(@Nullable String broadcastAddress) {
        this.broadcastAddress = broadcastAddress;
    }

    @Nullable
    public String getMsg() {
        return msg;
    }

    public void setMsg(@Nullable String msg) {
        this.msg = msg;
    }

    @Nullable
    public Integer getMasterVersion() {
        return masterVersion;
    }

    public void setMasterVersion(@Nullable Integer masterVersion) {
        this.masterVersion = masterVersion;
    }

    @Override
    public int getCommand() {
        return RS.TEACHER_START_REMOTE_CONTROL_RET;
    }
}

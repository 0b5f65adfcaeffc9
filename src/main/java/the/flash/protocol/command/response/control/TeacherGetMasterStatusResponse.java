/*
 * A mutable response that reports five independent on/off flags: broadcast, demo, lock screen,
 * postil and screenshot. Each flag has its own getter and setter. Every flag reads false until it
 * is set, because boolean fields default to false, so a sender that skips a setter reports that
 * feature as off.
 */
package the.flash.protocol.command.response.control;

import the.flash.protocol.command.CommandAble;

public class TeacherGetMasterStatusResponse implements CommandAble {
    /**
     * No constructor takes these flags, so callers must set each one they want reported as true.
     */
    private boolean broadcastOpen;
    private boolean demoOpen;
    private boolean lockScreenOpen;
    private boolean postilOpen;
    private boolean screenshotOpen;

    public boolean isBroadcastOpen() {
        return broadcastOpen;
    }

    public void setBroadcastOpen(boolean broadcastOpen) {
        this.broadcastOpen = broadcastOpen;
    }

    public boolean isDemoOpen() {
        return demoOpen;
    }

    public void setDemoOpen(boolean demoOpen) {
        this.demoOpen = demoOpen;
    }

    public boolean isLockScreenOpen() {
        return lockScreenOpen;
    }

    public void setLockScreenOpen(boolean lockScreenOpen) {
        this.lockScreenOpen = lockScreenOpen;
    }

    public boolean isScreenshotOpen() {
        return screenshotOpen;
    }

    public void setScreenshotOpen(boolean screenshotOpen) {
        this.screenshotOpen = screenshotOpen;
    }

    public boolean isPostilOpen() {
        return postilOpen;
    }

    public void setPostilOpen(boolean postilOpen) {
        this.postilOpen = postilOpen;
    }

    @Override
    public int getCommand() {
        return RS.TEACHER_GET_MASTER_STATUS_RET;
    }
}

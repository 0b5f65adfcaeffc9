/*
 * Single no-argument callback fired when the screen gets locked.
 */
package edu.jalnevan.student.manager.lock_screen;

public interface OnScreenLockedListener {
    /**
     * 屏幕被锁定
     */
    void onLocked();
}

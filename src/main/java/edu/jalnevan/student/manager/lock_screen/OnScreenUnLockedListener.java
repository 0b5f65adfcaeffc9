/*
 * Single no-argument callback fired when the locked screen is unlocked.
 */
package edu.jalnevan.student.manager.lock_screen;

public interface OnScreenUnLockedListener {
    /**
     * 锁屏被解锁
     */
    void onUnLocked();
}

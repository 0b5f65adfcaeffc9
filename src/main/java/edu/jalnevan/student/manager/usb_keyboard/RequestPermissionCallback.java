/*
 * Callback that reports with one boolean whether a requested permission was granted.
 */
package edu.jalnevan.student.manager.usb_keyboard;

public interface RequestPermissionCallback {
    void onCallback(boolean granted);
}

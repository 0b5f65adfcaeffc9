/*
 * Callback that receives a raw byte array, which ShortcutDeviceReceiver turns into key actions.
 */
package edu.jalnevan.student.manager.usb_keyboard;

public interface DeviceReceive {

    void onReceive(byte[] data);
}

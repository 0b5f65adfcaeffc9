/*
 * Stand-in for the BiBi pen SDK's commands (com.bbb.bpen, not on Maven Central), sent to the
 * running BluetoothLEService stand-in; without one they do nothing.
 */
package com.bbb.bpen.command;

import android.content.Context;

import com.bbb.bpen.model.Pen;
import com.bbb.bpen.service.BluetoothLEService;

public class BiBiCommand {

    public static void startScanWithQueue(Context context) {
        BluetoothLEService service = BluetoothLEService.getRunning();
        if (service != null) service.setScanning(true);
    }

    public static void stopscan(Context context) {
        BluetoothLEService service = BluetoothLEService.getRunning();
        if (service != null) service.setScanning(false);
    }

    public static void connect(Context context, String address) {
        BluetoothLEService service = BluetoothLEService.getRunning();
        if (service != null) service.connect(address);
    }

    public static void disconnect(Context context) {
        BluetoothLEService service = BluetoothLEService.getRunning();
        if (service != null) service.disconnect();
    }

    /**
     * Address of the connected pen, or "" when none.
     */
    public static String getConnectedDevice() {
        BluetoothLEService service = BluetoothLEService.getRunning();
        Pen pen = service == null ? null : service.getConnected();
        return pen == null ? "" : pen.getAddress();
    }
}

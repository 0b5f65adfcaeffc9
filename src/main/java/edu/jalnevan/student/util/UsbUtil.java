/*
 * Finds attached USB devices that expose a HID interface with a given protocol number, and returns
 * each matching device together with the first such interface found.
 */
package edu.jalnevan.student.util;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

public class UsbUtil {

    public static HashMap<UsbDevice, UsbInterface> checkUsbHidDevices(Context context, int protocol) {
        UsbManager um = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // Values are the currently attached devices; if none are attached, the result is an empty
        // map.
        HashMap<String, UsbDevice> deviceHashMap = um.getDeviceList();

        HashMap<UsbDevice, UsbInterface> ret = new HashMap<>();

        for (UsbDevice device : deviceHashMap.values()) {
            UsbInterface usbInterface = findProtocol(device, protocol);
            if (usbInterface != null) {
                ret.put(device, usbInterface);
            }
        }

        return ret;
    }

    /**
     * Scans configurations, and the interfaces within each, in index order. Returns the first
     * interface whose class is HID and whose protocol equals the argument, or null if none
     * matches.
     */
    public static UsbInterface findProtocol(UsbDevice device, int protocol) {
        for (int i = 0; i < device.getConfigurationCount(); i++) {
            UsbConfiguration configuration = device.getConfiguration(i);
            for (int x = 0; x < configuration.getInterfaceCount(); x++) {
                UsbInterface usbInterface = configuration.getInterface(x);
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID &&
                        usbInterface.getInterfaceProtocol() == protocol) {
                    return usbInterface;
                }
            }
        }
        return null;
    }
}

/*
 * Plugs a USB shortcut keyboard into the app and checks that one key report changes the screen
 * brightness. ShadowHidConnection stands in for the device connection: interface claims succeed,
 * and reads take reports from a static queue the test fills. The test builds the device,
 * broadcasts its attachment, and answers the permission request through the PendingIntent the app
 * made. It then waits for the brightness of a plain activity's window to change. unplug turns off
 * auto hold and empties the queue, so queued reports do not reach another test.
 */
package edu.jalnevan.student.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;

import edu.jalnevan.student.App;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** A USB shortcut keyboard plugged in: the app asks for it, holds it and acts on its keys. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbShortcutKeysTest.ShadowHidConnection.class)
public class UsbShortcutKeysTest {
    private final App app = App.getInstance();

    /** The keyboard is a device: its input reports come from the test. */
    @Implements(UsbDeviceConnection.class)
    public static class ShadowHidConnection {
        /**
         * The queue is shared by every connection in the process, so reports left over would be
         * read by the next test.
         */
        static final BlockingQueue<byte[]> reports = new LinkedBlockingQueue<>();

        @Implementation
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            return true;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            try {
                // Waits as long as the caller's timeout allows. An empty wait returns -1, like a
                // transfer that timed out.
                byte[] report = reports.poll(timeout, TimeUnit.MILLISECONDS);
                if (report == null) return -1;
                // The whole report is copied, whatever length the caller passed, and its length is
                // returned as the bytes read.
                System.arraycopy(report, 0, buffer, 0, report.length);
                return report.length;
            } catch (InterruptedException e) {
                return -1;
            }
        }
    }

    @After
    public void unplug() {
        UsbHidManager.getInstance().setAutoHoldShortCut(false);
        ShadowHidConnection.reports.clear();
    }

    @Test
    public void aShortcutKeyReachesItsAction() throws Exception {
        // The singleton's private context field shows which App started it. If that App is from an
        // earlier test, the singleton is cleared and started again against this test's App.
        Object startedIn = ReflectionHelpers.getField(UsbHidManager.getInstance(), "context");
        if (startedIn != null && startedIn != app) {
            // Started by the App of an earlier test in this process: start it as App.onCreate does.
            ReflectionHelpers.setStaticField(UsbHidManager.class, "instance", null);
            UsbHidManager.getInstance().init();
            UsbHidManager.getInstance().setAutoHoldShortCut(true);
        }
        ShadowBuild.setModel("BZT-W09");
        // The system brightness starts at 100, so a +15 key should give 115.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        // A started activity gives the app a window whose brightness can change.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        // The interface is a HID interface with UsbHidManager's ShortCutProtocol. Its one endpoint
        // is 0x81, an interrupt IN endpoint numbered 1, with 4-byte packets and a 10 ms interval.
        UsbInterface keys = new UsbInterface(0, 0, "keys", UsbConstants.USB_CLASS_HID, 0, UsbHidManager.ShortCutProtocol);
        keys.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 4, 10)});
        UsbConfiguration config = new UsbConfiguration(1, "", 0, 50);
        config.setInterfaces(new Parcelable[]{keys});
        // The device has a single configuration holding that interface, and its serial reader
        // always answers "1".
        UsbDevice keyboard = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Maker", "Keys", "1.0",
                new UsbConfiguration[]{config}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        UsbManager usb = app.getSystemService(UsbManager.class);
        // The device is registered with the shadow UsbManager before the attach broadcast, so the
        // app can find it while handling that broadcast.
        shadowOf(usb).addOrUpdateUsbDevice(keyboard, false);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, keyboard));
        shadowOf(Looper.getMainLooper()).idle();

        // The student allows it: the system answers through the app's PendingIntent.
        PendingIntent asked = PendingIntent.getBroadcast(app, 0, new Intent("edu.jalnevan.student.USB_PERMISSION")
                .setPackage(app.getPackageName()), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // FLAG_NO_CREATE only returns a PendingIntent the app has already made, so asked exists
        // only if the app asked for permission.
        usb.grantPermission(keyboard);
        asked.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, keyboard)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowHidConnection.reports.add(new byte[]{3, 1, 0, 0}); // brightness +15 on this model
        // screenBrightness stays negative until the app sets it. The loop idles the main looper
        // every 10 ms, for 2 s at most, to let the key's action run.
        for (int i = 0; i < 200 && screen.getWindow().getAttributes().screenBrightness < 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 115 on the 0 to 255 system scale is 115 / 255, about 0.451, in window terms.
        assertEquals(115 / 255f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}

package edu.jalnevan.pt_pen_lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import cn.renrador.model.entity.DeviceEntity;
import cn.renrador.pen.service.RobotRemotePenService;

/**
 * Pen set-up shared by the pen tests: PtPenManager started as App.loginInit does, with its
 * services really bound and Bluetooth on; Robot pens in BLE range.
 */
public final class Pens {

    public static PtPenManager init() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        boolean[] ok = {false};
        PtPenManager.getInstance().init(RuntimeEnvironment.getApplication(), result -> ok[0] = result);
        idle();
        assertTrue(ok[0]);
        return PtPenManager.getInstance();
    }

    public static void deInit() {
        PtPenManager.getInstance().deInit();
        PtPenManager.getInstance().clearCurrentList();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device in range advertising only its name; scans started from now on see it. */
    public static void inRange(String address, String name) {
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[n.length + 2];
        record[0] = (byte) (n.length + 1);
        record[1] = 0x09;
        System.arraycopy(n, 0, record, 2, n.length);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice(address),
                ScanRecord.parseFromBytes(record), -50, 0));
    }

    /** Scans and connects the Robot pen in range at this address; its binder feeds points and keys. */
    public static RobotRemotePenService.PenBinder connectRobot(String address) throws Exception {
        PtPenManager manager = PtPenManager.getInstance();
        manager.startScan();
        for (DeviceEntity pen : manager.getScanList()) {
            if (pen.getAddress().equals(address)) manager.getRobotServiceBinder().connectDeviceEntity(pen);
        }
        idle();
        return (RobotRemotePenService.PenBinder) manager.getRobotServiceBinder();
    }
}

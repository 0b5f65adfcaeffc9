/*
 * Runs a Bluetooth LE scan through the default adapter and turns each advertisement whose name
 * starts with a DeviceType name into a DeviceEntity for the RobotScanCallback. startScan and
 * stopScan pass the same ScanCallback instance, so stopScan ends the scan that startScan began.
 * The callback field can be swapped at any time and is read once per event.
 */
package cn.renrador.pen.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import cn.renrador.model.entity.DeviceEntity;
import cn.renrador.model.symbol.DeviceType;

import java.util.List;

/**
 * BLE scan for pens. A pen advertises a name that starts with its model (DeviceType name, e.g.
 * "T8Pro_1A2B"); other devices are skipped. When Bluetooth is off or scanning is refused,
 * onFailed comes on the main thread, after startScan has returned.
 */
public class RobotScannerCompat {
    private RobotScanCallback scanCallback;

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            report(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                report(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The field is copied into a local, so a setScanCallback(null) from another thread
            // cannot clear it between the null check and the call.
            RobotScanCallback callback = scanCallback;
            if (callback != null) callback.onFailed(errorCode);
        }
    };

    public RobotScannerCompat() {
    }

    public RobotScannerCompat(RobotScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    public void setScanCallback(RobotScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    public void startScan() {
        BluetoothLeScanner scanner = getScanner();
        try {
            if (scanner != null) {
                scanner.startScan(leScanCallback);
                return;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Reached when there is no adapter or scanner, or when startScan threw SecurityException.
        // The failure is posted, so it arrives on the main thread instead of running inside
        // startScan.
        new Handler(Looper.getMainLooper()).post(() -> leScanCallback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR));
    }

    public void stopScan() {
        BluetoothLeScanner scanner = getScanner();
        try {
            if (scanner != null) scanner.stopScan(leScanCallback);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private static BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getBluetoothLeScanner returns null while Bluetooth is off, and that sends startScan down
        // the failure path.
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    private void report(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        String name = record == null ? null : record.getDeviceName();
        RobotScanCallback callback = scanCallback;
        if (name == null || callback == null) return;
        for (DeviceType type : DeviceType.values()) {
            // TOUCH is never matched. The first type in declaration order whose name is a prefix
            // of the advertised name wins, so if one type's name is a prefix of another's, the one
            // declared first is chosen.
            if (type != DeviceType.TOUCH && name.startsWith(type.name())) {
                callback.onScanDevice(new DeviceEntity(name, result.getDevice().getAddress(), type, result.getRssi()));
                return;
            }
        }
    }
}

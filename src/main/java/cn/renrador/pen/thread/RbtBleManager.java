/*
 * Gives the app one entry point for a Bluetooth pen. Scanning goes through a RobotScannerCompat
 * built from a stored RobotScanCallback. Connection, data delivery, offline-note sync and pairing
 * calls go to one ServicePresenterImpl. init must run before any presenter-backed call; until then
 * those methods do nothing and return null or false. The scan callback should be set before init
 * or before the first scan, because the scanner takes the callback when it is built.
 */
package cn.renrador.pen.thread;

import android.content.Context;
import android.util.Log;

import cn.renrador.model.entity.DeviceEntity;
import cn.renrador.pen.IRbtDataCallback;
import cn.renrador.pen.model.DeviceDescriptor;
import cn.renrador.pen.model.RobotDevice;
import cn.renrador.pen.scan.RobotScanCallback;
import cn.renrador.pen.scan.RobotScannerCompat;
import cn.renrador.pen.service.RobotRemotePenService;

import java.util.List;

public class RbtBleManager {

    public static final String TAG = RobotRemotePenService.class.getSimpleName();
    private static RbtBleManager instance = null;
    private Context context;
    private RobotScannerCompat robotScannerCompat;
    private RobotScanCallback scanCallback;
    private ServicePresenterImpl servicePresenter;

    RbtBleManager() {

    }

    /**
     * Lazily creates the single instance; the second null check inside the class lock stops two
     * threads that both saw null from each building one.
     */
    static public RbtBleManager getInstance() {
        if (instance == null) {
            synchronized ((RbtBleManager.class)) {
                if (instance == null) {
                    instance = new RbtBleManager();
                }
            }
        }
        return instance;
    }

    /**
     * The presenter is built only on the first call and kept afterwards. The scanner is rebuilt on
     * every call where a scan callback has been set, so calling init again after
     * setScanResultCallback picks up the new callback.
     */
    public void init(Context context) {
        this.context = context;
        if (servicePresenter == null) {
            servicePresenter = new ServicePresenterImpl(context);
        }

        if (scanCallback != null) {
            robotScannerCompat = new RobotScannerCompat(scanCallback);
        }
    }

    /**
     * If init ran without a callback, the scanner is built here on the first scan from whatever
     * callback is current; a null callback is only logged.
     */
    public void startScanBle() {
        if (scanCallback == null) {
            Log.e(TAG, "扫描回调未初始化, scanCallback == null");
        }
        if (robotScannerCompat == null) {
            robotScannerCompat = new RobotScannerCompat(scanCallback);
        }
        robotScannerCompat.startScan();
    }

    public void stopScanBle() {
        if (robotScannerCompat != null) {
            robotScannerCompat.stopScan();
        }
    }

    public void connectBleAuto(String address) {
        if (servicePresenter == null) {
            return;
        }
        servicePresenter.connectBlutoothDevice(address, true);
    }

    public void connectBle(DeviceEntity deviceEntity) {
        if (servicePresenter == null) {
            return;
        }
        servicePresenter.connectBlutoothDevice(deviceEntity, false);
    }

    public void disConnectBle() {
        if (servicePresenter == null) {
            return;
        }
        servicePresenter.disconnectDevice(true);
    }

    /**
     * Only stored; a scanner that is already built keeps its old callback until init builds a new
     * one.
     */
    public void setScanResultCallback(RobotScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    public void setDataCallback(IRbtDataCallback callback) {
        if (servicePresenter == null) {
            return;
        }
        servicePresenter.setDataCallback(callback);
    }

    /**
     * Returns a fixed string that is not read from the presenter or the device.
     */
    public String getRbtSdkVersion() {
        return "1.4.16";
    }

    public void setEnableOptimalFilter(boolean enable) {
        if (servicePresenter == null) {
            return;
        }
        servicePresenter.changeReportOptimalPoint(enable);
    }

    public RobotDevice getConnectedDevice() {
        if (servicePresenter == null) {
            return null;
        }
        return servicePresenter.getConnectedDevice();
    }

    /**
     * When the presenter reports state 10, one command is sent without checking the note count.
     * Otherwise a connected device with at least one offline note is required, so a count of 0
     * returns false and sends nothing. The result is whatever execCommand returns.
     */
    public boolean startSyncOffLineNote() {
        if (servicePresenter == null) {
            return false;
        }

        if (servicePresenter.getDeviceState() == 10) {
            return servicePresenter.execCommand((byte) -94);
        }else {
            if (servicePresenter.getConnectedDevice() == null || servicePresenter.getConnectedDevice().getOfflineNoteNum() <=0) {
                return false;
            }

            return servicePresenter.execCommand((byte) -96);
        }

    }

    public boolean stopSyncOffLineNote() {
        if (servicePresenter == null) {
            return false;
        }

        return servicePresenter.execCommand((byte) -90);
    }

    /**
     * Unlike starting a sync, state 10 returns false at once. In other states a connected device
     * with at least one offline note is needed before the command is sent.
     */
    public boolean deleteSyncOffLineNote() {
        if (servicePresenter == null) {
            return false;
        }

        if (servicePresenter.getDeviceState() == 10) {
            return false;
        }else {
            if (servicePresenter.getConnectedDevice() == null || servicePresenter.getConnectedDevice().getOfflineNoteNum() <=0) {
                return false;
            }
            return servicePresenter.execCommand((byte) -87);
        }
    }


    public DeviceDescriptor getLastPairedDevice() {
        if (servicePresenter == null) {
            return null;
        }
        return servicePresenter.getLastPairedDevice();
    }

    /**
     * Before init this returns null, not an empty list.
     */
    public List<DeviceDescriptor> getPairedDeviceList() {
        if (servicePresenter == null) {
            return null;
        }
        return servicePresenter.getPairedDeviceList();
    }

    public void cancelPairedDevice(String macAddr) {
        if (servicePresenter == null) {
            return;
        }
        servicePresenter.cancelPairedDevice(macAddr);
    }

    public void cancelAllPairedDevices() {
        if (servicePresenter == null) {
            return;
        }
        servicePresenter.cancelAllPairedDevices();
    }

}

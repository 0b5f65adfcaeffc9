/*
 * Keeps one shared instance that drives two pen stacks, a bound remote robot pen service and a
 * BbbPenManager, and passes their connection, scan, pen-point and key events to registered
 * listeners. init builds the BbbPenManager, the service wrappers and the scanners, then starts
 * BbbPenManager initialization and the service bind side by side. checkInit runs after each of
 * those finishes: it answers the queued OkCallbacks with true once both have succeeded, or with
 * false once neither is still pending. Service pen points arrive through the OnUiCallback methods
 * and go raw to OnRawInputListeners, then to OnInputListeners with drawing bounds chosen by device
 * type. deInit leaves the pen's special modes, releases the service, tears down BbbPenManager and
 * resets the flags so init can run again.
 */
package edu.jalnevan.pt_pen_lib;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import cn.renrador.model.DevicePoint;
import cn.renrador.model.entity.DeviceEntity;
import cn.renrador.model.entity.note.BlockEntity;
import cn.renrador.model.symbol.DeviceType;
import cn.renrador.model.symbol.RenraDorCoordinateSystem;
import cn.renrador.model.symbol.RenraDorDeviceRotationAngle;
import cn.renrador.model.symbol.RenraDorPointScaleMode;
import cn.renrador.pen.IRemoteRobotService;
import cn.renrador.pen.RenraDorService;
import cn.renrador.pen.RenraDorServiceImpl;
import cn.renrador.pen.callback.OnUiCallback;
import cn.renrador.pen.callback.RenraDorServiceCallback;
import cn.renrador.pen.model.DeviceHardwareState;
import cn.renrador.pen.model.RobotDevice;
import cn.renrador.pen.scan.RobotScanCallback;
import cn.renrador.pen.scan.RobotScannerCompat;

import com.bbb.bpen.command.BiBiCommand;
import com.bbb.bpen.model.Pen;

import edu.jalnevan.view_lib.util.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PtPenManager implements ServiceConnection, OnUiCallback {
    private static final String TAG = "PtPenManager";

    /**
     * Single shared instance, created on first getInstance call; it holds the Context passed to
     * init until deInit clears it.
     */
    @SuppressLint("StaticFieldLeak")
    private static PtPenManager instance;
    private Context mContext;

    /**
     * Second pen stack, created once in init and set to null by deInit; its input, connect and
     * server-state events are relayed through this manager's listener lists.
     */
    @Nullable
    private BbbPenManager bbbPenManager;

    /**
     * Wrapper used to bind and unbind the remote robot service; created in init and required by
     * bindService.
     */
    @Nullable
    private RenraDorService renraDorService;

    /**
     * OkCallbacks from init calls that are waiting for both BbbPenManager init and the service
     * bind; checkInit answers and empties this list.
     */
    private final List<OkCallback> initCallbacks = new ArrayList<>();

    /**
     * Created in init and set to null in deInit, so writes through it only work while initialized.
     */
    @Nullable
    private SharedPreferences sharedPreferences;

    /**
     * Told about connections from both stacks; a connection from the robot service is reported
     * only when its device info arrives (state 6 in onStateChanged), not on state 2.
     */
    private final List<OnConnectStateChangeListener> connectStateChangeListeners = new ArrayList<>();

    /**
     * Registered with the bound service in onServiceConnected and also linked to the binder's
     * death; deInit unregisters, unlinks and destroys it.
     */
    @Nullable
    private RenraDorServiceCallback penServiceCallback;

    /**
     * Receive points already paired with drawing bounds, from BbbPenManager and from
     * onRemoteOptimalPoint.
     */
    private final List<OnInputListener> inputListeners = new ArrayList<>();
    /**
     * Receive every service point unchanged, before the bounds are applied.
     */
    private final List<OnRawInputListener> rawInputListeners = new ArrayList<>();
    private final List<OnKeyEventListener> keyEventListeners = new ArrayList<>();

    @Nullable
    private OnScanStateChangeListener scanStateChangeListener;
    private RobotScanCallback robotScanCallback;
    private RobotScannerCompat robotScannerCompat;

    /**
     * Non-null only while the service is connected and registration succeeded;
     * onServiceDisconnected and deInit set it to null.
     */
    @Nullable
    private IRemoteRobotService robotServiceBinder;

    /**
     * Set by the robotScannerCompat overrides and by scan failure; startScan and stopScan use it
     * as their guard.
     */
    private boolean isScanning = false;

    /**
     * Screen size with the longer side as width, used as the bounds for TOUCH device points and
     * passed to the service for them.
     */
    private int width, height;
    /**
     * Set once init has built the service objects; it stays true across a service disconnect,
     * which lets init take the rebind path.
     */
    private boolean isInit = false;
    private boolean isBound = false;
    /**
     * True from bindService until onServiceConnected or onServiceDisconnected; while it is true,
     * checkInit will not report failure.
     */
    private boolean isBinding = false;
    private boolean bbbInitOk = false;
    /**
     * bbbInitializing marks a BbbPenManager init in progress and bbbInitOk holds its result;
     * checkInit reads both.
     */
    private boolean bbbInitializing = false;
    /**
     * Pen width sent to the service with setPenPointWidth; it is also the divisor in getWidthScale
     * and a factor in onMatrixCustomPoint.
     */
    private static final float penWidth = 40;

    private final String SpKeyLastDevice = "last_connected_device";
    @Nullable
    private String lastConnectedDevice;

    /**
     * Scan results keyed by device address, so a pen seen again replaces its entry rather than
     * being added twice.
     */
    private final HashMap<String, DeviceEntity> entityHashMap = new HashMap<>();

    private PtPenManager() {
    }

    /**
     * Private constructor plus lazy creation give one instance; all real setup waits for init
     * because it needs a Context.
     */
    public static PtPenManager getInstance() {
        if (instance == null) {
            instance = new PtPenManager();
        }
        return instance;
    }

    /**
     * Keeps the address in memory and in preferences, so sharedPreferences must exist, which init
     * ensures; a null address removes the stored key.
     */
    public void setLastConnectedDevice(@Nullable String lastConnectedDevice) {
        this.lastConnectedDevice = lastConnectedDevice;
        sharedPreferences.edit().putString(SpKeyLastDevice, lastConnectedDevice).apply();
    }

    /**
     * Expresses a width as a multiple of penWidth: a value of 80 gives 80 / 40 = 2.
     */
    public static float getWidthScale(float scale) {
        return scale / penWidth;
    }


    /**
     * Ready only when init has run and the service is bound; BbbPenManager readiness is checked
     * separately inside init.
     */
    public boolean isInit() {
        return isInit && isBound;
    }

    /**
     * Starts or resumes initialization and reports the outcome through callback. When already
     * ready, it re-inits only BbbPenManager, passing callback straight to it, or answers true.
     * Otherwise callback is queued for checkInit. After a service disconnect it rebinds and
     * re-inits BbbPenManager with the existing objects. On a first run it builds everything and
     * starts both BbbPenManager init and the bind, and checkInit answers once both are done.
     */
    public void init(Context context, @Nullable OkCallback callback) {
        mContext = context;

        MyLogger.d(TAG, "init");
        // The BbbPenManager and its relays are built only when none exists, so repeated init calls
        // do not register duplicate listeners.
        if (bbbPenManager == null) {
            bbbPenManager = new BbbPenManager(mContext);
            bbbPenManager.setOnInputListener((x, y, isDown, width, height, size, speed) -> {
                for (OnInputListener onInputListener : inputListeners) {
                    onInputListener.onMove(x, y, isDown, width, height, size, speed);
                }
            });

            // If the BbbPenManager server reports false, the whole manager is torn down, including
            // the robot service side.
            bbbPenManager.setServerStateChangeListener(result -> {
                if (!result) {
                    deInit();
                }
            });

            bbbPenManager.setOnConnectStateChangeListener(new OnBbbConnectStateChangeListener() {
                @Override
                public void onConnected(Pen device) {
                    for (OnConnectStateChangeListener listener : connectStateChangeListeners) {
                        // BbbPenManager reports a Pen, so it is wrapped in a RobotDevice with the
                        // same name and address to give listeners one device type.
                        RobotDevice d = new RobotDevice(device.getName(), device.getAddress(), 0);
                        listener.onConnected(d);
                    }
                }

                @Override
                public void onConnectFailed(int code, @Nullable String address) {
                    for (OnConnectStateChangeListener listener : connectStateChangeListeners) {
                        listener.onConnectFailed(code, address);
                    }
                }

                @Override
                public void onDisconnected() {
                    for (OnConnectStateChangeListener listener : connectStateChangeListeners) {
                        listener.onDisconnected();
                    }
                }
            });
        }

        if (isInit()) {
            if (!bbbPenManager.isInit()) {
                bbbPenManager.init(callback);
            } else {
                if (callback != null)
                    callback.onOk(true);
            }
            return;
        }
        // Queued before either path below starts, so checkInit can answer it whichever one
        // finishes last.
        if (callback != null)
            initCallbacks.add(callback);

        // Reached when init has run but the service is neither bound nor binding. This path
        // rebinds and re-inits BbbPenManager using the service objects already created, so
        // renraDorService must still be non-null for bindService.
        if (isInit && !isBinding) {
            MyLogger.d(TAG, "init: isInit && !isBinding  bindService");
            bindService();
            bbbInitializing = true;
            bbbPenManager.init(result -> {
                bbbInitializing = false;
                bbbInitOk = result;
                checkInit();
            });
            return;
        }
        // Set before anything async starts, so a deInit during the bind can clear it, and
        // onServiceConnected can then see that it arrived too late.
        isInit = true;

        bbbInitializing = true;
        bbbPenManager.init(result -> {
            bbbInitializing = false;
            bbbInitOk = result;
            checkInit();
        });

        // Must exist before lastConnectedDevice is read below and before onStateChanged persists a
        // new address.
        sharedPreferences = mContext.getSharedPreferences("edu_jalnevan_pt_pen_lib_PtPenManager", Context.MODE_PRIVATE);


        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // The longer side becomes width whatever the current orientation: a 1080 x 2340 portrait
        // screen gives width 2340 and height 1080.
        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        } else {
            width = displayMetrics.heightPixels;
            height = displayMetrics.widthPixels;
        }

        // This manager is passed as the OnUiCallback target, so service events land in the
        // callback methods below.
        penServiceCallback = new RenraDorServiceCallback(this, null);
        renraDorService = new RenraDorServiceImpl(mContext);

        // Shared by both scanners, so robot and BiBi results end up in the same map and reach the
        // same listener.
        robotScanCallback = new RobotScanCallback() {
            @Override
            public void onScanDevice(DeviceEntity deviceEntity) {
                MyLogger.d(TAG, "onScanDevice: " + deviceEntity.getName() + " " + deviceEntity.getAddress() + " " + deviceEntity.getDeviceType() + " " + deviceEntity.getPairType() + " " + deviceEntity.getPairedKey() + " " + deviceEntity.getHardwareVer() + " " + deviceEntity.getFirmwareVer() + " " + deviceEntity.getRssi());
                // New address: store it and call onNewDevice. Known address with any compared
                // field changed (for example a new RSSI): replace it and call onInfoChanged.
                // Identical report: nothing happens.
                DeviceEntity old = entityHashMap.get(deviceEntity.getAddress());
                if (old != null) {
                    if (!old.getAddress().equals(deviceEntity.getAddress())) {
                        return;
                    }
                    if (!isEquals(old, deviceEntity)) {
                        entityHashMap.put(deviceEntity.getAddress(), deviceEntity);
                    } else {
                        return;
                    }
                    if (scanStateChangeListener != null) {
                        scanStateChangeListener.onInfoChanged(deviceEntity);
                    }
                } else {
                    entityHashMap.put(deviceEntity.getAddress(), deviceEntity);
                    if (scanStateChangeListener != null) {
                        scanStateChangeListener.onNewDevice(deviceEntity);
                    }
                }
            }

            // A failed scan clears isScanning so that a later startScan call is not blocked by its
            // guard.
            @Override
            public void onFailed(int i) {
                MyLogger.d(TAG, "onFailed: " + i);
                isScanning = false;
                if (scanStateChangeListener != null) {
                    scanStateChangeListener.onFailed();
                }
            }
        };
        // Passes the robot scan callback to BbbPenManager so its scan results are merged into
        // entityHashMap.
        bbbPenManager.setScanCallback(robotScanCallback);
        robotScannerCompat = new RobotScannerCompat() {
            @Override
            public void startScan() {
                // The callback is set on each start, before super.startScan, so results go to
                // robotScanCallback; isScanning and onStart follow only after the start call
                // returns.
                setScanCallback(robotScanCallback);
                super.startScan();
                isScanning = true;
                if (scanStateChangeListener != null) {
                    scanStateChangeListener.onStart();
                }
                MyLogger.d(TAG, "startScan");
            }

            @Override
            public void stopScan() {
                super.stopScan();
                isScanning = false;
                if (scanStateChangeListener != null) {
                    scanStateChangeListener.onStop();
                }
                MyLogger.d(TAG, "stopScan");
            }
        };

        // Restores the address saved by an earlier connection, so isLastConnectedDevice works
        // before any new connection.
        lastConnectedDevice = sharedPreferences.getString(SpKeyLastDevice, null);

        // Comes last, after every object onServiceConnected needs has been created.
        bindService();
    }

    /**
     * Called after BbbPenManager init finishes and after each service connection. Success needs
     * both bbbInitOk and isBound. Failure is reported only when nothing is still pending (no bind,
     * no BbbPenManager init), because a part that is still running could succeed.
     */
    private void checkInit() {
        if (bbbInitOk && isBound) {
            for (OkCallback callback : initCallbacks) {
                callback.onOk(true);
            }
            initCallbacks.clear();
        } else {
            if (!isBinding && !bbbInitializing) {
                // Copied first because deInit empties initCallbacks; without the copy no waiting
                // caller would hear false.
                List<OkCallback> waiting = new ArrayList<>(initCallbacks);
                deInit();
                for (OkCallback callback : waiting) {
                    callback.onOk(false);
                }
                initCallbacks.clear();
            }
        }

    }

    /**
     * Does nothing unless init has run. The device is disconnected, scanning is stopped, sync or
     * OTA mode is exited, and then the service callback is unregistered before the service is
     * unbound. After that BbbPenManager is torn down and every flag and reference is reset.
     * Listener lists and the scan map are kept, so a later init reuses them.
     */
    public void deInit() {
        if (!isInit)
            return;

        if (robotServiceBinder != null) {
            try {
                // A RemoteException here is ignored so the rest of the teardown still runs.
                robotServiceBinder.disconnectDevice();
            } catch (RemoteException e) {
            }
            robotScannerCompat.stopScan();
            try {
                byte currentMode = robotServiceBinder.getCurrentMode();
                // 10: sync mode, 6: OTA mode
                if (currentMode == 10) {
                    robotServiceBinder.exitSyncMode();
                } else if (currentMode == 6) {
                    robotServiceBinder.exitOTA();
                }
                robotServiceBinder.unRegistCallback(penServiceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Kept in its own try so that a failure while exiting modes does not skip removing the
            // death link.
            try {
                robotServiceBinder.asBinder().unlinkToDeath(penServiceCallback, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (renraDorService != null) {
            renraDorService.unBindRenraDorService(mContext, this);
        }
        if (penServiceCallback != null) {
            penServiceCallback.onDestroy();
        }

        bbbPenManager.deInit();

        // All flags go back to their defaults, so the next init takes the first-run path and
        // rebuilds every object.
        isInit = false;
        isBinding = false;
        isBound = false;
        bbbInitOk = false;
        bbbInitializing = false;
        bbbPenManager = null;
        robotServiceBinder = null;
        penServiceCallback = null;
        renraDorService = null;
        robotScanCallback = null;
        mContext = null;
        initCallbacks.clear();
        sharedPreferences = null;
    }

    /**
     * False when no address has been stored; otherwise the address must be non-null and match
     * exactly.
     */
    public boolean isLastConnectedDevice(String address) {
        return lastConnectedDevice == null ? false : address.equals(lastConnectedDevice);
    }

    public BbbPenManager getBbbPenManager() {
        return bbbPenManager;
    }

    public @Nullable
    IRemoteRobotService getRobotServiceBinder() {
        return robotServiceBinder;
    }

    public @Nullable
    RenraDorService getRenraDorService() {
        return renraDorService;
    }

    /**
     * Asks the bound service first; if there is no binder, no connected device or a
     * RemoteException, it falls back to BiBiCommand, whose empty result is turned into null.
     */
    public @Nullable
    String getConnectedDeviceAddress() {
        IRemoteRobotService robotServiceBinder = this.robotServiceBinder;
        if (robotServiceBinder != null) {
            try {
                RobotDevice connectedDevice = robotServiceBinder.getConnectedDevice();
                if (connectedDevice != null) {
                    return connectedDevice.getAddress();
                }
            } catch (RemoteException e) {
            }
        }
        String connectedDevice = BiBiCommand.getConnectedDevice();
        if ("".equals(connectedDevice))
            return null;
        return connectedDevice;
    }

    public void addConnectStateChangeListener(OnConnectStateChangeListener listener) {
        connectStateChangeListeners.add(listener);
    }

    public void removeConnectStateChangeListener(OnConnectStateChangeListener listener) {
        connectStateChangeListeners.remove(listener);
    }

    public void addInputListener(OnInputListener listener) {
        inputListeners.add(listener);
    }

    public void removeInputListener(OnInputListener listener) {
        inputListeners.remove(listener);
    }

    public void addRawInputListener(OnRawInputListener listener) {
        rawInputListeners.add(listener);
    }

    public void removeRawInputListener(OnRawInputListener listener) {
        rawInputListeners.remove(listener);
    }

    public void addKeyEventListener(OnKeyEventListener listener) {
        keyEventListeners.add(listener);
    }

    public void removeKeyEventListener(OnKeyEventListener listener) {
        keyEventListeners.remove(listener);
    }

    public void setScanStateChangeListener(@Nullable OnScanStateChangeListener listener) {
        scanStateChangeListener = listener;
    }

    /**
     * Only valid after init, which creates robotScannerCompat. The guard avoids restarting a scan
     * already in progress. Robot and BiBi pens found both reach robotScanCallback.
     */
    public void startScan() {
        // The isScanning guard below stops a second call from starting either scanner again.
        if (isScanning) return;
        robotScannerCompat.startScan();
        bbbPenManager.startScan();
    }

    /**
     * Both scanners are stopped together; the robot scanner override clears isScanning and
     * notifies onStop.
     */
    public void stopScan() {
        if (!isScanning) return;
        robotScannerCompat.stopScan();
        bbbPenManager.stopScan();
    }

    public boolean isScanning() {
        return isScanning;
    }

    /**
     * Returns a copy, so callers can change it freely; the order follows the HashMap and is not
     * defined.
     */
    public List<DeviceEntity> getScanList() {
        return new ArrayList<>(entityHashMap.values());
    }

    /**
     * Empties the scan map but keeps the entry for the device the bound service reports as
     * connected, if that device was scanned. With no binder, no connected device or a
     * RemoteException, the map ends empty.
     */
    public void clearCurrentList() {
        DeviceEntity current = null;
        IRemoteRobotService robotServiceBinder = this.robotServiceBinder;
        if (robotServiceBinder != null) {
            try {
                RobotDevice connectedDevice = robotServiceBinder.getConnectedDevice();
                if (connectedDevice != null) {
                    String add = connectedDevice.getAddress();
                    current = entityHashMap.get(add);
                }
            } catch (RemoteException e) {
            }
        }

        entityHashMap.clear();
        if (current != null) {
            entityHashMap.put(current.getAddress(), current);
        }
    }

    /**
     * Address and name are compared by equals; device type, versions, pairing fields and RSSI are
     * compared with ==, so any change in signal strength counts as a change.
     */
    private boolean isEquals(DeviceEntity old, DeviceEntity entity) {
        return old.getAddress().equals(entity.getAddress()) &&
                old.getName().equals(entity.getName()) &&
                old.getDeviceType() == entity.getDeviceType() &&
                old.getFirmwareVer() == entity.getFirmwareVer() &&
                old.getHardwareVer() == entity.getHardwareVer() &&
                old.getPairedKey() == entity.getPairedKey() &&
                old.getPairType() == entity.getPairType() &&
                old.getRssi() == entity.getRssi();
    }

    /**
     * Turns service connection states into listener calls. Only 0 (disconnect), 3 (error) and 6
     * (device info) reach listeners; the other handled states are only logged, and unlisted states
     * are ignored.
     */
    @Override
    public void onStateChanged(int state, String address) {
        MyLogger.d(TAG, "onStateChanged: " + state + " " + address);
        switch (state) {
            case 0:
                MyLogger.d(TAG, "STATE_DISCONNECTED");
                for (OnConnectStateChangeListener listener : connectStateChangeListeners) {
                    listener.onDisconnected();
                }
                break;
            case 1:
                MyLogger.d(TAG, "STATE_CONNECTING");
                break;
            case 2:
                MyLogger.d(TAG, "STATE_CONNECTED");
                break;
            case 3:
                MyLogger.d(TAG, "STATE_ERROR");
                for (OnConnectStateChangeListener listener : connectStateChangeListeners) {
                    listener.onConnectFailed(state, address);
                }
                break;
            case 6:
                MyLogger.d(TAG, "STATE_DEVICE_INFO");
                // On device info, sets the output point parameters by device type, then tells
                // listeners about the connection and saves the address as the last connected
                // device.
                if (robotServiceBinder != null) {
                    try {
                        RobotDevice d = robotServiceBinder.getConnectedDevice();
                        MyLogger.d(TAG, "STATE_DEVICE_INFO: " + d.getDeviceVersion());
                        // TOUCH devices get the screen size with FIT_XY, so points are scaled to
                        // the full screen; other types get 0 x 0 with FIT_CENTER.
                        if (d.getDeviceVersion() == DeviceType.TOUCH.getValue()) {
                            robotServiceBinder.setOuputPointParameter(RenraDorCoordinateSystem.TOP_LEFT.value, RenraDorDeviceRotationAngle.ANGLE_270.value, width, height, RenraDorPointScaleMode.FIT_XY.value);
                        } else {
                            robotServiceBinder.setOuputPointParameter(RenraDorCoordinateSystem.TOP_LEFT.value, RenraDorDeviceRotationAngle.ANGLE_270.value, 0, 0, RenraDorPointScaleMode.FIT_CENTER.value);
                        }
                        for (OnConnectStateChangeListener listener : connectStateChangeListeners) {
                            listener.onConnected(d);
                        }
                        lastConnectedDevice = d.getAddress();
                        sharedPreferences.edit().putString(SpKeyLastDevice, lastConnectedDevice).apply();
                    } catch (RemoteException e) {
                        // If reading the device or setting parameters fails, listeners get
                        // connect-failed with code -1 instead of connected.
                        for (OnConnectStateChangeListener listener : connectStateChangeListeners) {
                            listener.onConnectFailed(-1, address);
                        }
                    }
                }
                break;
            case 4:
                MyLogger.d(TAG, "STATE_ENTER_SYNC_MODE_SUCCESS");
                break;
        }
    }

    /**
     * The offline note sync callbacks from here to onLargeOffLineNoteSyncFinished only log; synced
     * data is neither stored nor forwarded.
     */
    @Override
    public void onOffLineNoteHeadReceived(String data) {
        MyLogger.d(TAG, "onOffLineNoteHeadReceived: " + data);
    }

    @Override
    public void onSyncProgress(String noteId, int current, int total) {
        MyLogger.d(TAG, "onSyncProgress: " + current + " " + total);
    }

    @Override
    public void onOffLineNoteSyncFinished(String noteId, byte[] data) {
        // new String(data) decodes the bytes with the platform default charset, for logging only.
        MyLogger.d(TAG, "onOffLineNoteSyncFinished: " + noteId + " " + new String(data));
    }

    @Override
    public void onLargeOffLineNoteSyncFinished(String noteId, String path) {
        MyLogger.d(TAG, "onLargeOffLineNoteSyncFinished: " + noteId + " " + path);
    }

    @Override
    public void onPenServiceError(String error) {
        MyLogger.d(TAG, "onPenServiceError: " + error);
    }

    @Override
    @Deprecated
    public void onPenPositionChanged(int deviceType, int row, int column, int state, byte toolkit) {
        MyLogger.d(TAG, "onPenPositionChanged: " + deviceType + " " + row + " " + column + " " + state + " " + toolkit);
    }

    @Override
    @Deprecated
    public void onPenPointPositionChanged(int deviceType, float row, float column, int state, byte toolkit, long timeStamp) {
        MyLogger.d(TAG, "onPenPointPositionChanged: " + deviceType + " " + row + " " + column + " " + state + " " + toolkit + " " + timeStamp);
    }

    /**
     * Every service point path ends here. Raw listeners get the values unchanged first. Input
     * listeners then get the point with bounds: the screen size for TOUCH devices, otherwise the
     * sizes DevicePoint gives for that type. The parameter width is the stroke width and is passed
     * as size; the bounds for TOUCH come from this.width and this.height.
     */
    @Override
    public void onRemoteOptimalPoint(int deviceType, float x, float y, float width, float speed, int state, int angle, int time, int latticeType, long noteid_pageno, String data) {
        for (OnRawInputListener listener : rawInputListeners) {
            listener.onRemoteOptimalPoint(deviceType, x, y, width, speed, state, angle, time, latticeType, noteid_pageno, data);
        }
        DeviceType deviceType1 = DeviceType.toDeviceType(deviceType);
        if (deviceType1 == DeviceType.TOUCH) {
            for (OnInputListener listener : inputListeners) {
                // The pen counts as down only when state equals 0x11, the same value as the 17
                // used in the branch below.
                listener.onMove(x, y, state == 0x11, this.width, this.height, width, speed);
            }
        } else {
            // The same DevicePoint.getWidth call is used for both bounds, with the boolean
            // argument selecting width (true) or height (false).
            float realWidth = DevicePoint.getWidth(deviceType1, true);
            float realHeight = DevicePoint.getWidth(deviceType1, false);
            for (OnInputListener listener : inputListeners) {
                listener.onMove(x, y, state == 17, realWidth, realHeight, width, speed);
            }
        }

    }

    @Override
    public void onWritingDistanceChange(float v) {
        MyLogger.d(TAG, "onWritingDistanceChange:" + v);
    }

    @Override
    public void onPenPointPaperType(int deviceType, int pointWidth, int row, int column, byte toolkit, long state, int time, int type, int latticeType, String data) {
        MyLogger.d(TAG, "onPenPointPaperType: " + state + " " + deviceType + " " + pointWidth + " " + row + " " + column + " " + time + " " + type + " " + latticeType + " " + data);
    }

    /**
     * Turns a pressure reading into a stroke width and forwards the point with speed 0 and
     * noteid_pageno 0.
     */
    @Override
    @Deprecated
    public void onMatrixCustomPoint(int deviceType, double x, double y, int pressure, int state, int angle, int timeStamp, int latticeType, String data) {
        // Any positive pressure gives the same width: 0x3FF = 1023, then 1023 * 40 / 800 = 51.15;
        // zero or negative pressure gives 0.
        float w = pressure > 0 ? 0X3FF : 0;
        w *= penWidth;
        w /= 800;
        MyLogger.d(TAG, "onMatrixCustomPoint: deviceType=>" + deviceType + " x=>" + x + " y=>" + y + " status=>" + state + " angle=>" + angle + " timeStamp=>" + timeStamp + " latticeType=>" + latticeType + " data=>" + data + " width=>" + w);
        onRemoteOptimalPoint(deviceType, (float) x, (float) y, w, 0, state, angle, timeStamp, latticeType, 0, data);
    }

    /**
     * Forwards matrix points with all double values narrowed to float; noteid_pageno is always 0.
     */
    @Override
    public void onOptimalMatrixCustomPoint(int deviceType, double x, double y, double width, double speed, int state, int angle, int timeStamp, int latticeType, String data) {
        MyLogger.d(TAG, "onRemoteOptimalPoint: deviceType=>" + deviceType + " x=>" + x + " y=>" + y + " speed=>"
                + speed + " status=>" + state + " angle=>" + angle + " timeStamp=>" + timeStamp + " latticeType=>"
                + latticeType + " data=>" + data + " width=>" + width);
        onRemoteOptimalPoint(deviceType, (float) x, (float) y, (float) width, (float) speed, state, angle, timeStamp, latticeType, 0, data);
    }

    @Override
    public void onD7ReadPoint(int x, int y, byte state) {
        MyLogger.d(TAG, "onD7ReadPoint:" + x + " " + y + " " + state);
    }

    /**
     * Key codes from the service are passed unchanged to every key listener.
     */
    @Override
    public void onRobotKeyEvent(int code) {
        MyLogger.d(TAG, "onRobotKeyEvent: " + code);
        for (OnKeyEventListener listener : keyEventListeners) {
            listener.onKey(code);
        }
    }

    /**
     * renraDorService must exist, so this may only run after init has created it. isBinding stays
     * true until onServiceConnected or onServiceDisconnected.
     */
    private void bindService() {
        MyLogger.d(TAG, "bindService");
        isBinding = true;
        if (renraDorService == null) {
            // Throws instead of calling through a null reference, so a call made before init fails
            // at once.
            throw new AssertionError();
        }
        renraDorService.bindRenraDorService(mContext, this);
    }

    /**
     * Registers for events, switches on optimal point reporting, keeps raw coordinates, sets the
     * pen width and links to binder death. isBound is set only after all of these succeed; on a
     * RemoteException it stays false, and checkInit reports failure if BbbPenManager has already
     * finished.
     */
    @Override
    public void onServiceConnected(ComponentName name, final IBinder service) {
        MyLogger.d(TAG, "onServiceConnected");
        isBinding = false;
        // A connection arriving after deInit is unbound instead of kept, and checkInit is run so
        // any waiting callers get an answer.
        if (!isInit) {
            mContext.unbindService(this);
            checkInit();
            return;
        }
        robotServiceBinder = IRemoteRobotService.Stub.asInterface(service);
        try {
            robotServiceBinder.registCallback(penServiceCallback);
            robotServiceBinder.changeReportOptimalPoint(true);
            robotServiceBinder.setMatrixPointToPaged(false);//不转为点阵坐标
            robotServiceBinder.setPenPointWidth(penWidth);
            // Linking penServiceCallback to the binder's death lets it hear if the service process
            // dies; deInit removes this link.
            service.linkToDeath(penServiceCallback, 0);
            isBound = true;
            checkInit();
        } catch (RemoteException e) {
            e.printStackTrace();
            onServiceConnectError(e.getMessage());
            checkInit();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        MyLogger.d(TAG, "onServiceDisconnected");
        isBinding = false;
        // isInit stays set, so the next init() call rebinds with the existing service objects
        // and deInit can still release them. Connect-state listeners are not told about this.
        isBound = false;
        robotServiceBinder = null;
    }

    /**
     * Only logs; it is called when setting up the newly connected service throws.
     */
    public void onServiceConnectError(String errorMsg) {
        MyLogger.d(TAG, "onServiceConnectError: " + errorMsg);
    }

    /**
     * The page and paper callbacks here only log, and the page data is not kept.
     */
    @Override
    public void onPageInfo(int code, int version) {
        MyLogger.d(TAG, "onPageInfo:" + code + " " + version);
    }

    @Override
    @Deprecated
    public void onWidthAndHeight(int width, int height) {
        MyLogger.d(TAG, "onWidthAndHeight:" + width + " " + height);
    }

    @Override
    public void onPageNumberAndCategory(long pageNumber, int categoryNum) {
        MyLogger.d(TAG, "onPageNumberAndCategory:" + pageNumber + " " + categoryNum);
    }

    @Override
    public void onPageNumberOnly(long no) {
        MyLogger.d(TAG, "onPageNumberOnly:" + no);
    }

    @Override
    public void onPaperAngle(int angle) {
        MyLogger.d(TAG, "onPaperAngle:" + angle);
    }

    @Override
    public void onRenraDorState(int state) {

    }

    /**
     * The matrix offline-data callbacks, from here through onMatrixDataDelFinished, only log; the
     * block list is not kept.
     */
    @Override
    public void onMatrixOfflineInfo(int totalOfflineNoteId, int num, int blockNum, int category) {
        MyLogger.d(TAG, "onMatrixOfflineInfo: " + totalOfflineNoteId + " " + blockNum + " " + category);
    }

    @Override
    public void onMatrixDataSyncStart(int totalOfflineNoteId) {
        MyLogger.d(TAG, "onMatrixDataSyncStart: " + totalOfflineNoteId);
    }

    @Override
    public void onMatrixDataSyncFinished(int num, List<BlockEntity> entityList, boolean isLast) {
        MyLogger.d(TAG, "onMatrixDataSyncFinished: " + num + " " + entityList + " " + isLast);
    }

    @Override
    public void onMatrixDataSyncFailed(int num) {
        MyLogger.d(TAG, "onMatrixDataSyncFailed: " + num);
    }

    @Override
    public void onMatrixDataDelFinished(int num) {
        MyLogger.d(TAG, "onMatrixDataDelFinished: " + num);
    }

    @Override
    public void onSetMatrixDecodeType(boolean result) {
        MyLogger.d(TAG, "onSetMatrixDecodeType: " + result);
    }

    @Override
    public void onGetMatrixCameraInfo(int autoBrightness, int gain, int currentBrightness, int frameDrop, int zoom) {
        MyLogger.d(TAG, "onSetMatrixDecodeType: " + autoBrightness + " " + gain + " " + currentBrightness + " " + frameDrop + " " + zoom);
    }

    @Override
    public void onGetDeviceHardwareState(DeviceHardwareState deviceHardwareState) {
        MyLogger.d(TAG, "onGetDeviceHardwareState: " + deviceHardwareState.toString());
    }

    @Override
    public void onTestRemoteDataSpeed(int total) {
        MyLogger.d(TAG, "onTestRemoteDataSpeed: " + total);
    }

    @Override
    public void onReceiveCommand(byte direction, byte[] data) {
        MyLogger.d(TAG, "onReceiveCommand: " + direction + " " + new String(data));
    }

    @Override
    public void onReportPointAnalyse(long total, long totalValid, long totalInvalid) {
        MyLogger.d(TAG, "onReportPointAnalyse: " + total + " " + totalValid + " " + totalInvalid);
    }

    @Override
    public void onReportInvalidPointCount(int count, int percentage) {
        MyLogger.d(TAG, "onReportInvalidPointCount: " + count + " " + percentage);
    }

    /**
     * The firmware and module update callbacks only log progress and results; nothing is sent on
     * to listeners.
     */
    @Override
    public void onUpdateFirmwareFinished() {
        MyLogger.d(TAG, "onUpdateFirmwareFinished");
    }

    @Override
    public void onUpdateOneFirmwareFinished(String s) {
        MyLogger.d(TAG, "onUpdateOneFirmwareFinished: " + s);
    }

    @Override
    public void onUpdateFirmwareFailed(int code, String address) {
        MyLogger.d(TAG, "onUpdateFirmwareFailed: " + code + " " + address);
    }

    @Override
    public void onUpdateFirmwareProgress(int byteOffset, int totalByteCount, String address) {
        MyLogger.d(TAG, "onUpdateFirmwareProgress: " + byteOffset + " " + totalByteCount + " " + address);
    }

    @Override
    public void onSupportPenPressureCheck(boolean result) {
        MyLogger.d(TAG, "onSupportPenPressureCheck: " + result);
    }

    @Override
    public void onCheckPressureing() {
        MyLogger.d(TAG, "onCheckPressureing");
    }

    @Override
    public void onCheckPressurePen() {
        MyLogger.d(TAG, "onCheckPressurePen");
    }

    @Override
    public void onCheckPressureFinish(int value) {
        MyLogger.d(TAG, "onCheckPressureFinish: " + value);
    }

    @Override
    public void onUpdateModuleFinished() {
        MyLogger.d(TAG, "onUpdateModuleFinished");
    }

    /**
     * Battery level is logged only; no listener gets it.
     */
    @Override
    public void onUpdateBattery(int pencent) {
        MyLogger.d(TAG, "onUpdateBattery: " + pencent);
    }

    @Override
    public void onCheckModuleUpdate() {
        MyLogger.d(TAG, "onCheckModuleUpdate");
    }

    @Override
    public void onCheckModuleUpdateFinish(byte[] data) {
        MyLogger.d(TAG, "onCheckModuleUpdateFinish: " + new String(data));
    }

    /**
     * These password and data-control methods only log, and they leave the password values out of
     * the log.
     */
    @Override
    public void setSyncPassWordWithOldPassWord(String newPassWord, String oldPassWord) {
        MyLogger.d(TAG, "setSyncPassWordWithOldPassWord");
    }

    @Override
    public void onSetSyncPassWordWithOldPasswordCallback(int resultCode) {
        MyLogger.d(TAG, "onSetSyncPassWordWithOldPasswordCallback: " + resultCode);
    }

    @Override
    public void opneReportedData() {
        MyLogger.d(TAG, "opneReportedData");
    }

    @Override
    public void closeReportedData() {
        MyLogger.d(TAG, "closeReportedData");
    }

    @Override
    public void cleanDeviceDataWithType(int type) {
        MyLogger.d(TAG, "cleanDeviceDataWithType: " + type);
    }

    @Override
    public void startSyncNoteWithPassWord(String password) {
        MyLogger.d(TAG, "startSyncNoteWithPassWord");
    }

    @Override
    public void opneReportedDataCallBack(int errCode) {
        MyLogger.d(TAG, "opneReportedDataCallBack: " + errCode);
    }

    @Override
    public void closeReportedDataCallBack(int errCode) {
        MyLogger.d(TAG, "closeReportedDataCallBack: " + errCode);
    }

    @Override
    public void cleanDeviceDataWithTypeCallBack(int errCode) {
        MyLogger.d(TAG, "cleanDeviceDataWithTypeCallBack: " + errCode);
    }

    @Override
    public void startSyncNoteWithPassWordCallBack(int errCode) {
        MyLogger.d(TAG, "startSyncNoteWithPassWordCallBack: " + errCode);
    }

    @Override
    public void reportProtectInfo(String info) {
        MyLogger.d(TAG, "reportProtectInfo: " + info);
    }

    /**
     * The sleep-time and memory-size results are logged and nothing else is done with them.
     */
    @Override
    public void requetSleepTimeCallBack(int time) {
        MyLogger.d(TAG, "requetSleepTimeCallBack: " + time);
    }

    @Override
    public void requetMemorySizeCallBack(int errCode) {
        MyLogger.d(TAG, "requetMemorySizeCallBack: " + errCode);
    }
}

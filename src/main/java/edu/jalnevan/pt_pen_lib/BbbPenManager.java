/*
 * Wraps the bound BluetoothLEService and receives its BlueDelegate events, turning them into
 * connection results and pen input. init() binds the service and queues callbacks that are
 * answered once the binding succeeds or fails. Connect and disconnect are refused until init has
 * completed. Only one connect or disconnect can be pending at a time; each arms a 3-second timeout
 * on timerHandler, which the delegate callbacks cancel when they complete the stored
 * ResultCallback. Real-time point batches have their trailing stroke-end points removed, their
 * widths smoothed and portrait pages turned to landscape before they reach the OnInputListener.
 */
package edu.jalnevan.pt_pen_lib;

import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.renrador.model.entity.DeviceEntity;
import cn.renrador.pen.scan.RobotScanCallback;

import com.bbb.bpen.binder.BiBiBinder;
import com.bbb.bpen.command.BiBiCommand;
import com.bbb.bpen.delegate.BlueDelegate;
import com.bbb.bpen.model.Paper;
import com.bbb.bpen.model.Pen;
import com.bbb.bpen.model.PointData;
import com.bbb.bpen.service.BluetoothLEService;

import edu.jalnevan.view_lib.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class BbbPenManager implements ServiceConnection, BlueDelegate {
    private static final String TAG = "BbbPenManager";
    private final Context mContext;

    /**
     * Callbacks waiting for the current bind. They are answered with true in onServiceConnected,
     * or with false in onBindingDied or onNullBinding, and then cleared, so each one is called
     * once.
     */
    private final List<OkCallback> initCallbacks = new ArrayList<>();
    /**
     * isInit records that the caller asked for the service, while isBound records a live
     * connection; isInit() needs both.
     */
    private boolean isInit = false;
    private boolean isBound = false;
    /**
     * True from bindService until a ServiceConnection callback arrives, so repeated init calls do
     * not start a second bind.
     */
    private boolean isBinding = false;
    private boolean isScanning = false;
    /**
     * Set while a connect or disconnect waits for a delegate event or its timeout. It is cleared
     * together with connectionOptionCallback.
     */
    private boolean isConnectionOptioning = false;
    /**
     * Called with true when the service connects and with false when it disconnects.
     */
    private OkCallback serverStateChangeListener;

    @Nullable
    private BluetoothLEService mService;
    @Nullable
    private BiBiBinder mBinder;

    private OnInputListener mOnInputListener;
    private OnBbbConnectStateChangeListener mOnConnectStateChangeListener;
    @Nullable
    private RobotScanCallback scanCallback;

    public BbbPenManager(Context context) {
        mContext = context;
    }

    /**
     * False after deInit and also after the service disconnects, even though isInit stays true in
     * that case.
     */
    public boolean isInit() {
        return isInit && isBound;
    }

    /**
     * 初始化
     */
    public void init(@Nullable OkCallback callback) {
        MyLogger.d(TAG, "init");
        // Once bound, the callback is answered at once and never queued.
        if (isInit()) {
            if (callback != null) callback.onOk(true);
            return;
        }
        if (callback != null) initCallbacks.add(callback);
        // After a service disconnect or a dead binding, isInit is still true, so this branch binds
        // again. When a bind is already in flight, no new bind starts and the queued callback is
        // answered by that bind. Trace: the first call goes to the else branch, sets isInit and
        // binds; a second call during the bind only queues its callback.
        if (isInit && !isBinding) {
            bindService();
        } else {
            isInit = true;
            if (!isBinding) bindService();
        }
    }

    /**
     * 反初始化
     */
    public void deInit() {
        if (!isInit) return;
        isInit = false;
        // If a bind is still in flight, nothing is unbound here; onServiceConnected sees isInit
        // false and releases the binding then.
        if (isBound) {
            mContext.unbindService(this);
            isBound = false;
        }
    }

    public void startScan() {
        // isScanning changes only in startScan and stopScan, so it tracks these calls rather than
        // any state reported by the SDK.
        if (isScanning) return;
        isScanning = true;
        MyLogger.d(TAG, "startScan");
        BiBiCommand.startScanWithQueue(mContext);
    }

    public void stopScan() {
        if (!isScanning) return;
        isScanning = false;
        MyLogger.d(TAG, "stopScan");
        BiBiCommand.stopscan(mContext);
    }

    public void connectDevice(String mac, ResultCallback resultCallback) {
        // A pending operation is checked before readiness, so a caller sees "连接或断开中" even when the
        // service has since dropped.
        if (isConnectionOptioning) {
            resultCallback.onResult(false, "连接或断开中");
            return;
        }
        if (!isInit()) {
            resultCallback.onResult(false, "未初始化");
            return;
        }
        // Scanning is stopped before the connect command is sent.
        if (isScanning) stopScan();
        MyLogger.d(TAG, "connectDevice");
        // The callback is stored before the command so that a fast delegate event can find it.
        connectionOptionCallback = resultCallback;
        isConnectionOptioning = true;
        BiBiCommand.connect(mContext, mac);
        // didConnect, didConnectFail or didDisconnect removes this message; if none of them
        // arrives within 3000 ms, the handler reports "连接超时".
        timerHandler.sendMessageDelayed(timerHandler.obtainMessage(MSG_CONNECT_TIMEOUT), 3000);
    }

    public void disconnectDevice(ResultCallback resultCallback) {
        if (isConnectionOptioning) {
            resultCallback.onResult(false, "连接或断开中");
            return;
        }
        if (!isInit()) {
            resultCallback.onResult(false, "未初始化");
            return;
        }
        connectionOptionCallback = resultCallback;
        isConnectionOptioning = true;
        BiBiCommand.disconnect(mContext);
        // Only didDisconnect removes this timeout.
        timerHandler.sendMessageDelayed(timerHandler.obtainMessage(MSG_DISCONNECT_TIMEOUT), 3000);
    }

    public void setOnInputListener(@Nullable OnInputListener onInputListener) {
        mOnInputListener = onInputListener;
    }

    public void setServerStateChangeListener(@Nullable OkCallback serverStateChangeListener) {
        this.serverStateChangeListener = serverStateChangeListener;
    }

    public void setOnConnectStateChangeListener(OnBbbConnectStateChangeListener mOnConnectStateChangeListener) {
        this.mOnConnectStateChangeListener = mOnConnectStateChangeListener;
    }

    /**
     * Receives each pen the scan finds, as an entity with no Robot device type.
     */
    public void setScanCallback(@Nullable RobotScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    private void bindService() {
        MyLogger.d(TAG, "bindService");
        isBinding = true;
        Intent intent = new Intent(mContext, BluetoothLEService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the outcome arrives through
        // this object's ServiceConnection methods.
        mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * com.bbb.bpen.service.BluetoothLEService
     *
     * @param name    com.bbb.bpen.service.BluetoothLEService
     * @param service com.bbb.bpen.binder.BiBiBinder
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        MyLogger.d(TAG, "onServiceConnected");
        isBinding = false;
        // deInit ran while the bind was pending, so the binding is released instead of kept.
        if (!isInit) {
            mContext.unbindService(this);
            return;
        }
        // The cast requires the service to return its BiBiBinder from onBind.
        mBinder = (BiBiBinder) service;
        mService = mBinder.getService();
        // Registering this object as the delegate routes every did/notify event below to this
        // class.
        mService.setblueDelegate(this);
        isBound = true;
        for (OkCallback initCallback : initCallbacks) {
            initCallback.onOk(true);
        }
        initCallbacks.clear();
        if (serverStateChangeListener != null) {
            serverStateChangeListener.onOk(true);
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        MyLogger.d(TAG, "onServiceDisconnected");
        // isInit is kept, so the next init() call rebinds.
        isBinding = false;
        isBound = false;
        mBinder = null;
        mService = null;
        if (serverStateChangeListener != null) {
            serverStateChangeListener.onOk(false);
        }
    }

    @Override
    public void onBindingDied(ComponentName name) {
        MyLogger.d(TAG, "onBindingDied " + name);
        isBinding = false;
        // isInit stays true, so a later init() will try to bind again.
        for (OkCallback initCallback : initCallbacks) {
            initCallback.onOk(false);
        }
        initCallbacks.clear();
    }

    @Override
    public void onNullBinding(ComponentName name) {
        MyLogger.d(TAG, "onNullBinding " + name);
        isBinding = false;
        for (OkCallback initCallback : initCallbacks) {
            initCallback.onOk(false);
        }
        initCallbacks.clear();
    }


    @Override
    public void didDiscoverWithPen(Pen device, int mRSSI) {
        MyLogger.d(TAG, "didDiscoverWithPen: " + device.getName() + " " + device.getAddress() + " " + mRSSI);
        // Discovered pens are dropped when no scan callback is set.
        if (scanCallback != null) {
            scanCallback.onScanDevice(new DeviceEntity(device.getName(), device.getAddress(), null, mRSSI));
        }
    }

    @Override
    public void didConnectFail(BluetoothGatt device, int status, int newState) {
        MyLogger.d(TAG, "didConnectFail: " + status + " " + newState);
        timerHandler.removeMessages(MSG_CONNECT_TIMEOUT);
        // The pending callback is answered only if one exists; a failure without a pending request
        // still reaches the listener.
        if (connectionOptionCallback != null) {
            isConnectionOptioning = false;
            connectionOptionCallback.onResult(false, "连接失败");
            connectionOptionCallback = null;
        }
        if (mOnConnectStateChangeListener != null) {
            // The listener receives the status code as errorCode and the pen's address as msg.
            mOnConnectStateChangeListener.onConnectFailed(status, device.getDevice().getAddress());
        }
    }

    @Override
    public void didConnect(Pen device, int status, int newState) {
        MyLogger.d(TAG, "didConnect: " + device.getName() + " " + device.getAddress() + " " + status + " " + newState);
        timerHandler.removeMessages(MSG_CONNECT_TIMEOUT);
        if (connectionOptionCallback != null) {
            isConnectionOptioning = false;
            connectionOptionCallback.onResult(true, "连接成功");
            connectionOptionCallback = null;
        }
        if (mOnConnectStateChangeListener != null) {
            mOnConnectStateChangeListener.onConnected(device);
        }
    }

    @Override
    public void didDisconnect(Pen device, int status, int stateCode) {
        MyLogger.d(TAG, "didDisconnect: " + device.getName() + " " + device.getAddress() + " " + status + " " + stateCode);
        // This must be read before the timeouts are removed. A pending connect timeout means the
        // link dropped during a connect attempt, which is reported as "连接失败"; otherwise the result
        // is treated as a successful disconnect.
        boolean connecting = timerHandler.hasMessages(MSG_CONNECT_TIMEOUT);
        timerHandler.removeMessages(MSG_CONNECT_TIMEOUT);
        timerHandler.removeMessages(MSG_DISCONNECT_TIMEOUT);
        if (connectionOptionCallback != null) {
            isConnectionOptioning = false;
            connectionOptionCallback.onResult(!connecting, connecting ? "连接失败" : "断开成功");
            connectionOptionCallback = null;
        }
        if (mOnConnectStateChangeListener != null) {
            mOnConnectStateChangeListener.onDisconnected();
        }
    }

    @Override
    public void notifyBattery(int battery) {
        MyLogger.d(TAG, "notifyBattery: " + battery);
    }

    /**
     * The previous smoothed width. A value of 0 means the next point starts a new stroke; it is
     * reset whenever a stroke-end point is removed.
     */
    private float lastLineWidth = 0;
    /**
     * Factor applied to the smoothed width before it is sent as pressure.
     */
    private final float penWidth = 0.5f;
    /**
     * Largest change allowed between the widths of two consecutive points.
     */
    private final float maxPointDisWidth = 0.15f;
    /**
     * Last point sent as down and its width, so a batch holding only a stroke end can still lift
     * the pen.
     */
    @Nullable
    private PointData lastInputPoint;
    private float lastInputWidth = 0;

    @Override
    public void notifyRealTimePointData(List<PointData> list) {
        boolean isDown = true;
        // Walks backward and removes only the trailing stroke-end points from the passed list;
        // stroke ends earlier in the batch stay in. isDown becomes false if at least one point is
        // removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            PointData data = list.get(i);
            if (data.isStroke_end()) {
                list.remove(i);
                isDown = false;
                lastLineWidth = 0;
            } else {
                break;
            }
        }
        if (mOnInputListener != null) {
            int size = list.size();
            int last = size - 1;
            // If the batch held nothing but stroke ends, the last down point is sent again as up
            // so the listener still sees the pen lift.
            if (size == 0 && !isDown && lastInputPoint != null) {
                inputPoint(lastInputPoint, false, lastInputWidth);
            }
            for (int i = 0; i < size; i++) {
                PointData point = list.get(i);
                MyLogger.d(TAG, "notifyRealTimePointData: " + point.get_x() + " " + point.get_y() + " " + point.isStroke_start() + " " + point.isStroke_end() + " " + point.getlinewidth());

                // Every point except the last is down, and the last is down unless the batch ended
                // with a stroke end. For example, [p1, p2, end] sends p1 as down and p2 as up,
                // each with its smoothed width times 0.5.
                inputPoint(point, last != i || isDown, getLineWidth(point.getlinewidth()) * penWidth);
            }
        }
    }

    private float getLineWidth(float lineWidth) {
        // The first point of a stroke is taken as it is. A raw width of 0 leaves lastLineWidth at
        // 0, so the next point is treated as a first point as well.
        if (lastLineWidth == 0) {
            lastLineWidth = lineWidth;
            return lineWidth;
        }
        float sub = lineWidth - lastLineWidth;
        // The sign is used only when the difference exceeds the limit, so the 0/0 case of equal
        // widths never reaches it.
        float signum = sub / Math.abs(sub);
        // Clamps each step to ±0.15. For example, a last width of 1.0 and a raw width of 1.5 give
        // 1.15; a raw width of 1.1 passes unchanged.
        if (Math.abs(sub) > maxPointDisWidth) {
            lineWidth = lastLineWidth + signum * maxPointDisWidth;
        }
        lastLineWidth = lineWidth;
        return lineWidth;
    }

    private void inputPoint(PointData point, boolean isDown, float lineWidth) {
        // An up point clears the stored point, so a later batch of only stroke ends sends nothing.
        lastInputPoint = isDown ? point : null;
        lastInputWidth = lineWidth;
        Paper paper = new Paper(point.getPaper_type());
        float mmWidth = paper.getWidth();
        float mmHeight = paper.getHeight();
        float x = point.get_x();
        float y = point.get_y();
        // Portrait pages are turned to landscape: the new x is the old y, the new y is width minus
        // the old x, and the two sizes swap. For example, on a 100×200 page, point (10, 50)
        // becomes (50, 90) on a 200×100 page.
        if (paper.getWidth() < paper.getHeight()) {
            float temp = y;
            y = mmWidth - x;
            x = temp;
            temp = mmWidth;
            mmWidth = mmHeight;
            mmHeight = temp;
        }
        if (mOnInputListener != null) {
            // The smoothed width is passed in the pressure slot, and tilt is always 0.
            mOnInputListener.onMove(x, y, isDown, mmWidth, mmHeight, lineWidth, 0);
        }
    }

    @Override
    public void notifyBatchPointData(List<PointData> list) {
        // This event and every delegate event below are only logged; batch, offline and sync point
        // data never reach the input listener.
        MyLogger.d(TAG, "notifyBatchPointData: " + list.size());
    }

    @Override
    public void notifyFirmwareWithNewVersion(String s) {
        MyLogger.d(TAG, "notifyFirmwareWithNewVersion: " + s);
    }

    @Override
    public void unsynchronizedDataWithPercentage(float v) {
        MyLogger.d(TAG, "unsynchronizedDataWithPercentage: " + v);
    }

    @Override
    public void notifyDataSynchronizationMode(int i) {
        MyLogger.d(TAG, "notifyDataSynchronizationMode: " + i);
    }

    @Override
    public void notifyContinueToUseSuccess() {
        MyLogger.d(TAG, "notifyContinueToUseSuccess: ");
    }

    @Override
    public void notifyContinueToUseFail() {
        MyLogger.d(TAG, "notifyContinueToUseFail: ");
    }

    @Override
    public void notifyModel(String s) {
        MyLogger.d(TAG, "notifyModel: " + s);
    }

    @Override
    public void notifySyncComplete() {
        MyLogger.d(TAG, "notifySyncComplete: ");
    }

    @Override
    public void notifyBoundMobile(String s) {
        MyLogger.d(TAG, "notifyBoundMobile: " + s);
    }

    @Override
    public void accelerometerDataSendFromPenOnXYZ(float x, float y, float z, int quadrant) {
        MyLogger.d(TAG, "accelerometerDataSendFromPenOnXYZ: " + x + " " + y + " " + z + " " + quadrant);
    }

    @Override
    public void notifyWrittingBatchPointData(List<PointData> list) {
        MyLogger.d(TAG, "notifyWrittingBatchPointData: " + list.size());
    }

    @Override
    public void notifyOfflineBatchPointData(List<PointData> list, int i) {
        MyLogger.d(TAG, "notifyOfflineBatchPointData: " + list.size() + " " + i);
    }

    @Override
    public void notifyCameraState() {
        MyLogger.d(TAG, "notifyCameraState: ");
    }

    @Override
    public void notifyChargeState(int i) {
        MyLogger.d(TAG, "notifyChargeState: " + i);
    }


    /**
     * Uses the Looper of the thread that builds the manager, so construction must happen on a
     * thread with a Looper, such as the main thread.
     */
    private final Handler timerHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // A timeout reports only if the operation is still pending; a delegate event that
                // already answered it has nulled the callback.
                case MSG_CONNECT_TIMEOUT:
                    if (connectionOptionCallback != null) {
                        isConnectionOptioning = false;
                        connectionOptionCallback.onResult(false, "连接超时");
                        connectionOptionCallback = null;
                    }
                    break;
                case MSG_DISCONNECT_TIMEOUT:
                    if (connectionOptionCallback != null) {
                        isConnectionOptioning = false;
                        connectionOptionCallback.onResult(false, "断开超时");
                        connectionOptionCallback = null;
                    }
                    break;
            }
        }
    };
    /**
     * The `what` codes for the connect and disconnect timeouts.
     */
    private final int MSG_CONNECT_TIMEOUT = 1;
    private final int MSG_DISCONNECT_TIMEOUT = 2;
    /**
     * Callback of the single pending connect or disconnect; null when nothing is pending.
     */
    @Nullable
    private ResultCallback connectionOptionCallback;
}

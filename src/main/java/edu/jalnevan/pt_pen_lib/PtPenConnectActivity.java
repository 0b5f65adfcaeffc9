/*
 * A screen that lists the pens found by the shared PtPenManager scan, shows which pen is connected
 * in a banner, and connects, disconnects or switches pens when a row is tapped. onCreate registers
 * two result launchers, then runs findView, initVal, initView and initListener, and finally
 * checkPermission, which moves through enabling Bluetooth and granting permissions before it
 * starts the scan. Scan and connect callbacks may arrive off the main thread, so they repost to
 * the main-looper handler before touching views. entityHashMap, lastConnected, lastConnectedName
 * and connectionOptioning are shared by the callbacks and switchDevice. Type-1 pens go through the
 * IRemoteRobotService binder; type-2 pens go through BbbPenManager with completion callbacks.
 */
package edu.jalnevan.pt_pen_lib;

import android.Manifest;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renrador.model.entity.DeviceEntity;
import cn.renrador.pen.IRemoteRobotService;
import cn.renrador.pen.model.RobotDevice;

import edu.jalnevan.pt_pen_lib.adapter.DeviceInfo;
import edu.jalnevan.pt_pen_lib.adapter.DeviceListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class PtPenConnectActivity extends AppCompatActivity {

    // 连接状态
    private static final int STATE_DISCONNECTED = 1;
    /**
     * The state values are set on DeviceInfo rows for the list and passed to setConnectState,
     * which turns each into banner text; they are only compared for equality.
     */
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECT_FAILED = 4;
    private static final int STATE_CONNECTED = 8;
    private static final int STATE_DISCONNECTING = 16;
    private static final int STATE_DISCONNECT_FAILED = 32;

    // 设备类型
    private static final int DEVICE_TYPE_ROBOT = 1;
    /**
     * These are compared with DeviceInfo.getDeviceType() in switchDevice: 1 uses the robot
     * service, 2 uses BbbPenManager, and any other value shows an unknown-device toast.
     */
    private static final int DEVICE_TYPE_BBB = 2;

    private final String TAG = "PtPenConnectActivity";

    private ImageView ivBack, ivRefresh;
    private TextView tvConnectedDevice, tvConnectedLabel;
    private RecyclerView rvList;
    private FrameLayout flConnectedDevice;

    private PtPenManager ptPenManager;
    private DeviceListAdapter adapter;
    private RotateAnimation rotateAnimation;
    private OnConnectStateChangeListener connectStateChangeListener;
    private OnScanStateChangeListener scanStateChangeListener;

    /**
     * The handler is bound to the main looper, so work posted from binder, timer or callback
     * threads runs where views and the adapter may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps each address to its latest DeviceEntity; a repeated address replaces the older entry.
     * It is seeded from the manager's scan list in initVal and is read by the connect callbacks
     * and switchDevice to rebuild rows.
     */
    private final HashMap<String, DeviceEntity> entityHashMap = new HashMap<>();

    /**
     * lastConnected is the address of the pen taken as connected, or null when there is none;
     * lastConnectedName is the "name_address" text for the banner. Both are set and cleared
     * together, and the switch timer in switchDevice polls lastConnected for null.
     */
    private String lastConnected = null, lastConnectedName = null;
    /**
     * Stays true while a connect or disconnect is outstanding, so switchDevice ignores further
     * taps; each completion or failure path sets it back to false.
     */
    private boolean connectionOptioning = false;

    private ActivityResultLauncher<String[]> permissionsLauncher;
    private ActivityResultLauncher<Void> bluetoothLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pt_pen_connect);

        // An early return here leaves ptPenManager null and no listeners attached, which the null
        // check in onDestroy relies on.
        if (!PtPenManager.getInstance().isInit()) {
            Toast.makeText(this, "手写板管理器未初始化成功!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // 注册 manifest 权限申请
        permissionsLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    // A denial ends here instead of asking again at once; reopening the screen
                    // asks anew.
                    if (!result.containsValue(false)) checkPermission();
                });
        // 注册蓝牙开启请求
        bluetoothLauncher = registerForActivityResult(new ActivityResultContract<Void, Void>() {
            // Launching with null starts the system prompt that asks the user to turn Bluetooth
            // on.
            @NonNull
            @Override
            public Intent createIntent(@NonNull Context context, Void input) {
                return new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            }

            @Override
            public Void parseResult(int resultCode, @Nullable Intent intent) {
                // The result code is ignored; isEnabled is read again instead.
                return null;
            }
        }, result -> {
            // Declining leaves Bluetooth off and ends here, so the request is not shown again
            // at once.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) checkPermission();
        });

        // The order matters: initVal needs rvList from findView, initView needs the
        // rotateAnimation built in initVal, initListener needs the listeners built in initVal, and
        // the scan is started last because its callbacks use the adapter.
        findView();

        initVal();

        initView();

        initListener();

        checkPermission();
    }

    private void findView() {
        ivBack = findViewById(R.id.iv_back);
        tvConnectedDevice = findViewById(R.id.tv_connected_device);
        ivRefresh = findViewById(R.id.iv_refresh);
        rvList = findViewById(R.id.rv_list);
        flConnectedDevice = findViewById(R.id.fl_connected_device);
        tvConnectedLabel = findViewById(R.id.tv_connected_label);
    }

    private void initVal() {
        ptPenManager = PtPenManager.getInstance();

        rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The anonymous subclass sends every row tap to switchDevice.
        adapter = new DeviceListAdapter() {
            @Override
            protected void onItemClick(DeviceInfo info) {
                switchDevice(info);
            }
        };
        rvList.setAdapter(adapter);

        // onStart and onStop only re-read isScanning to start or stop the refresh icon spinner.
        scanStateChangeListener = new SimpleOnScanStateChangeListener() {
            @Override
            public void onStart() {
                refreshScanState();
            }

            @Override
            public void onNewDevice(DeviceEntity entity) {
                // When it is called off the main thread, the method reposts itself with the same
                // entity, so the body below only runs on the main thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    handler.post(() -> onNewDevice(entity));
                    return;
                }
                entityHashMap.put(entity.getAddress(), entity);
                DeviceInfo info = DeviceInfo.fromDeviceEntity(entity);
                // If the manager reports this address as connected, the row is marked connected
                // and the banner takes its name before the row is added.
                String connectedDevice = ptPenManager.getConnectedDeviceAddress();
                if (Objects.equals(connectedDevice, info.getAddress())) {
                    info.setState(STATE_CONNECTED);
                    lastConnected = info.getAddress();
                    lastConnectedName = info.getName() + "_" + info.getAddress();
                    refreshConnectedDevice();
                }
                adapter.addOne(info);
                // Automatic reconnect happens only when nothing is connected and the manager
                // recognises the address as the last connected pen; it goes through switchDevice
                // so the connectionOptioning guard applies.
                if (connectedDevice == null && ptPenManager.isLastConnectedDevice(entity.getAddress())) {
                    switchDevice(info);
                }
            }

            @Override
            public void onInfoChanged(DeviceEntity device) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    handler.post(() -> onInfoChanged(device));
                    return;
                }
                entityHashMap.put(device.getAddress(), device);
                adapter.updateOne(DeviceInfo.fromDeviceEntity(device));
            }

            @Override
            public void onFailed() {
                // The toast is always posted because this callback may come from any thread.
                handler.post(() -> Toast.makeText(PtPenConnectActivity.this, R.string.scan_failed, Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onStop() {
                refreshScanState();
            }
        };

        connectStateChangeListener = new SimpleOnConnectStateChangeListener() {

            @Override
            public void onConnected(RobotDevice device) {
                String address = device.getAddress();
                // A connected pen is expected to have been seen by the scan already; an unknown
                // address fails with AssertionError.
                DeviceEntity entity = entityHashMap.get(address);
                if (entity == null) throw new AssertionError();
                DeviceInfo info = DeviceInfo.fromDeviceEntity(entity);
                info.setState(STATE_CONNECTED);
                // setConnectState reposts itself when off the main thread, but the fields below
                // are written on the calling thread, and the adapter update is posted.
                setConnectState(STATE_CONNECTED);
                lastConnected = info.getAddress();
                lastConnectedName = info.getName() + "_" + info.getAddress();
                connectionOptioning = false;
                refreshConnectedDevice();
                handler.post(() -> adapter.updateOne(info));
            }

            @Override
            public void onConnectFailed(int errorCode, @Nullable String address) {
                try {
                    // RemoteException is used as a local jump to the toast when the address is
                    // null or unknown.
                    if (address == null) throw new RemoteException();
                    DeviceEntity entity = entityHashMap.get(address);
                    if (entity == null) throw new RemoteException();
                    DeviceInfo info = DeviceInfo.fromDeviceEntity(entity);
                    info.setState(STATE_CONNECT_FAILED);
                    handler.post(() -> adapter.updateOne(info));
                } catch (RemoteException e) {
                    handler.post(() -> Toast.makeText(PtPenConnectActivity.this, "服务错误!请稍后再试.", Toast.LENGTH_SHORT).show());
                }
                // Both branches end by clearing the guard and asking for the failure banner, which
                // shows only while lastConnectedName is null.
                connectionOptioning = false;
                setConnectState(STATE_CONNECT_FAILED);
            }

            @Override
            public void onDisconnected() {
                super.onDisconnected();
                // The pen's row goes back to disconnected (a fresh DeviceInfo's state).
                DeviceEntity entity = lastConnected == null ? null : entityHashMap.get(lastConnected);
                if (entity != null) {
                    DeviceInfo info = DeviceInfo.fromDeviceEntity(entity);
                    handler.post(() -> adapter.updateOne(info));
                }
                // Clearing lastConnected here is what the polling timer in switchDevice waits for
                // before it connects the next pen.
                lastConnected = lastConnectedName = null;
                connectionOptioning = false;
                setConnectState(STATE_DISCONNECTED);
                refreshConnectedDevice();
            }
        };

        // Seeding from the manager's current scan list means devices found before this screen
        // opened are shown at once. A null lastConnected simply matches no row.
        List<DeviceInfo> dataList = new ArrayList<>();
        lastConnected = ptPenManager.getConnectedDeviceAddress();
        List<DeviceEntity> scanList = ptPenManager.getScanList();
        for (DeviceEntity entity : scanList) {
            entityHashMap.put(entity.getAddress(), entity);

            DeviceInfo info = DeviceInfo.fromDeviceEntity(entity);
            if (info.getAddress().equals(lastConnected)) {
                info.setState(STATE_CONNECTED);
                lastConnectedName = info.getName() + "_" + info.getAddress();
            }
            dataList.add(info);
        }
        adapter.setData(dataList);

        // The refresh icon turns one full circle per 1000 ms around its own centre, repeating with
        // a linear interpolator until refreshScanState clears it.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(this, android.R.anim.linear_interpolator);
    }

    private void initView() {
        // Removing the item animator drops RecyclerView's default change animations when rows are
        // replaced through updateOne.
        rvList.setItemAnimator(null);
        refreshScanState();
        refreshConnectedDevice();
    }

    private void initListener() {
        // onDestroy undoes both registrations.
        ptPenManager.setScanStateChangeListener(scanStateChangeListener);
        ptPenManager.addConnectStateChangeListener(connectStateChangeListener);

        ivRefresh.setOnClickListener(v -> switchScanState());

        // sendKeyDownUpSync waits for the key to be handled, so it runs on a new thread; if it
        // throws, the activity is finished directly.
        ivBack.setOnClickListener(v -> new Thread(() -> {
            try {
                new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
            } catch (Exception e) {
                finish();
            }
        }).start());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // ptPenManager is null when onCreate returned early, and nothing was registered then.
        if (ptPenManager == null) return;
        // The scan is stopped and both listeners detached, so the manager no longer calls into
        // this destroyed activity.
        ptPenManager.stopScan();
        ptPenManager.removeConnectStateChangeListener(connectStateChangeListener);
        ptPenManager.setScanStateChangeListener(null);
    }

    /**
     * The three checks run in order: no adapter finishes the screen; Bluetooth off launches the
     * enable request; a missing BLUETOOTH_ADMIN or ACCESS_COARSE_LOCATION requests both
     * permissions. Each launcher callback calls this method again, so the scan starts only on a
     * pass where every check holds.
     */
    private void checkPermission() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "对不起,您的设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            finish();
            return;
        } else if (!mBluetoothAdapter.isEnabled()) {
            bluetoothLauncher.launch(null);
            return;
        }

        int state = checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN);
        if (state != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsLauncher.launch(new String[]{Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION});
            return;
        }

        ptPenManager.startScan();
    }

    /**
     * The spinner follows isScanning as read now, not the event that triggered the call.
     */
    @AnyThread
    private void refreshScanState() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::refreshScanState);
            return;
        }
        if (ptPenManager.isScanning()) {
            ivRefresh.startAnimation(rotateAnimation);
        } else {
            ivRefresh.clearAnimation();
        }
    }

    @AnyThread
    private void refreshConnectedDevice() {
        refreshConnectedDevice(null);
    }

    /**
     * The banner has three outcomes. A connected name wins, then msg, and otherwise the banner is
     * hidden. For example, while pen A is being disconnected during a switch, STATE_DISCONNECTING
     * passes "disconnecting", but lastConnectedName still holds A's name, so A's name stays shown.
     */
    @AnyThread
    private void refreshConnectedDevice(@Nullable String msg) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> refreshConnectedDevice(msg));
            return;
        }
        if (lastConnectedName != null) {
            flConnectedDevice.setVisibility(View.VISIBLE);
            tvConnectedLabel.setText(R.string.scan_connected_device);
            tvConnectedDevice.setText(lastConnectedName);
        } else if (msg != null) {
            flConnectedDevice.setVisibility(View.VISIBLE);
            tvConnectedLabel.setText(msg);
            tvConnectedDevice.setText(null);
        } else {
            flConnectedDevice.setVisibility(View.GONE);
        }
    }

    /**
     * This only chooses banner text; row states are set separately through DeviceInfo.setState. A
     * value not listed matches no case and changes nothing.
     */
    @AnyThread
    private void setConnectState(int connectState) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> setConnectState(connectState));
            return;
        }
        switch (connectState) {
            case STATE_DISCONNECTED:
            case STATE_CONNECTED:
                refreshConnectedDevice();
                break;
            case STATE_CONNECT_FAILED:
                refreshConnectedDevice(getString(R.string.connect_failed));
                break;
            case STATE_CONNECTING:
                refreshConnectedDevice(getString(R.string.connecting));
                break;
            case STATE_DISCONNECTING:
                refreshConnectedDevice(getString(R.string.disconnecting));
                break;
            case STATE_DISCONNECT_FAILED:
                refreshConnectedDevice(getString(R.string.disconnect_failed));
                break;
        }
    }

    private void switchScanState() {
        if (ptPenManager.isScanning()) {
            ptPenManager.stopScan();
        } else {
            ptPenManager.startScan();
        }
    }

    /**
     * There are three cases: tapping the connected pen disconnects it; tapping another pen while
     * one is connected disconnects the old pen and then waits; with no pen connected, the tapped
     * pen is connected by its type. The scan is stopped before each connect or disconnect request.
     */
    private void switchDevice(final DeviceInfo info) {
        if (connectionOptioning) return;
        connectionOptioning = true;

        if (lastConnected != null) {
            if (lastConnected.equals(info.getAddress())) {
                // The type is read from the stored entity, but the tapped row's info is the one
                // updated.
                DeviceEntity entity = entityHashMap.get(lastConnected);
                if (entity == null) throw new AssertionError();
                DeviceInfo i = DeviceInfo.fromDeviceEntity(entity);
                switch (i.getDeviceType()) {
                    case DEVICE_TYPE_ROBOT:
                        ptPenManager.stopScan();
                        disconnectRobotDevice(info);
                        break;
                    case DEVICE_TYPE_BBB:
                        ptPenManager.stopScan();
                        disconnectBbbDevice(info);
                        break;
                    default:
                        Toast.makeText(this, "未知设备", Toast.LENGTH_SHORT).show();
                        break;
                }
            } else {
                // If the old pen's entity is not in the map, no disconnect is sent, yet the timer
                // below still waits for lastConnected to clear.
                DeviceEntity entity = entityHashMap.get(lastConnected);
                if (entity != null) {
                    DeviceInfo i = DeviceInfo.fromDeviceEntity(entity);
                    switch (i.getDeviceType()) {
                        case DEVICE_TYPE_ROBOT:
                            ptPenManager.stopScan();
                            disconnectRobotDevice(i);
                            break;
                        case DEVICE_TYPE_BBB:
                            ptPenManager.stopScan();
                            disconnectBbbDevice(i);
                            break;
                    }
                }
                // 每秒检查一次旧设备是否已断开, 断开后再连接新设备
                Timer timer = new Timer();
                // The first check runs after 1000 ms, then one runs every 1000 ms. Once
                // lastConnected is null, the timer stops and the tap is replayed on the main
                // thread; onDisconnected or a successful BBB disconnect has already cleared the
                // guard, so the replay gets through.
                timer.schedule(new TimerTask() {
                    private int count = 0;

                    @Override
                    public void run() {
                        if (lastConnected == null) {
                            timer.cancel();
                            handler.post(() -> switchDevice(info));
                            return;
                        }
                        // The count goes 0 through 5 without giving up, so the seventh tick, about
                        // 7 s after the tap, cancels the timer, clears the guard and reports the
                        // failure.
                        if (count++ > 5) {
                            timer.cancel();
                            connectionOptioning = false;
                            handler.post(() -> Toast.makeText(PtPenConnectActivity.this, "切换设备失败", Toast.LENGTH_SHORT).show());
                        }
                    }
                }, 1000, 1000);
            }
        } else {
            // No pen is tracked as connected, so the tapped pen is connected according to its
            // type.
            switch (info.getDeviceType()) {
                case DEVICE_TYPE_ROBOT:
                    ptPenManager.stopScan();
                    connectRobotDevice(info);
                    break;
                case DEVICE_TYPE_BBB:
                    ptPenManager.stopScan();
                    connectBbbDevice(info);
                    break;
                default:
                    Toast.makeText(this, "未知设备", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    private void connectRobotDevice(DeviceInfo info) {
        // The service's binder may be null; that path marks the connect as failed without making a
        // remote call.
        IRemoteRobotService iRemoteRobotService = ptPenManager.getRobotServiceBinder();
        try {
            if (iRemoteRobotService != null) {
                RobotDevice device = iRemoteRobotService.getConnectedDevice();
                // Any non-null connected device from the service makes this row show as connected
                // without a new connect request; the address is not compared.
                if (device != null) {
                    info.setState(STATE_CONNECTED);
                    setConnectState(STATE_CONNECTED);
                    adapter.updateOne(info);
                    connectionOptioning = false;
                    return;
                }
                // After this request the guard stays set; onConnected or onConnectFailed on the
                // connect listener clears it later.
                iRemoteRobotService.connectDeviceEntity(entityHashMap.get(info.getAddress()));
                info.setState(STATE_CONNECTING);
                setConnectState(STATE_CONNECTING);
            } else {
                info.setState(STATE_CONNECT_FAILED);
                setConnectState(STATE_CONNECT_FAILED);
                connectionOptioning = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            info.setState(STATE_CONNECT_FAILED);
            setConnectState(STATE_CONNECT_FAILED);
            connectionOptioning = false;
            Toast.makeText(this, R.string.connect_failed, Toast.LENGTH_SHORT).show();
        }
        // This runs on every path except the early return, which has already updated the row.
        adapter.updateOne(info);
    }

    private void disconnectRobotDevice(DeviceInfo info) {
        IRemoteRobotService iRemoteRobotService = ptPenManager.getRobotServiceBinder();
        try {
            if (iRemoteRobotService != null) {
                // A disconnect is sent only when the service's connected device has this row's
                // address; no device marks the row disconnected at once, and another address
                // counts as a failure.
                RobotDevice device = iRemoteRobotService.getConnectedDevice();
                if (device == null) {
                    info.setState(STATE_DISCONNECTED);
                    setConnectState(STATE_DISCONNECTED);
                    adapter.updateOne(info);
                    connectionOptioning = false;
                    return;
                }
                if (device.getAddress().equals(info.getAddress())) {
                    info.setState(STATE_DISCONNECTING);
                    setConnectState(STATE_DISCONNECTING);
                    adapter.updateOne(info);
                    // The guard stays set until onDisconnected on the connect listener clears it.
                    iRemoteRobotService.disconnectDevice();
                } else {
                    info.setState(STATE_DISCONNECT_FAILED);
                    setConnectState(STATE_DISCONNECT_FAILED);
                    connectionOptioning = false;
                }
            } else {
                info.setState(STATE_DISCONNECT_FAILED);
                setConnectState(STATE_DISCONNECT_FAILED);
                connectionOptioning = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            info.setState(STATE_DISCONNECT_FAILED);
            setConnectState(STATE_DISCONNECT_FAILED);
            connectionOptioning = false;
            Toast.makeText(this, R.string.disconnect_failed, Toast.LENGTH_SHORT).show();
        }
        adapter.updateOne(info);
    }

    private void connectBbbDevice(DeviceInfo info) {
        BbbPenManager bbbPenManager = ptPenManager.getBbbPenManager();
        info.setState(STATE_CONNECTING);
        setConnectState(STATE_CONNECTING);
        // The callback may run off the main thread, so its adapter updates are posted; msg is not
        // used. On success the address is also stored with the manager, which onNewDevice later
        // checks for automatic reconnect.
        bbbPenManager.connectDevice(info.getAddress(), (success, msg) -> {
            connectionOptioning = false;
            if (success) {
                info.setState(STATE_CONNECTED);
                setConnectState(STATE_CONNECTED);
                lastConnected = info.getAddress();
                lastConnectedName = info.getName() + "_" + info.getAddress();
                refreshConnectedDevice();
                ptPenManager.setLastConnectedDevice(info.getAddress());
                handler.post(() -> adapter.updateOne(info));
            } else {
                info.setState(STATE_CONNECT_FAILED);
                setConnectState(STATE_CONNECT_FAILED);
                handler.post(() -> adapter.updateOne(info));
            }
        });
        // This update shows the connecting state at once, before the callback reports the result.
        adapter.updateOne(info);
    }

    private void disconnectBbbDevice(DeviceInfo info) {
        BbbPenManager bbbPenManager = ptPenManager.getBbbPenManager();
        info.setState(STATE_DISCONNECTING);
        setConnectState(STATE_DISCONNECTING);
        // Success clears lastConnected and lastConnectedName, which releases a pending switch
        // timer; failure leaves them set and only marks the row.
        bbbPenManager.disconnectDevice((success, msg) -> {
            connectionOptioning = false;
            if (success) {
                info.setState(STATE_DISCONNECTED);
                setConnectState(STATE_DISCONNECTED);
                lastConnected = lastConnectedName = null;
                refreshConnectedDevice();
                handler.post(() -> adapter.updateOne(info));
            } else {
                info.setState(STATE_DISCONNECT_FAILED);
                setConnectState(STATE_DISCONNECT_FAILED);
                handler.post(() -> adapter.updateOne(info));
            }
        });
        // This update shows the disconnecting state at once, before the callback reports the
        // result.
        adapter.updateOne(info);
    }
}

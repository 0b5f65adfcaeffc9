/*
 * Keeps long-lived connections to USB HID interfaces with protocol 0 (shortcut) or 1 (keyboard),
 * reading each on its own background thread and passing every report to a receiver for that
 * protocol. init stores the app context, gets UsbManager, registers attach/detach and permission
 * broadcast receivers, then scans for devices of each protocol whose auto-hold flag is on.
 * holdDevice first asks for permission when needed and calls itself again from the permission
 * callback; it then stores a HidDeviceConnection by device name, disconnecting any older one under
 * that name. Clearing an auto-hold flag, a detach, or destroy disconnects the matching
 * connections, which ends their read threads.
 */
package edu.jalnevan.student.manager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import edu.jalnevan.student.App;
import edu.jalnevan.student.manager.usb_keyboard.KeyboardDeviceReceiver;
import edu.jalnevan.student.manager.usb_keyboard.RequestPermissionCallback;
import edu.jalnevan.student.manager.usb_keyboard.ShortcutDeviceReceiver;
import edu.jalnevan.student.util.UsbUtil;
import edu.jalnevan.view_lib.util.MyLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 处理USB快捷键/键盘设备的管理类<br>
 * <p>
 * 层次上看更偏向于应用层, 因此放在 manager 包下
 */
public class UsbHidManager {
    //使用应用的包名+类名命名, 防止冲突
    private static final String ACTION_USB_PERMISSION = "edu.jalnevan.student.USB_PERMISSION";
    private static UsbHidManager instance;

    private BroadcastReceiver deviceReceiver; //设备 插拔 广播
    private BroadcastReceiver permissionReceiver; //设备 权限申请 广播

    private Context context; //当前的context

    private final String TAG = "UsbHidManager";
    /**
     * Keyed by device name, so a second request for the same device before the answer arrives
     * replaces the first callback, which is then never called.
     */
    private final HashMap<String, RequestPermissionCallback> callbackHashMap = new HashMap<>(); //请求 usb 权限的回调map
    /**
     * At most one connection per device name; every access synchronizes on this map because read
     * threads remove entries from onDisconnect.
     */
    private final HashMap<String, HidDeviceConnection> connections = new HashMap<>();

    private UsbManager um;

    private boolean autoHoldShortCut = false; //是否自动 直接连接快捷键
    private boolean autoHoldKeyBoard = false; //是否自动 直接连接键盘

    /**
     * Each permission request gets a new request code, so each request builds its own
     * PendingIntent for the shared action.
     */
    private int requestCount = 0; //请求计数，用来区分多个请求

    private UsbHidManager() {
        //private
    }

    public static UsbHidManager getInstance() {
        if (instance == null) {
            instance = new UsbHidManager();
        }
        return instance;
    }

    /**
     * A non-null context marks the manager as initialised, so repeated calls do nothing; flags set
     * before init are honoured here because checkDevices returns early without a context.
     */
    public void init() {
        if (context != null) {
            return;
        }
        context = App.getInstance().getApplicationContext();
        um = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        registerReceivers();
        if (autoHoldShortCut) {
            checkDevices(ShortCutProtocol);
        }
        if (autoHoldKeyBoard) {
            checkDevices(KeyboardProtocol);
        }
    }

    /**
     * Only receivers and context are dropped; open connections stay, and checkDevices does nothing
     * until init runs again.
     */
    public void deInit() {
        if (context == null) {
            return;
        }
        unRegisterReceivers();
        context = null;
    }


    /**
     * Both protocols are disconnected before deInit, then the singleton is cleared.
     */
    public static void destroy() {
        if (instance == null) return;
        instance.disConnectAll(ShortCutProtocol);
        instance.disConnectAll(KeyboardProtocol);
        instance.deInit();
        instance = null;
    }

    // ==================== 设备列表 start =====================
    public void setAutoHoldShortCut(boolean autoHoldShortCut) {
        this.autoHoldShortCut = autoHoldShortCut;
        if (autoHoldShortCut) {
            checkDevices(ShortCutProtocol);
        } else {
            disConnectAll(ShortCutProtocol);
        }
    }

    public void setAutoHoldKeyBoard(boolean autoHoldKeyBoard) {
        this.autoHoldKeyBoard = autoHoldKeyBoard;
        if (autoHoldKeyBoard){
            checkDevices(KeyboardProtocol);
        }else{
            disConnectAll(KeyboardProtocol);
        }
    }

    /**
     * 长持有一个 设备
     *
     * @param device       设备
     * @param usbInterface 设备的 HID 接口
     */
    public void holdDevice(UsbDevice device, UsbInterface usbInterface) {
        // Without permission the request is sent and the method returns; the callback calls
        // holdDevice again with the same arguments when granted and does nothing on refusal.
        if (!um.hasPermission(device)) { //没有连接权限
            Log.w(TAG, "holdDevice: 没有 " + device.getDeviceName() + " 的访问权限 请求中");
            requestPermission(device, ok -> {
                if (ok) {
                    holdDevice(device, usbInterface);//重新执行一次
                }
            });
            return;
        }
        //创建 连接
        HidDeviceConnection connection = new HidDeviceConnection(device, usbInterface) {

            @Override
            protected void onDisconnect() {
                //主动断开,不需要重连
                synchronized (connections) {
                    // The two-argument remove deletes the entry only if it still maps to this
                    // connection, so a replacement stored under the same name by a later
                    // holdDevice is kept.
                    connections.remove(device.getDeviceName(), this);
                }
            }

            @Override
            protected void onReceiverData(byte[] data) {
                // Runs on the connection's read thread; receivers are created on first data and
                // shared by all devices of the same protocol.
                switch (usbInterface.getInterfaceProtocol()) {
                    case ShortCutProtocol:
                        if (shortcutDeviceReceiver == null) {
                            shortcutDeviceReceiver = new ShortcutDeviceReceiver(context);
                        }
                        shortcutDeviceReceiver.onReceive(data);
                        break;
                    case KeyboardProtocol:
                        if (keyboardDeviceReceiver == null) {
                            keyboardDeviceReceiver = new KeyboardDeviceReceiver(context);
                        }
                        keyboardDeviceReceiver.onReceive(data);
                        break;
                }

            }
        };
        synchronized (connections) {
            // The new connection is stored before the old one is stopped; the old read thread's
            // onDisconnect then leaves the new entry alone.
            HidDeviceConnection previous = connections.put(device.getDeviceName(), connection);
            if (previous != null) {
                previous.disconnect();
            }
        }
        //开启连接
        connection.connect();
    }

    /**
     * 请求设备访问权限
     *
     * @param device 设备
     */
    public void requestPermission(UsbDevice device, RequestPermissionCallback callback) {
        //判断有木有权限
        if (um.hasPermission(device)) {
            //已经拥有权限, 直接返回
            callback.onCallback(true);
            return;
        }
        //注意: requestCode 不能写死, 必须是动态递增的
        // Mutable: the system fills in the device and the answer. A mutable PendingIntent needs an explicit intent.
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCount++,
                new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        //保存回调等到结果
        synchronized (callbackHashMap) {
            // Stored by device name before the request so onPermissionResult can find it from the
            // device in the reply.
            callbackHashMap.put(device.getDeviceName(), callback);
        }
        //请求权限
        um.requestPermission(device, pi);
    }

    /**
     * 检查可用设备
     * @param protocol 协议
     */
    private void checkDevices(int protocol) {
        if (context == null) {
            return; //init 时会再次检查
        }
        // Maps each matching device to its HID interface; each pair is held, which may start one
        // permission request per device.
        HashMap<UsbDevice, UsbInterface> devices = UsbUtil.checkUsbHidDevices(context, protocol);
        MyLogger.d(TAG, "getDevices(" + protocol + "): " + devices);
        devices.forEach((k, v) -> holdDevice(k, v));
    }

    /**
     * 断开所有的设备
     *
     * @param protocol 协议
     */
    private void disConnectAll(int protocol) {
        synchronized (connections){
            // Iterator.remove lets entries be dropped while walking the map; entries of the other
            // protocol are left untouched.
            for (Iterator<String> iterator = connections.keySet().iterator(); iterator.hasNext(); ) {
                String s = iterator.next();
                HidDeviceConnection connection = connections.get(s);
                if (connection == null) throw new AssertionError();
                //只处理当前协议的设备
                if (connection.usbInterface.getInterfaceProtocol() != protocol) continue;
                connection.disconnect();
                iterator.remove();
            }
        }
    }
    // ==================== 设备列表 ended =====================


    // ==================== 广播注册 start =====================
    /**
     * HID 接口协议
     */
    public static final int ShortCutProtocol = 0;
    /**
     * These values are compared with getInterfaceProtocol and also choose the read buffer size in
     * HidDeviceConnection: 4 bytes for 0, 16 for 1.
     */
    public static final int KeyboardProtocol = 1;
    private ShortcutDeviceReceiver shortcutDeviceReceiver; //接受 快捷键 相关处理
    private KeyboardDeviceReceiver keyboardDeviceReceiver; //接受 键盘 相关处理

    /**
     * 注册监听监听
     */
    private void registerReceivers() {
        IntentFilter deviceFilter = new IntentFilter();
        deviceFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        deviceFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // An old receiver is unregistered first so calling this again never leaves two receivers
        // for the same actions.
        if (deviceReceiver != null) {
            context.unregisterReceiver(deviceReceiver);
        }
        deviceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                switch (intent.getAction()) {
                    case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                        MyLogger.d(TAG, "ACTION_USB_DEVICE_ATTACHED " + usbDevice);
                        onAttached(usbDevice);
                        break;
                    case UsbManager.ACTION_USB_DEVICE_DETACHED:
                        MyLogger.d(TAG, "ACTION_USB_DEVICE_DETACHED " + usbDevice);
                        onDetached(usbDevice);
                        break;
                    default:
                        break;
                }
            }
        };
        register(deviceReceiver, deviceFilter);

        IntentFilter permissionFilter = new IntentFilter(ACTION_USB_PERMISSION);
        if (permissionReceiver != null) {
            context.unregisterReceiver(permissionReceiver);
        }
        permissionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A reply with no device is logged and dropped, so the callback stored for that
                // request is never called.
                if (intent.getAction().equals(ACTION_USB_PERMISSION)) {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    boolean hasPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    //如果设备为空 说明系统返回的设备广播 是空的, 此案例需要单独处理
                    if (usbDevice == null) {
                        MyLogger.e(TAG, "BroadcastReceiver#onReceive: 系统返回的设备广播怎么是空的! " + hasPermission + "=>" + intent.getExtras());
                        return;
                    }
                    //触发自定义回调
                    onPermissionResult(hasPermission, usbDevice);
                }
            }
        };
        register(permissionReceiver, permissionFilter);
    }

    /**
     * Not exported: the system's USB broadcasts and this app's own permission answer still arrive.
     */
    private void register(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the not-exported flag is passed explicitly; older versions use the plain
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 取消广播注册
     */
    private void unRegisterReceivers() {
        // Null checks let this run when receivers were never registered; fields are cleared so
        // registerReceivers starts fresh.
        if (deviceReceiver != null) {
            context.unregisterReceiver(deviceReceiver);
            deviceReceiver = null;
        }
        if (permissionReceiver != null) {
            context.unregisterReceiver(permissionReceiver);
            permissionReceiver = null;
        }
    }
    // ==================== 广播注册 ended =====================


    // ==================== 广播逻辑处理 start ===================
    private void onAttached(UsbDevice device) {
        // Only shortcut devices are held on attach; keyboards are picked up only by checkDevices,
        // from init or setAutoHoldKeyBoard.
        if (autoHoldShortCut) {
            UsbInterface usbInterface = UsbUtil.findProtocol(device, ShortCutProtocol);
            if (usbInterface != null) {
                holdDevice(device, usbInterface);
            }
        }
    }

    /**
     * The read thread exits on its next pass, and its onDisconnect finds the entry already removed
     * here.
     */
    private void onDetached(UsbDevice device) {
        synchronized (connections) {
            HidDeviceConnection connection = connections.get(device.getDeviceName());
            if (connection != null) {
                //主动断开并移除连接
                connection.disconnect();
                connections.remove(device.getDeviceName());
            }
        }
    }

    /**
     * 权限申请结果处理
     *
     * @param result 结果
     * @param device 请求权限的 设备
     */
    private void onPermissionResult(boolean result, UsbDevice device) {
        // The callback is removed after one call, so each stored request is answered once; replies
        // with no stored callback are ignored.
        synchronized (callbackHashMap) {
            RequestPermissionCallback callback = callbackHashMap.get(device.getDeviceName());
            if (callback != null) {
                callback.onCallback(result);
                callbackHashMap.remove(device.getDeviceName());
            }
        }
    }

    // ==================== 广播逻辑处理 ended ===================


    private class HidDeviceConnection {
        private final UsbDevice device;
        private final UsbInterface usbInterface;
        private final byte[] buffer;
        private volatile UsbDeviceConnection connection;

        public HidDeviceConnection(UsbDevice device, UsbInterface usbInterface) {
            this.device = device;
            this.usbInterface = usbInterface;
            // An empty buffer marks an unsupported protocol and turns connect and disconnect into
            // no-ops.
            switch (usbInterface.getInterfaceProtocol()) {
                case ShortCutProtocol:
                    buffer = new byte[4];
                    break;
                case KeyboardProtocol:
                    buffer = new byte[16];
                    break;
                default:
                    //不支持的协议
                    buffer = new byte[0];
                    MyLogger.e(TAG, "KeyBoardConnection:不支持的协议 " + usbInterface.getInterfaceProtocol());
                    break;
            }
        }

        public void connect() {
            if (buffer.length == 0) {
                return;
            }
            // A second connect on the same object opens no second handle and starts no second
            // thread.
            if (connection != null) {
                return;
            }
            connection = um.openDevice(device);
            // claimInterface is forced, detaching a kernel driver if needed; on failure an opened
            // handle is closed and the field reset so a later connect can try again.
            if (connection == null || !connection.claimInterface(usbInterface, true)) {
                MyLogger.e(TAG, "KeyBoardConnection#connect: 连接 " + device.getDeviceName() + " 失败");
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
                return;
            }
            //开启子线程 接受 消息
            new Thread(() -> {
                while (true) {
                    //读取一次字段, 避免断开时被置空
                    UsbDeviceConnection current = connection;
                    if (current == null) {
                        break;
                    }
                    // Endpoint 0 is read with a 1000 ms timeout, so the loop checks the field at
                    // least once a second; a timeout gives no positive length and delivers
                    // nothing.
                    UsbEndpoint ep = usbInterface.getEndpoint(0);
                    int len = current.bulkTransfer(ep, buffer, buffer.length, 1000);
                    if (len > 0) {
                        // Only the bytes read are copied because buffer is reused by the next
                        // transfer; a 3-byte report into the 16-byte buffer delivers a 3-byte
                        // array.
                        onReceiverData(Arrays.copyOf(buffer, len));
                    }
                }
                //断开连接
                MyLogger.d(TAG, "KeyBoardConnection#connect: 断开连接");
                // Reached only after the loop sees a null connection, i.e. after disconnect.
                onDisconnect();
            }).start();
        }

        /**
         * Closing and clearing the field stops the read loop on its next pass.
         */
        public void disconnect() {
            if (buffer.length == 0) {
                return;
            }
            if (connection != null) {
                connection.close();
            }
            connection = null;
        }

        protected void onReceiverData(byte[] data) {

        }

        protected void onDisconnect() {

        }
    }

}

/*
 * Controls a tablet management launcher in package com.android.launcher3 by broadcasting control
 * intents to it and listening for its replies. init checks the launcher's label. Only on a match
 * does it keep a context, register the receiver and push the current key, camera and status-bar
 * settings; without a context the setters and actions return early. Launcher replies update a
 * default app filter map and an app store list. Both are saved to preferences and merged into one
 * filter map for listeners. While setDisableAll(true) is in force, a timer re-sends a class-begin
 * broadcast every 1500 ms.
 */
package edu.jalnevan.student.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.bugly.library.Bugly;

import edu.jalnevan.student.App;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.manager.pad_option.OnAppFilterChangedListener;
import edu.jalnevan.student.manager.pad_option.OnDefaultAppFilterChangedListener;
import edu.jalnevan.view_lib.util.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class PadOptionManager {
    private static PadOptionManager instance;

    private PadOptionManager() {
    }

    public static PadOptionManager getInstance() {
        if (instance == null) {
            instance = new PadOptionManager();
        }
        return instance;
    }

    /**
     * Non-null only after init found the expected launcher, and it is the gate every setter
     * checks. Setters called before a successful init change nothing, not even the stored flags.
     */
    private Context context;
    /**
     * True when the launcher at com.android.launcher3 carries one of two expected labels;
     * isLinpirer reports it.
     */
    private boolean isOptionAble = false;
    /**
     * Defaults pushed by init: back and camera allowed; home, recent, system keys and status bar
     * blocked. Each flag mirrors the last value sent to the launcher.
     */
    private boolean disableBack = false;
    private boolean disableHome = true;
    private boolean disableRecent = true;
    private boolean disableCamera = false;
    private boolean disableSystemKey = true;
    private boolean disableStatusBar = true;

    /**
     * Set while a class lock-down is requested. The timer task reads it under the instance lock
     * and cancels itself once it turns false.
     */
    private boolean isClassStarted = false;
    /**
     * One timer thread serves every class loop. Only its tasks are cancelled; the timer itself
     * lives as long as the instance.
     */
    private final Timer timer = new Timer();
    /**
     * Milliseconds between class-begin broadcasts, so 60000 / 1500 = 40 are sent per minute of
     * lock-down.
     */
    private final long classLoopInterval = 1500;
    // A cancelled TimerTask cannot be scheduled again: each disabling gets a new one.
    private TimerTask classLoop() {
        return new TimerTask() {
            @Override
            public void run() {
                // Uses the same lock as setDisableAll, so a tick never sees isClassStarted in the
                // middle of an enable or disable.
                synchronized (PadOptionManager.this) {
                    if (!isClassStarted) {
                        cancel();
                        // This flag is cleared here, not in setDisableAll. A re-enable that
                        // arrives before this tick schedules no second task; the old task sees
                        // isClassStarted true again and carries on.
                        isClassLoopAdded = false;
                    } else {
                        // Sends 2 as the classLast minutes on every tick.
                        sendClassBegin(2);
                    }
                }
            }
        };
    }
    /**
     * True from scheduling until the task cancels itself; it keeps two loops from running at once.
     */
    private boolean isClassLoopAdded = false;

    //过滤应用开记录
    private Map<String, Integer> defaultAppsFilters = null;
    /**
     * Package names from the launcher's app store list; getAppsFilters merges each one in with
     * value 0. Null until loaded from preferences or received.
     */
    private List<String> appStoreAppList = null;

    //在控制端更改时调用
    private final List<OnDefaultAppFilterChangedListener> onDefaultAppFilterChangedListeners = new ArrayList<>();

    public void addOnDefaultAppsFilterChangedListener(OnDefaultAppFilterChangedListener listener) {
        onDefaultAppFilterChangedListeners.add(listener);
    }

    public void removeOnDefaultAppsFilterChangedListener(OnDefaultAppFilterChangedListener listener) {
        onDefaultAppFilterChangedListeners.remove(listener);
    }

    //在控制端和pad端都更改时调用
    private final List<OnAppFilterChangedListener> onAppFilterChangedListeners = new ArrayList<>();

    public void addOnAppsFilterChangedListener(OnAppFilterChangedListener listener) {
        onAppFilterChangedListeners.add(listener);
    }

    public void removeOnAppsFilterChangedListener(OnAppFilterChangedListener listener) {
        onAppFilterChangedListeners.remove(listener);
    }

    /**
     * Does nothing once it has succeeded, because context stays set. After a failed check context
     * is reset to null, so a later call looks for the launcher again.
     */
    public void init() {
        if (this.context != null) {
            return;
        }
        this.context = App.getInstance();
        try {
            // A missing launcher package throws NameNotFoundException, which leaves isOptionAble
            // false and ends init below.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo("com.android.launcher3", 0);
            String launcherName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            // Exact match against two fixed labels; any other launcher label disables the whole
            // manager.
            this.isOptionAble = launcherName.equals("领创平板管理") || launcherName.equals("Linspirer MDM");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (!isOptionAble) {
            context = null;
            return;
        }
        MyLogger.d("PadOptionManager", "init: once");
        //初始化
        registerReceiver();
        // Pushes each stored flag so the launcher starts from this manager's state; each enable
        // argument is the inverse of its disable flag.
        sendBackEnable(!disableBack);
        sendHomeEnable(!disableHome);
        sendRecentEnable(!disableRecent);
        sendCameraEnable(!disableCamera);
        sendSystemKeyEnabled(!disableSystemKey);
        sendStatusBarEnable(!disableStatusBar);
        sendSyncTime();
        // loadSavedControlDefaultApps keeps any map already set, so a filter received from the
        // launcher is not replaced by the saved copy.
        loadSavedControlDefaultApps();
        loadSavedAppStoreApps();
        // Starts the ten-second burst of home actions in the background; init returns without
        // waiting for it.
        setHomeActionToRefresh();
    }

    /**
     * Ends any class lock-down first, because sendClassEnd still needs the context, then lifts
     * every restriction. The stored flags keep their values and context stays set.
     */
    public void deInit() {
        if (context == null) {
            return;
        }
        setDisableAll(false);
        unregisterReceiver();
        sendBackEnable(true);
        sendHomeEnable(true);
        sendRecentEnable(true);
        sendCameraEnable(true);
        sendSystemKeyEnabled(true);
        sendStatusBarEnable(true);
    }

    /**
     * The next getInstance builds a fresh manager, which must be initialised again before any
     * setter has effect.
     */
    public static void destroy() {
        if (instance != null) {
            instance.deInit();
        }
        instance = null;
    }

    public boolean isLinpirer() {
        return isOptionAble;
    }

    public boolean isDisableBack() {
        return disableBack;
    }

    public boolean isDisableHome() {
        return disableHome;
    }

    public boolean isDisableRecent() {
        return disableRecent;
    }

    public boolean isDisableCamera() {
        return disableCamera;
    }

    public boolean isDisableSystemKey() {
        return this.disableSystemKey;
    }

    public boolean isDisableStatusBar() {
        return this.disableStatusBar;
    }

    /**
     * Reads key logout_status from the launcher's default filter map: 1 means disabled. A missing
     * map, a missing key or any other value gives false.
     */
    public boolean isDisableLogoutStatus() {
        if (defaultAppsFilters == null) {
            return false;
        }
        Integer isDisable = defaultAppsFilters.get("logout_status");
        if (isDisable == null) {
            return false;
        }
        return isDisable == 1;
    }

    /**
     * Returns the stored map itself, which is null until something has been loaded or received.
     */
    public Map<String, Integer> getDefaultAppsFilters() {
        return defaultAppsFilters;
    }

    /**
     * Builds a new map on each call: the default filters first, then every app store package with
     * value 0, which overrides a default entry of the same name. Example: defaults {a:1, b:1} and
     * store list [a, c] give {a:0, b:1, c:0}.
     */
    public Map<String, Integer> getAppsFilters() {
        Map<String, Integer> filters = new HashMap<>();
        if (defaultAppsFilters != null) {
            filters.putAll(defaultAppsFilters);
        }
        if (appStoreAppList != null) {
            for (String s : appStoreAppList) {
                filters.put(s, 0);
            }
        }
        return filters;
    }

    /**
     * Like the other setters, stores the flag and sends its inverse as an enable broadcast;
     * without a context the whole call is dropped.
     */
    public void setDisableBack(boolean disableBack) {
        if (context == null) {
            return;
        }
        this.disableBack = disableBack;
        sendBackEnable(!disableBack);
    }

    /**
     * Returns nothing. It only asks the launcher for its license status, and the reply arrives
     * later in onLicenseStatus.
     */
    public void getSN() {
        if (context == null) {
            return;
        }
        sendSyncIsvLicenseStatus();
    }

    public void setDisableHome(boolean disableHome) {
        if (context == null) {
            return;
        }
        this.disableHome = disableHome;
        sendHomeEnable(!disableHome);
    }

    public void setDisableRecent(boolean disableRecent) {
        if (context == null) {
            return;
        }
        this.disableRecent = disableRecent;
        sendRecentEnable(!disableRecent);
    }

    public void setDisableCamera(boolean disableCamera) {
        if (context == null) {
            return;
        }
        this.disableCamera = disableCamera;
        sendCameraEnable(!disableCamera);
    }

    public void setDisableSystemKey(boolean disableSystemKey) {
        if (context == null) {
            return;
        }
        this.disableSystemKey = disableSystemKey;
        sendSystemKeyEnabled(!disableSystemKey);
    }

    public void setDisableStatusBar(boolean disableStatusBar) {
        if (context == null) {
            return;
        }
        this.disableStatusBar = disableStatusBar;
        sendStatusBarEnable(!disableStatusBar);
    }

    /**
     * Synchronized with the timer task. Enabling marks the class started and, unless a loop is
     * still scheduled, schedules one with no initial delay. Disabling sends class-end only if a
     * class was started, so repeated disables send it once.
     */
    public synchronized void setDisableAll(boolean disableAll) {
        if (context == null) {
            return;
        }
        if (disableAll) {
            isClassStarted = true;
            if (isClassLoopAdded) {
                return;
            }
            isClassLoopAdded = true;
            timer.scheduleAtFixedRate(classLoop(), 0, classLoopInterval);
        } else {
            if (isClassStarted) {
                sendClassEnd();
            }
            isClassStarted = false;
        }
    }

    public void homeAction() {
        if (context == null) {
            return;
        }
        sendHomeAction();
    }

    /**
     * Set while a home-action burst runs, so calls made during a burst are ignored rather than
     * queued.
     */
    private boolean doing = false;

    public void setHomeActionToRefresh() {
        if (context == null) {
            return;
        }
        if (doing) return;
        doing = true;
        // Sends ten home actions one second apart, about ten seconds in all; an interrupt only
        // cuts one pause short.
        new Thread(() -> {
            for (int i = 0; i < 10; i++) {
                MyLogger.d("PadOptionManager", "sendHomeAction");
                sendHomeAction();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
            }
            doing = false;
        }).start();
    }

    public void syncTime() {
        if (context == null) {
            return;
        }
        sendSyncTime();
    }

    private BroadcastReceiver receiver;

    /**
     * Replaces any earlier receiver, so a second registration cannot deliver each broadcast twice.
     */
    private void registerReceiver() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Logs every extra as key:value lines before dispatching, for any of the five
                // actions.
                StringBuilder sb = new StringBuilder();
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Set<String> keyArray = bundle.keySet();
                    for (String keyItem : keyArray) {
                        sb.append(keyItem).append(":").append(bundle.get(keyItem)).append("\n");
                    }
                }
                MyLogger.d("PadOptionManager", "onReceive: " + intent.getAction() + "=>" + sb);
                // The filter below admits only these five actions, so getAction is never null
                // here.
                switch (intent.getAction()) {
                    case "com.android.launcher3.mdm.LOGOUT":
                        //用于监听是否登出，目前未处理
                        onLogout();
                        break;
                    case "com.linspirer.edu.returnlicensestatus":
                        onLicenseStatus(intent);
                        break;
                    case "com.android.launcher3.mdm.control_default_apps":
                        onControlDefaultApps(intent);
                        break;
                    case "com.android.launcher3.mdm.obtaindevicesn":
                        //获取SN
                        onObtainDeviceSN(intent);
                        break;
                    case "com.linspirer.edu.appstorelist":
                        //获取应用列表
                        onAppListResponse(intent, "applist");
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.launcher3.mdm.LOGOUT");
        filter.addAction("com.linspirer.edu.returnlicensestatus");
        filter.addAction("com.android.launcher3.mdm.control_default_apps");
        filter.addAction("com.android.launcher3.mdm.obtaindevicesn");
        filter.addAction("com.linspirer.edu.appstorelist");
        // The MDM launcher is another app: the receiver must be exported to hear it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * A second call returns at the null check, because the receiver was cleared by the first.
     */
    private void unregisterReceiver() {
        if (receiver == null) {
            return;
        }
        context.unregisterReceiver(receiver);
        receiver = null;
    }

    private void onLogout() {

    }

    /**
     * Stores a non-empty device_mac in preferences and passes it to Bugly as the unique id; an
     * empty or absent one leaves both unchanged.
     */
    private void onLicenseStatus(Intent intent) {
        String deviceMac = intent.getStringExtra("device_mac");
        MyLogger.d("Pad", deviceMac);
        if (!TextUtils.isEmpty(deviceMac)) {
            SPUtils.putString(SpConstant.mac, deviceMac);
            Bugly.updateUniqueId(App.getInstance(), deviceMac);
        }
        int status = intent.getIntExtra("activate_status", 0);
        if (status == 1) {
        }
        intent.getIntExtra("isv_code", 100);
    }

    /**
     * Fills the map only while it is empty. Both listener lists are then notified with the loaded
     * value.
     */
    private void loadSavedControlDefaultApps() {
        if (defaultAppsFilters != null) {
            return;
        }
        Map<String, Integer> saved = SPUtils.getMap(SpConstant.defaultAppFilters);
        if (defaultAppsFilters == null) {
            defaultAppsFilters = saved;
            invokeDefaultAppFilterChanged();
            invokeAppFilterChanged();
        }
    }

    /**
     * Skipped while there is nothing to save, so a null never reaches preferences.
     */
    private void saveControlDefaultApps() {
        if (defaultAppsFilters == null) {
            return;
        }
        SPUtils.putMap(SpConstant.defaultAppFilters, defaultAppsFilters);
    }

    /**
     * Ignores an absent or identical saved list, so listeners hear only of a real change. The
     * loaded list is not written back.
     */
    private void loadSavedAppStoreApps() {
        List<String> appList = SPUtils.getList(SpConstant.appStoreAppList);
        if (appList == null) {
            return;
        }
        if (appList.equals(appStoreAppList)) {
            return;
        }
        appStoreAppList = appList;
        invokeAppFilterChanged();
    }

    private void saveAppStoreApps() {
        if (appStoreAppList == null) {
            return;
        }
        SPUtils.putList(SpConstant.appStoreAppList, appStoreAppList);
    }

    @SuppressWarnings("unchecked")
    private void onControlDefaultApps(Intent intent) {
        List<Map<String, Integer>> list = (List<Map<String, Integer>>) intent.getSerializableExtra("apps_status_list");
        if (list != null && list.size() > 0) {
            Map<String, Integer> filter = list.get(0);
            if (filter.equals(defaultAppsFilters)) {
                return;
            }
            defaultAppsFilters = list.get(0);
            saveControlDefaultApps();
            invokeDefaultAppFilterChanged();
            invokeAppFilterChanged();
        }
    }

    /**
     * Passes the live map, not a copy.
     */
    private void invokeDefaultAppFilterChanged() {
        for (OnDefaultAppFilterChangedListener onDefaultAppFilterChangedListener : onDefaultAppFilterChangedListeners) {
            onDefaultAppFilterChangedListener.onChanged(defaultAppsFilters);
        }
    }

    private void onObtainDeviceSN(Intent intent) {

    }

    /**
     * Takes the package list from the given extra key; a missing extra or a list equal to the
     * current one changes nothing. Otherwise the list replaces the old one, is saved, and triggers
     * only the merged-filter listeners.
     */
    private void onAppListResponse(Intent intent, String key) {
        List<String> stringArrayListExtra = intent.getStringArrayListExtra(key);
        if (stringArrayListExtra != null) {
            if (appStoreAppList != null && appStoreAppList.equals(stringArrayListExtra)) {
                return;
            }
            appStoreAppList = stringArrayListExtra;
            saveAppStoreApps();
            invokeAppFilterChanged();
        }
    }

    /**
     * Every listener gets the same merged map, built once by getAppsFilters, which is then logged
     * as key:value lines.
     */
    private void invokeAppFilterChanged() {
        Map<String, Integer> filters = getAppsFilters();
        for (OnAppFilterChangedListener onAppFilterChangedListener : onAppFilterChangedListeners) {
            onAppFilterChangedListener.onChanged(filters);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> entry : filters.entrySet()) {
            sb.append(entry.getKey()).append(":").append(entry.getValue()).append("\n");
        }
        MyLogger.d("PadOptionManager", "应用过滤名单变更: " + sb);
    }

    //////////////////////////////SEND///////////////////////////////////////////
    private Intent getIntent(String action) {
        // Restricting the broadcast to the launcher package keeps other apps from receiving these
        // control intents. Every send helper except the system-key one goes through here.
        Intent intent = new Intent(action);
        intent.setPackage("com.android.launcher3");
        return intent;
    }

    /**
     * 上课
     *
     * @param minutes 作为 classLast 发送的分钟数
     */
    private void sendClassBegin(int minutes) {
        Intent intent = getIntent("com.linspirer.edu.class.begin");
        intent.putExtra("classLast", minutes);
        context.sendBroadcast(intent);
    }

    /**
     * 下课
     */
    private void sendClassEnd() {
        Intent intent = getIntent("com.linspirer.edu.class.over");
        context.sendBroadcast(intent);
    }

    private void sendLogoutLauncher() {
        Intent intent = getIntent("com.linspirer.edu.logout");
        context.sendBroadcast(intent);
    }

    private void sendShutdown() {
        Intent intent = getIntent("com.linspirer.edu.shutdown");
        context.sendBroadcast(intent);
    }

    private void sendKillApp(String packageName) {
        Intent intent = getIntent("com.linspirer.edu.killapp");
        intent.putExtra("packageName", packageName);
        context.sendBroadcast(intent);
    }

    private void sendInstallApp(String filePath) {
        Intent intent = getIntent("com.linspirer.edu.silentinstall");
        intent.putExtra("path", filePath);
        context.sendBroadcast(intent);
    }

    private void sendUnInstallApp(String packageName) {
        Intent intent = getIntent("com.linspirer.edu.silentuninstall");
        intent.putExtra("packageName", packageName);
        context.sendBroadcast(intent);
    }

    private void sendCanReturnLauncher() {
        Intent intent = getIntent("com.linspirer.edu.returnlauncher");
        context.sendBroadcast(intent);
    }

    /**
     * Public and without the context check the other actions make, so it must only run after a
     * successful init.
     */
    public void sendHomeAction() {
        Intent intent = getIntent("com.linspirer.edu.homeaction");
        context.sendBroadcast(intent);
    }

    /**
     * Each enable/disable helper sends one of two fixed actions with no extras; the launcher
     * learns the state only from which action arrives.
     */
    private void sendBackEnable(boolean enable) {
        if (enable) {
            Intent intent = getIntent("com.linspirer.edu.enableback");
            context.sendBroadcast(intent);
        } else {
            Intent intent = getIntent("com.linspirer.edu.disableback");
            context.sendBroadcast(intent);
        }
    }

    private void sendHomeEnable(boolean enable) {
        if (enable) {
            Intent intent = getIntent("com.linspirer.edu.enablehome");
            context.sendBroadcast(intent);
        } else {
            Intent intent = getIntent("com.linspirer.edu.disablehome");
            context.sendBroadcast(intent);
        }
    }

    private void sendRecentEnable(boolean enable) {
        if (enable) {
            Intent intent = getIntent("com.linspirer.edu.enablerecent");
            context.sendBroadcast(intent);
        } else {
            Intent intent = getIntent("com.linspirer.edu.disablerecent");
            context.sendBroadcast(intent);
        }
    }

    private void sendCameraEnable(boolean enable) {
        if (enable) {
            Intent intent = getIntent("com.linspirer.edu.enable_camera");
            context.sendBroadcast(intent);
        } else {
            Intent intent = getIntent("com.linspirer.edu.disable_camera");
            context.sendBroadcast(intent);
        }
    }

    private void sendSystemKeyEnabled(boolean enabled) {
        Intent intent;
        if (enabled) {
            intent = new Intent("com.tensafe.supi.keybind.unlock");
        } else {
            intent = new Intent("com.tensafe.supi.keybind.lock");
        }
        // System-key lock and unlock go to the android package, the system framework, not to the
        // launcher.
        intent.setPackage("android");
        context.sendBroadcast(intent);
    }

    private void sendStatusBarEnable(boolean enable) {
        if (enable) {
            Intent intent = getIntent("com.linspirer.edu.enablestatusbar");
            context.sendBroadcast(intent);
        } else {
            Intent intent = getIntent("com.linspirer.edu.disablestatusbar");
            context.sendBroadcast(intent);
        }
    }

    private void sendVolumeEnable(boolean enable) {
        if (enable) {
            Intent intent = getIntent("com.linspirer.edu.enablevolume");
            context.sendBroadcast(intent);
        } else {
            Intent intent = getIntent("com.linspirer.edu.disablevolume");
            context.sendBroadcast(intent);
        }
    }

    private void sendGetDeviceSn() {
        Intent intent = getIntent("com.linspirer.edu.getdevicesn");
        context.sendBroadcast(intent);
    }

    private void sendCancelCameraControl() {
        Intent intent = getIntent("com.linspirer.edu.no_control_camera");
        context.sendBroadcast(intent);
    }

    private void sendOpenAdmin() {
        Intent intent = getIntent("com.android.launcher3.mdm.OPEN_ADMIN");
        context.sendBroadcast(intent);
    }

    private void sendCheckUpdate() {
        Intent intent = getIntent("com.android.laucher3.mdm.CHECK_UPDATE");
        context.sendBroadcast(intent);
    }

    private void sendSyncIsvLicenseStatus() {
        Intent intent = getIntent("com.linspirer.edu.obtainlicensestatus");
        context.sendBroadcast(intent);
    }

    /**
     * Carries the package list under extra applist, the same key onAppListResponse reads.
     */
    private void sendSyncYsvAppstoreList(ArrayList<String> packageNameList) {
        Intent intent = getIntent("com.linspirer.edu.appstorelist");
        intent.putStringArrayListExtra("applist", packageNameList);
        context.sendBroadcast(intent);
    }

    private void sendEmui10AllowStartApps(ArrayList<String> packageNameList) {
        Intent intent = getIntent("com.linspirer.edu.allowstart.set");
        intent.putStringArrayListExtra("allowapps", packageNameList);
        context.sendBroadcast(intent);
    }

    private void sendClearEmui10AllowStartApps() {
        Intent intent = getIntent("com.linspirer.edu.allowstart.clear");
        context.sendBroadcast(intent);
    }

    private void sendSyncTime() {
        Intent intent = getIntent("com.linspirer.edu.synctime");
        context.sendBroadcast(intent);
    }
}

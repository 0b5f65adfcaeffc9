/*
 * Application object for the student client. It keeps its own record of live activities through
 * lifecycle callbacks and turns login and class start and end into setup and teardown of the
 * feature managers. A main-thread Handler receives disconnect and mirror-start messages from the
 * socket client and progress messages from the APK download thread. Update checks fetch the latest
 * build, show a dialog, download the APK into memory and then to disk, and install it only when
 * its package name and signatures match the running app. Brightness and keep-screen-on values are
 * stored here and pushed onto each window as it resumes. A start/stop count tells listeners about
 * foreground changes and flushes queued files.
 */
package edu.jalnevan.student;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.core.content.FileProvider;

import com.danikula.videocache.HttpProxyCacheServer;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.bugly.library.Bugly;
import com.tencent.bugly.library.BuglyBuilder;
import com.tencent.bugly.library.BuglyLogLevel;
import com.tencent.feedback.eup.CrashHandleListener;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;

import edu.jalnevan.master.network.result.ApkLatestVersionResult;
import edu.jalnevan.pt_pen_lib.PtPenManager;
import edu.jalnevan.screen_caster.contract.ScreenCaptureContract;
import edu.jalnevan.screen_caster.manage.ScreenCaptureManage;
import edu.jalnevan.student.activity.ClassActivity;
import edu.jalnevan.student.activity.WorkActivity;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.core.OkResultListener;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.manager.BroadcastManager;
import edu.jalnevan.student.manager.DemonstrationManger;
import edu.jalnevan.student.manager.DownloadTaskManager;
import edu.jalnevan.student.manager.FileDistributionManager;
import edu.jalnevan.student.manager.FileUploadMan;
import edu.jalnevan.student.manager.LockScreenManager;
import edu.jalnevan.student.manager.PadOptionManager;
import edu.jalnevan.student.manager.TakeoutAnswerManager;
import edu.jalnevan.student.manager.UsbHidManager;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.netty.client.http.FileServer;
import edu.jalnevan.student.network.HttpApi;
import edu.jalnevan.student.network.MyDisposableSubscriber;
import edu.jalnevan.student.network.result.BaseResult;
import edu.jalnevan.student.network.result.StudentInfoResult;
import edu.jalnevan.student.service.manage.FloatManage;
import edu.jalnevan.student.util.CommonDialog;
import edu.jalnevan.student.util.Constants;
import edu.jalnevan.student.util.DensityUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.BaseDialog;
import edu.jalnevan.student.weiget.ViewConvertListener;
import edu.jalnevan.student.weiget.ViewHolder;
import edu.jalnevan.view_lib.activity.TakePhotoActivity;
import edu.jalnevan.view_lib.core.ActivityStackManager;
import edu.jalnevan.view_lib.util.MyLogger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import the.flash.protocol.command.broad.mirror.StartMirrorBroad;

/**
 * One instance per process. getInstance returns the object stored in onCreate, so static helpers
 * that go through it fail if they run before onCreate reaches that assignment.
 */
public class App extends Application {
    /**
     * loginInit sets this true and loginOutDeInit sets it false. The disconnect branch of the
     * Handler only reroutes the UI while it is true.
     */
    public boolean isLogin() {
        return isLogin;
    }

    private boolean isLogin = false;
    /**
     * Each created activity is pushed here and removed again on destroy. toActivity moves a reused
     * activity to the top and checkHome pops entries, so this order can differ from the activities
     * list.
     */
    private final Stack<Activity> activityStack = new Stack<>();
    /**
     * Keeps activities in creation order. It is built in onCreate before the lifecycle callbacks
     * are registered, so the callbacks never see it null. setAppScreenBrightness and setKeepOn act
     * on its last element.
     */
    private ArrayList<Activity> activities;
    private static App instance;
    private static final String TAG = "App";
    /**
     * Files wait here until the app next comes to the foreground. A concurrent queue lets any
     * thread add while the worker thread in dealWithFiles polls.
     */
    private final Queue<NeedDealWithFile> needDealWithFiles = new ConcurrentLinkedQueue<>();

    public Stack<Activity> getActivityStack() {
        return activityStack;
    }

    /**
     * Returns null when nothing is tracked. Otherwise it returns the last element of
     * activityStack: the most recently created activity, or the one toActivity last moved up.
     */
    public Activity getTopActivity() {
        Activity activity = null;
        if (activityStack != null && !activityStack.isEmpty()) {
            activity = activityStack.lastElement();
        }
        return activity;
    }

    private Handler handler;
    private static final int ActivityAutoDestroyTime = 10 * 1000;
    public static App getInstance() {
        return instance;
    }

    /**
     * Only pending download progress messages are cleared here. The system calls onTerminate in
     * emulated process environments, not on production devices.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (handler == null) return;
        if (handler.hasMessages(MSG_WHAT_DOWNLOAD)) {
            handler.removeMessages(MSG_WHAT_DOWNLOAD);
        }
    }

    /**
     * Listeners are called in the order they were added. They fire on the main thread each time
     * the started-activity count moves from 0 to 1 or from 1 to 0.
     */
    private final List<OnAppForegroundChangeListener> appForegroundChangeListeners = new ArrayList<>();

    /**
     * Both callbacks do nothing by default, so a subclass overrides only the transition it cares
     * about.
     */
    public static abstract class OnAppForegroundChangeListener {
        public void onForeground() {
        }

        public void onBackground() {
        }
    }

    /**
     * -1 means the app has set no brightness. While it holds, windows are left untouched and
     * brightnessNow reads the system setting instead.
     */
    private int brightnessCurrent = -1;
    /**
     * The flag is stored so that activities resumed later still get it, even when it was set
     * before any activity existed, as onCreate does.
     */
    private boolean keepOn = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The logcat sink is added first so the log calls that follow have somewhere to go.
        initLogger();
        int pid = android.os.Process.myPid();
        MyLogger.d(TAG, "当前进程pid为:" + pid);

        // SPUtils must be initialised before the getString/putString calls a few steps below.
        SPUtils.init(this);
        ActivityStackManager.init(this);

        List<Class<? extends Activity>> otherLaunchDocumentActivities = new ArrayList<>();
        otherLaunchDocumentActivities.add(TakePhotoActivity.class);
        // TakePhotoActivity is handed to ActivityStackManager as the only entry of its
        // other-launch-document list.
        ActivityStackManager.getInstance().setOtherLaunchDocumentActivities(otherLaunchDocumentActivities);
        // When ActivityStackManager reports an app exit, exitApp finishes every activity and then
        // tears down and kills the process.
        ActivityStackManager.getInstance().setOnAppExitListener(this::exitApp);
        // This is the only place instance is set. getVersionName, getVersionCode, sGetString and
        // getProxy's callers depend on it.
        instance = this;
        activities = new ArrayList<>();

        // Compares the stored string with this build's fixed string. If nothing is stored yet, or
        // a different build wrote it, the WebView cache is cleared once and the new string is
        // saved. Later launches of the same build skip the clear.
        String lastVersion = SPUtils.getString(SpConstant.lastVersion);
        if (!"3.0.2_137".equals(lastVersion)) {
            FileManager.getInstance().clearWebViewCache();
            SPUtils.putString(SpConstant.lastVersion, "3.0.2_137");
        }

        // EventBus.register requires at least one @Subscribe method on the class. The two empty
        // handlers further down satisfy that, so registration succeeds even though no event is
        // acted on.
        EventBus.getDefault().register(this);
        //注册Activity切换的回调
        registerActivity();

        // Bound to the main looper, so UI changes, Toasts and startActivity all run on the main
        // thread whichever thread sent the message.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                // A disconnect is acted on only when some tracked activity is a ClassActivity and
                // isLogin is true. Any other disconnect is ignored.
                if (msg.what == SocketClient.DIS_CONNECTED) {
                    boolean inClass = false;
                    for (Activity activity : activities) {
                        if (activity.getClass().equals(ClassActivity.class)) {
                            inClass = true;
                        }
                    }
                    if (inClass && isLogin) { // 是否登录
                        if (activities.size() > 0) {
                            // Two layouts are handled. With exactly [WorkActivity, X], finishing X
                            // returns to WorkActivity. Any other layout, for example
                            // [WorkActivity, ClassActivity, Y], starts WorkActivity from the first
                            // activity with CLEAR_TOP, which clears activities above an existing
                            // WorkActivity in that task.
                            if (activities.size() == 2
                                && activities.get(0).getClass().equals(WorkActivity.class)) {
                                activities.get(1).finish();
                            } else {
                                App instance = App.getInstance();
                                Intent intent = new Intent(instance, WorkActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activities.get(0).startActivity(intent);
                            }
                        } else {
                            App instance = App.getInstance();
                            Intent intent = new Intent(instance, WorkActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        // Class teardown runs after the navigation is requested, so the managers
                        // are released in both the finish and the start path.
                        App.this.quitClassDeInit();
                    }
                } else if (msg.what == SocketClient.START_MIRROR) {
                    // START_MIRROR carries a StartMirrorBroad in msg.obj. The cast fails for any
                    // other payload.
                    StartMirrorBroad broad = (StartMirrorBroad) msg.obj;
                    startMirrorConnect(broad);
                } else if (msg.what == MSG_WHAT_DOWNLOAD) { // 下载新版本刷新进度

                    // A progress update with a newer one queued behind it is skipped, so the bar
                    // only shows the newest value and the last (100 %) message is never dropped.
                    if (handler.hasMessages(MSG_WHAT_DOWNLOAD)) {
                        return;
                    }

                    // Values below 100 move the bar. downloadFile sends 100 only after the file is
                    // fully written, and that message ends the dialog and starts installation.
                    if (msg.arg1 < 100) {
                        // pb_dialog_new_version is assigned in the dialog's convertView. Progress
                        // messages only come after the confirm button in that dialog is clicked,
                        // so the bar exists by then.
                        pb_dialog_new_version.setProgress(msg.arg1);
                    } else {
                        // Dismissing may throw when the dialog is already gone or its host has
                        // been torn down. The finally block makes installation go ahead anyway.
                        try {
                            updateDialog.dismissAllowingStateLoss();
                        } catch (Exception e) {
                            // 关闭弹窗失败时仍继续安装
                        } finally {
                            Toast.makeText(App.getInstance(), "下载完成，开始安装", Toast.LENGTH_SHORT).show();
                            // Clearing appUrl before installing means a later dismiss of the
                            // dialog does not announce a background download.
                            appUrl = "";
                            // This path must stay identical to the one the confirm handler deletes
                            // and passes to downloadFile.
                            String apkPath = FileManager.getInstance().BASE_PATH +"/update.apk";
                            File file = new File(apkPath);
                            if (!file.exists()) {
                                Toast.makeText(App.getInstance(), "文件不存在，请重新下载", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // A file that is not an archive of this same package with the same
                            // signatures is deleted, and the installer is not launched.
                            if (!isOwnPackageArchive(file)) {
                                file.delete();
                                Toast.makeText(App.getInstance(), "安装包校验失败，请重新下载", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The installer gets a FileProvider content Uri with a read grant
                            // rather than a raw file path. The authority string must match the
                            // provider declared for this app. NEW_TASK is required because
                            // startActivity is called on the Application, not on an Activity.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri contentUri = FileProvider.getUriForFile(App.getInstance(), "edu.jalnevan.student.provider", file);
                            i.setDataAndType(contentUri, "application/vnd.android.package-archive");
                            startActivity(i);
                        }

                    }
                }
            }
        };
        // The socket client delivers DIS_CONNECTED and START_MIRROR to this handler. onAppQuit
        // unregisters it before dropping the connection.
        SocketClient.getInstance().regHandler(handler);
        FloatManage.Init(this);
        // The upload manager created here is used by the log upload threads in
        // uploadFileWithoutFile.
        fileUploadMan = new FileUploadMan();
        RecordManager.getInstance().init(this, false);
        // The recorder is initialised before its output format is changed to MP3.
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3);
        initIFlyTek();
        PadOptionManager.getInstance().init();
        PadOptionManager.getInstance().getSN();
        UsbHidManager.getInstance().init();
        UsbHidManager.getInstance().setAutoHoldShortCut(true);
        // No activity exists yet, so this call only stores the flag. onActivityResumed applies it
        // to each window.
        setKeepOn(true);
        // Registered once for the process's lifetime on the Application context. The receiver only
        // logs screen on and off.
        receiver = new ScreenActionReceiver();
        receiver.registerScreenActionReceiver(this);
    }

    /**
     * Reads the package name and signatures from the archive on disk without installing it.
     * Returns true only when the package name equals this app's and the signature arrays are equal
     * element by element, with the same count and order. An unparseable file gives a null
     * PackageInfo and false, as does a different package, a signature array that is null or empty
     * on this app, or a failed lookup of this app.
     */
    private boolean isOwnPackageArchive(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] expected = own.signatures;
            Signature[] actual = archive.signatures;
            return expected != null && expected.length > 0 && actual != null
                    && Arrays.equals(expected, actual);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Writes the main Build identification fields to the log as a single error-level line.
     */
    private void logDeviceInfo() {
        Log.e(TAG, "logDeviceInfo: DEVICE:" + Build.DEVICE + "|||MODEL:" + Build.MODEL + "|||BOARD:" + Build.BOARD + "|||BRAND:" + Build.BRAND + "|||MANUFACTURER:" + Build.MANUFACTURER + "|||PRODUCT:" + Build.PRODUCT + "|||HARDWARE:" + Build.HARDWARE + "|||FINGERPRINT:" + Build.FINGERPRINT);
    }

    /**
     * Created lazily by getDownloadTaskManager and set back to null by loginOutDeInit.
     */
    DownloadTaskManager downloadTaskManager;

    /**
     * Synchronized, so concurrent first callers share one instance. After loginOutDeInit nulls the
     * field, the next call builds a fresh one.
     */
    public synchronized DownloadTaskManager getDownloadTaskManager() {
        if (downloadTaskManager==null){
            downloadTaskManager = new DownloadTaskManager(this);
        }
        return downloadTaskManager;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Runs when the user logs in: it arms the disconnect handling, starts the pen manager without
     * a listener, makes sure the download task manager exists and starts the file server.
     */
    public void loginInit() {
        isLogin = true;
        PtPenManager.getInstance().init(this, null);
        getDownloadTaskManager();
        FileServer.getInstance().startServer();
    }

    /**
     * Undoes loginInit except for the file server. quitClassDeInit stops the server, and onAppQuit
     * calls it right after this.
     */
    public void loginOutDeInit() {
        isLogin = false;
        SocketClient.getInstance().logout();
        if (downloadTaskManager!=null){
            downloadTaskManager.deInit();
            downloadTaskManager = null;
        }
        PtPenManager.getInstance().deInit();
    }

    /**
     * Each manager started here is torn down in quitClassDeInit. startServer is also called by
     * loginInit, so the server is started again on class entry.
     */
    public void enterClassInit() {
        MyLogger.d(TAG, "enterClassInit: once");
        DemonstrationManger.getInstance().listenerMaster();
        FloatManage.open();
        FileDistributionManager.getInstance().init();
        TakeoutAnswerManager.getInstance().init();
        BroadcastManager.getInstance().init();
        FileServer.getInstance().startServer();
        // The MDM launcher is held in class mode for as long as the class lasts.
        PadOptionManager.getInstance().setDisableAll(true);
    }

    /**
     * Called by the disconnect handler and by onAppQuit. Resetting brightnessCurrent to -1 means
     * later resumes stop overriding window brightness. Windows already changed keep their last
     * value.
     */
    public void quitClassDeInit() {
        MyLogger.d(TAG, "quitClassDeInit: once");
        FloatManage.close();
        FileDistributionManager.getInstance().deInit();
        DemonstrationManger.destroy();
        LockScreenManager.destroy();
        TakeoutAnswerManager.destroy();
        BroadcastManager.destroy();
        FileServer.getInstance().stopServer();
        PadOptionManager.getInstance().setDisableAll(false);
        FileManager.getInstance().clearClassTempFile();
        brightnessCurrent = -1;
    }

    /**
     * Activities are finished first, then the teardown in onAppQuit runs.
     */
    public void exitApp() {
        ActivityStackManager.getInstance().finishAll();
        onAppQuit();
    }

    /**
     * The handler is unregistered before the socket is disconnected, then the login and class
     * state is torn down, then the capture, float, pad and USB managers.
     */
    private void onAppQuit() {
        SocketClient.getInstance().unRegHandler(handler);
        SocketClient.getInstance().handDisConnect();
        loginOutDeInit();
        quitClassDeInit();
        ScreenCaptureManage.DeInit(App.this);
        FloatManage.DeInit(App.this);
        PadOptionManager.destroy();
        UsbHidManager.destroy();
        // new Handler() binds to the calling thread's Looper, so the caller must have one, as the
        // main thread does. After 1000 ms the process is killed, with System.exit(0) following.
        new Handler().postDelayed(() -> {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        },1000);
    }

    private void registerActivity() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // startCount is the number of started but not stopped activities. A move from 0 to 1
            // while flagged background means the app came to the foreground, and a drop back to 0
            // means it went to the background.
            private int startCount = 0;
            private boolean isBackground = true;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                MyLogger.e(TAG, "onActivityCreated: " + activity.getClass().getSimpleName());
                activityStack.push(activity);
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startCount++;
                // isBackground starts true, so the first activity start after launch also counts
                // as a foreground change and drains the file queue.
                if (isBackground && startCount == 1) {
                    isBackground = false;
                    // dealWithFiles hands its work to a worker thread, so the listeners below are
                    // not delayed.
                    dealWithFiles();
                    //app到了前台
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        appForegroundChangeListeners.forEach(OnAppForegroundChangeListener::onForeground);
                    } else {
                        for (OnAppForegroundChangeListener listener : appForegroundChangeListeners) {
                            listener.onForeground();
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Each resume reapplies the app-wide brightness and keep-on flag, so a newly shown
                // window matches what was set while another activity was in front.
                setActivityBrightness(activity);
                setActivityKeepOn(activity);
                MyLogger.e(TAG, "onActivityResumed: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                MyLogger.e(TAG, "onActivityPaused: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                MyLogger.e(TAG, "onActivityStopped: " + activity.getClass().getSimpleName());
                startCount--;
                if (startCount == 0) {
                    //app到了后台
                    isBackground = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        appForegroundChangeListeners.forEach(OnAppForegroundChangeListener::onBackground);
                    } else {
                        for (OnAppForegroundChangeListener listener : appForegroundChangeListeners) {
                            listener.onBackground();
                        }
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // When isLinpirer returns true, a home action is sent for every destroyed
                // activity, not only the last one.
                if (PadOptionManager.getInstance().isLinpirer()) {
                    PadOptionManager.getInstance().sendHomeAction();
                }
                MyLogger.e(TAG, "onActivityDestroyed: " + activity.getClass().getSimpleName());
                // If checkHome already popped this activity, remove finds nothing and returns
                // false, which is harmless.
                activityStack.remove(activity);
                activities.remove(activity);
            }
        });
    }

    /**
     * Stores the value and applies it to the newest created activity. With no activities it waits
     * for the next resume. brightnessAdd and brightnessDel keep it within 0 to 255, but direct
     * callers are not clamped.
     */
    public void setAppScreenBrightness(int brightness) {
        brightnessCurrent = brightness;
        if (activities.size() == 0) return;
        setActivityBrightness(activities.get(activities.size() - 1));
    }

    /**
     * Maps 0 to 255 onto the window's 0.0 to 1.0 screenBrightness: 128 becomes about 0.502 and 255
     * becomes 1.0. The attributes are set through runOnUiThread, so callers may be on any thread.
     */
    private void setActivityBrightness(Activity activity) {
        if (brightnessCurrent == -1) return;
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightnessCurrent / 255.0f;
        activity.runOnUiThread(() -> window.setAttributes(lp));
    }

    /**
     * Starts from the system brightness until the app has set one, and caps the result at 255.
     */
    public void brightnessAdd(int val) {
        int current = brightnessNow();
        // Example: system brightness 200 and val 100 give 300, which is stored as 255. The next
        // brightnessAdd then starts from 255, not from the system setting.
        current += val;
        setAppScreenBrightness(Math.min(255, current));
    }

    /**
     * Starts from the system brightness until the app has set one, and keeps the result from going
     * below 0.
     */
    public void brightnessDel(int val) {
        int current = brightnessNow();
        // Example: a stored 30 and val 50 give -20, which is stored as 0.
        current -= val;
        setAppScreenBrightness(Math.max(0, current));
    }

    /**
     * Uses the app value when set. Otherwise it reads the system SCREEN_BRIGHTNESS setting, or 128
     * when that setting cannot be read.
     */
    private int brightnessNow() {
        return brightnessCurrent != -1 ? brightnessCurrent
                : Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    /**
     * Applies to the newest created activity at once, or only stores the flag when none exists.
     */
    public void setKeepOn(boolean keepOn) {
        this.keepOn = keepOn;
        if (activities.size() == 0) return;
        setActivityKeepOn(activities.get(activities.size() - 1));
    }

    public void screenOn() {
    }

    /**
     * Calls PowerManager.goToSleep(long), which is not in the public SDK, by reflection with the
     * current uptime. If the method is missing or the call throws, the exception is swallowed and
     * the screen stays as it was.
     */
    public void screenOff() {
        PowerManager pm = (PowerManager) getSystemService(Activity.POWER_SERVICE);
        try {
            Method method = PowerManager.class.getMethod("goToSleep", long.class);
            method.invoke(pm, SystemClock.uptimeMillis());
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
        }
    }

    /**
     * setFlags with FLAG_KEEP_SCREEN_ON as the mask sets that flag when keepOn is true and clears
     * it when the value is 0. Other window flags are left untouched.
     */
    public void setActivityKeepOn(Activity activity) {
        Window window = activity.getWindow();
        if (keepOn) {
            window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.setFlags(0,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Reads the system brightness with 125 as the default, unlike brightnessNow, which falls back
     * to 128.
     */
    private int getScreenBrightness() {
        ContentResolver contentResolver = getContentResolver();
        int defVal = 125;
        return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, defVal);
    }


    /**
     * MAIN delivers on the main thread and BACKGROUND on an EventBus background thread. Both
     * handlers ignore the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainTheadEvent(MyEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBackgroundTheadEvent(MyEvent event) {
    }

    /**
     * Starts the screen capture that demonstrations push from: the top activity asks for the
     * consent once, and a consent given binds the capture service.
     */
    public void startMirrorConnect(StartMirrorBroad broad) {

        MyLogger.d(TAG, "startMirrorConnect: " + broad);
        // Returns without asking when consent is already held (CONTRACT_RESULT set) or when the
        // top activity cannot host an activity-result launcher. A declined consent leaves
        // CONTRACT_RESULT null, so the next START_MIRROR asks again.
        Activity top = getTopActivity();
        if (ScreenCaptureManage.CONTRACT_RESULT != null || !(top instanceof ComponentActivity)) return;
        ((ComponentActivity) top).getActivityResultRegistry().register("screen_capture", new ScreenCaptureContract(), result -> {
            if (result.resultCode != Activity.RESULT_OK) return;
            ScreenCaptureManage.CONTRACT_RESULT = result;
            ScreenCaptureManage.Init(this);
        }).launch(null);
    }

    /**
     * Returns this package's versionName, or "1.0" when the lookup throws NameNotFoundException.
     * Needs instance to be set.
     */
    public static String getVersionName() {
        //获取packagemanager的实例
        try {
            PackageManager packageManager = App.getInstance().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(App.getInstance().getPackageName(), 0);

            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1.0";
    }

    /**
     * Returns the integer versionCode, or 1 on lookup failure. checkUpdate compares the server's
     * code against this value.
     */
    public static int getVersionCode() {
        //获取packagemanager的实例
        try {
            PackageManager packageManager = App.getInstance().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(App.getInstance().getPackageName(), 0);
            return packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    // isAnim 是否使用动画
    public boolean toActivity(Class<? extends Activity> activity, boolean isAnim) {

        // Brings an existing activity of the given class forward, or starts a new one. Returns
        // false only when that class is already on top, and true otherwise.
        boolean have = false;
        // peek requires a non-empty activityStack and throws EmptyStackException when it is empty.
        // The lastElement calls below need the same.
        if (activityStack.peek().getClass().equals(activity))
            return false;
        // A Stack iterates from bottom to top, so the oldest live instance of the class is reused.
        // Its task is moved to the front and the instance goes to the top of activityStack, so
        // getTopActivity reports it. The activities list keeps its order.
        for (Activity tmp : activityStack) {
            if (tmp.getClass() != activity)
                continue;
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            //将该activity所在的任务移到前台
            am.moveTaskToFront(tmp.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);

            activityStack.remove(tmp);
            activityStack.push(tmp);
            have = true;
            break;
        }
        // With no live instance, the new activity is started from the current top activity without
        // NEW_TASK, so it joins that activity's task.
        if (!have) {
            Intent intent = new Intent(activityStack.lastElement(), activity);
            if (!isAnim) {
                activityStack.lastElement().overridePendingTransition(0, 0);
            }
            activityStack.lastElement().startActivity(intent);
        }
        return true;
    }

    /**
     * If this process is already in the foreground, the callback runs synchronously. Otherwise the
     * app's first task is brought forward and the callback is posted 500 ms later on the main
     * handler, giving the task time to come up. A null callback is allowed.
     */
    public void takeToTaskTop(edu.jalnevan.student.core.Callback callback) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (isRunningForeground(am)) {
            if (callback != null) {
                callback.onCallback();
            }
            return;
        }
        List<ActivityManager.AppTask> taskInfo = am.getAppTasks();
        // The loop breaks after the first task, so only one task is moved. With no tasks nothing
        // moves, but the callback is still posted.
        for (ActivityManager.AppTask info : taskInfo) {
            info.moveToFront();
            break;
        }
        if (callback != null) {
            handler.postDelayed(callback::onCallback, 500);
        }
    }

    /**
     * Same foreground check and task move as takeToTaskTop, but it finishes with checkHome. When
     * the task had to be moved, checkHome runs 500 ms later.
     */
    public void takeToTaskTopAndHome(OkResultListener resultListener) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (isRunningForeground(am)) {
            checkHome(resultListener);
            return;
        }
        List<ActivityManager.AppTask> taskInfo = am.getAppTasks();
        for (ActivityManager.AppTask info : taskInfo) {
            info.moveToFront();
            break;
        }
        handler.postDelayed(() -> checkHome(resultListener), 500);
    }

    /**
     * Null is ignored. Duplicates are kept, so a listener added twice is called twice, and each
     * remove takes out one occurrence.
     */
    public void addOnAppForegroundChangeListener(OnAppForegroundChangeListener listener) {
        if (listener != null)
            appForegroundChangeListeners.add(listener);
    }

    public void removeOnAppForegroundChangeListener(OnAppForegroundChangeListener listener) {
        if (listener != null)
            appForegroundChangeListeners.remove(listener);
    }

    public boolean isAppRunningForeground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        return isRunningForeground(am);
    }

    /**
     * True only when a running process has IMPORTANCE_FOREGROUND and a name equal to this app's
     * main process name. Any lower importance, such as visible, gives false.
     */
    private boolean isRunningForeground(ActivityManager am) {
        List<ActivityManager.RunningAppProcessInfo> pInfo = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : pInfo) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && info.processName.equals(getApplicationInfo().processName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Reports through resultListener whether ClassActivity ends up on top. If it is already on
     * top, the result is true at once. Otherwise the unwinding is posted to the main handler.
     */
    private void checkHome(OkResultListener resultListener) {
        Activity current = activityStack.lastElement();
        if (current.getClass() != ClassActivity.class) {
            handler.post(() -> {
                while (true) {
                    Activity tmp = activityStack.lastElement();
                    if (tmp.getClass() == ClassActivity.class) {
                        if (resultListener != null) {
                            handler.postDelayed(() -> resultListener.onResult(true), 500);
                        }
                        return;
                    }
                    // The loop stops when one activity remains, even if that one is not
                    // ClassActivity, and reports false. Example: [WorkActivity, ClassActivity, A]
                    // pops A, then finds ClassActivity and reports true 500 ms later.
                    // [WorkActivity, A, B] pops B, then A, stops at WorkActivity and reports
                    // false.
                    if (activityStack.size() == 1) {
                        break;
                    }
                    // pop removes the entry at once, so the next pass sees the activity below
                    // without waiting for onActivityDestroyed.
                    tmp = activityStack.pop();
                    tmp.finish();
                }
                if (resultListener != null) {
                    resultListener.onResult(false);
                }
            });
        } else {
            if (resultListener != null) {
                resultListener.onResult(true);
            }
        }
    }

    /**
     * Queued files are processed on the next background-to-foreground change, not at once.
     */
    public void addDealWithFile(NeedDealWithFile need) {
        needDealWithFiles.add(need);
    }

    /**
     * Drains the queue on a new thread and drops entries whose file no longer exists. The Toast is
     * posted to the main looper, and it shows once per drain when at least one file was handed to
     * FileManager.
     */
    private void dealWithFiles() {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean deal = false;
            NeedDealWithFile file;
            while ((file = needDealWithFiles.poll()) != null) {
                if (file.file.exists()) {
                    deal = true;
                    FileManager.getInstance().addOtherTypeFile(file.file, file.file.getName()
                            , file.type, file.subjectName);
                }
            }
            if (deal) {
                handler.post(() -> {
                    Toast.makeText(App.getInstance(), "文件已保存", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * Resolves a string resource through the App instance, so it needs onCreate to have run.
     */
    public static String sGetString(int str) {
        return getInstance().getString(str);
    }

    /**
     * Uses the resource text as a String.format pattern in the default locale.
     */
    public static String sStrFormat(int str, Object... args) {
        String formatStr = sGetString(str);
        return String.format(formatStr, args);
    }

    /**
     * Formats the current time as yyyy-MM-dd HH:mm:ss in the default locale and passes it as the
     * single format argument of the resource.
     */
    public static String sStrFormatDate(int str) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sStrFormat(str, simpleDateFormat.format(Calendar.getInstance().getTime()));
    }

    /**
     * The application context is cast to App, so the context must belong to this app. One proxy
     * server per App is created on the first call and reused after that.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        App app = (App) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer proxy;

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }

    /**
     * These dialog views are assigned in convertView. The Handler reads them while downloading,
     * and the dismiss listener reads them when the dialog closes.
     */
    CommonDialog updateDialog;
    private ProgressBar pb_dialog_new_version;
    private RelativeLayout rl_dialog_new_version_progress;

    /**
     * The message code shared by downloadFile, the Handler and onTerminate.
     */
    private static final int MSG_WHAT_DOWNLOAD = 99;
    /**
     * A non-empty value marks a pending download for the dismiss listener. It is cleared on
     * cancel, on the notice-only confirm, on failure, when there is no newer build, and on
     * completion.
     */
    private String appUrl = "";

    /**
     * Set true only by the download confirm button and reset to false by each check result. The
     * download loop reads it after every chunk, so a later check result stops a running download.
     */
    private boolean canDownload = false;
    public void autoCheckUpdate(BaseActivity activity) {
        // 18,000,000 ms is 5 hours. lastUpdateCheck starts at -1, so the first call always checks.
        // checkUpdate stamps the time before sending the request, so a failed check also waits 5
        // hours.
        if (System.currentTimeMillis() - App.getInstance().lastUpdateCheck >= 18000000L) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    checkUpdate(activity, false);
                }
            });
        }

    }
    public long lastUpdateCheck = -1;
    /**
     * Both branches send the same request and handle server failures alike. When isLinpirer
     * returns true, the dialog only informs: cancel is hidden and confirm just dismisses.
     * Otherwise confirm downloads the APK. A visible dialog from an earlier check is dismissed
     * first.
     */
    public void checkUpdate(BaseActivity activity, boolean showNotice) {
        App.getInstance().lastUpdateCheck = System.currentTimeMillis();
        if (PadOptionManager.getInstance().isLinpirer()) {
            if (updateDialog != null && updateDialog.isVisible()) {
                updateDialog.dismissAllowingStateLoss();
            }
            HttpApi.checkUpdate("1")
                    .subscribeWith(new MyDisposableSubscriber<BaseResult<ApkLatestVersionResult>>(true) {
                        @Override
                        public void onServerFail(BaseResult baseResult) {
                            // A failed check clears the pending URL and the download flag.
                            // showNotice decides whether the server message, or the default
                            // up-to-date text, is shown.
                            appUrl = "";
                            canDownload = false;
                            if (showNotice) {
                                if (!TextUtils.isEmpty(baseResult.getMsg()))
                                    Toast.makeText(App.getInstance(), baseResult.getMsg(), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(App.getInstance(), "已经是最新版本", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onSuccess(BaseResult<ApkLatestVersionResult> result) {
                            try {
                                canDownload = false;
                                appUrl = result.getData().getFileUrl();
                                // Dialog size comes from the display passed through
                                // DensityUtil.px2dp, truncated to int, then multiplied by 9/25 for
                                // width and 157/200 for height in integer math. A converted width
                                // of 1280 gives 460, and a height of 800 gives 628.
                                DisplayMetrics dm = new DisplayMetrics();
                                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                                // The server code arrives as a string. A non-numeric value throws
                                // NumberFormatException, which the catch below reports as up to
                                // date when showNotice is true. Example: server 12 against local
                                // 11 shows the dialog, while 11 against 11 does not.
                                if (Integer.parseInt(result.getData().getVersionCode()) > getVersionCode()) {
                                    updateDialog = CommonDialog.init()
                                            .setLayoutId(R.layout.dialog_new_version);
                                    updateDialog.setConvertListener(new ViewConvertListener() {
                                        @Override
                                        public void convertView(ViewHolder holder, BaseDialog dialog) {

                                            TextView tv_dialog_new_version_name = holder.getView(R.id.tv_dialog_new_version_name);
                                            TextView tv_dialog_new_version_content = holder.getView(R.id.tv_dialog_new_version_content);
                                            TextView ctv_dialog_new_version_cancel = holder.getView(R.id.ctv_dialog_new_version_cancel);
                                            TextView ctv_dialog_new_version_confirm = holder.getView(R.id.ctv_dialog_new_version_confirm);
                                            pb_dialog_new_version = holder.getView(R.id.pb_dialog_new_version);
                                            RelativeLayout rl_dialog_new_version_content = holder.getView(R.id.rl_dialog_new_version_content);
                                            rl_dialog_new_version_progress = holder.getView(R.id.rl_dialog_new_version_progress);
                                            rl_dialog_new_version_content.setVisibility(View.VISIBLE);
                                            rl_dialog_new_version_progress.setVisibility(View.GONE);

                                            tv_dialog_new_version_name.setText("v" + result.getData().getVersionName());
                                            tv_dialog_new_version_content.setText(result.getData().getReleaseNote());

                                            // Only the confirm button is shown in this branch, and
                                            // it dismisses without downloading.
                                            ctv_dialog_new_version_cancel.setVisibility(View.GONE);
                                            ctv_dialog_new_version_confirm.setText("知道了");

                                            ctv_dialog_new_version_cancel.setOnClickListener(new NoDoubleClickListener() {
                                                @Override
                                                public void onNoDoubleClick(View view) {
                                                    appUrl = "";
                                                    updateDialog.dismiss();
                                                }
                                            });

                                            ctv_dialog_new_version_confirm.setOnClickListener(new NoDoubleClickListener() {
                                                @Override
                                                protected void onNoDoubleClick(View v) {
                                                    appUrl = "";
                                                    updateDialog.dismiss();
                                                }
                                            });
                                        }
                                    })
                                            .setDimAmount(0.5f)
                                            .setGravity(Gravity.CENTER)
                                            .setWidth((int) DensityUtil.px2dp(App.getInstance(), dm.widthPixels) * 9 / 25)
                                            .setHeight((int) DensityUtil.px2dp(App.getInstance(), dm.heightPixels) * 157 / 200)
                                            .setOutCancel(true)
                                            .show(activity.getSupportFragmentManager());
                                } else {
                                    appUrl = "";
                                    if (showNotice)
                                        Toast.makeText(App.getInstance(), "已经是最新版本", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Any exception while parsing or building the dialog clears the
                                // pending URL, and shows the up-to-date text only when showNotice
                                // is true.
                                appUrl = "";
                                e.printStackTrace();
                                if (showNotice)
                                Toast.makeText(App.getInstance(), "已经是最新版本", Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onFinaly() {
                            super.onFinaly();
                        }
                    });
        } else {
            if (updateDialog != null && updateDialog.isVisible()) {
                updateDialog.dismiss();
            }
            HttpApi.checkUpdate("1")
                    .subscribeWith(new MyDisposableSubscriber<BaseResult<ApkLatestVersionResult>>(true) {
                        @Override
                        public void onServerFail(BaseResult baseResult) {
                            appUrl = "";
                            canDownload = false;
                            if (showNotice) {
                                if (!TextUtils.isEmpty(baseResult.getMsg()))
                                    Toast.makeText(App.getInstance(), baseResult.getMsg(), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(App.getInstance(), "已经是最新版本", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onSuccess(BaseResult<ApkLatestVersionResult> result) {
                            try {
                                // canDownload is cleared on every new result, which stops a
                                // download that is still running from an earlier confirm.
                                canDownload = false;
                                appUrl = result.getData().getFileUrl();
                                DisplayMetrics dm = new DisplayMetrics();
                                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                                if (Integer.parseInt(result.getData().getVersionCode()) > getVersionCode()) {
                                    updateDialog = CommonDialog.init()
                                            .setLayoutId(R.layout.dialog_new_version);
                                    updateDialog.setConvertListener(new ViewConvertListener() {
                                        @Override
                                        public void convertView(ViewHolder holder, BaseDialog dialog) {

                                            TextView tv_dialog_new_version_name = holder.getView(R.id.tv_dialog_new_version_name);
                                            TextView tv_dialog_new_version_content = holder.getView(R.id.tv_dialog_new_version_content);
                                            TextView ctv_dialog_new_version_cancel = holder.getView(R.id.ctv_dialog_new_version_cancel);
                                            TextView ctv_dialog_new_version_confirm = holder.getView(R.id.ctv_dialog_new_version_confirm);
                                            pb_dialog_new_version = holder.getView(R.id.pb_dialog_new_version);
                                            RelativeLayout rl_dialog_new_version_content = holder.getView(R.id.rl_dialog_new_version_content);
                                            rl_dialog_new_version_progress = holder.getView(R.id.rl_dialog_new_version_progress);
                                            rl_dialog_new_version_content.setVisibility(View.VISIBLE);
                                            rl_dialog_new_version_progress.setVisibility(View.GONE);

                                            tv_dialog_new_version_name.setText("v" + result.getData().getVersionName());
                                            tv_dialog_new_version_content.setText(result.getData().getReleaseNote());

                                            // Here cancel is visible. It clears appUrl before
                                            // dismissing, so the dismiss listener shows no
                                            // background-download message.
                                            ctv_dialog_new_version_cancel.setOnClickListener(new NoDoubleClickListener() {
                                                @Override
                                                public void onNoDoubleClick(View view) {
                                                    appUrl = "";
                                                    updateDialog.dismiss();
                                                }
                                            });

                                            ctv_dialog_new_version_confirm.setOnClickListener(new NoDoubleClickListener() {
                                                @Override
                                                protected void onNoDoubleClick(View v) {
                                                    // Confirm switches the dialog to the progress view
                                                    // and deletes any earlier update.apk, so a stale
                                                    // file cannot be installed. It then sets canDownload
                                                    // and starts the worker. The dialog stays open to
                                                    // show progress.
                                                    rl_dialog_new_version_content.setVisibility(View.GONE);
                                                    rl_dialog_new_version_progress.setVisibility(View.VISIBLE);

                                                    String apkPath = FileManager.getInstance().BASE_PATH +"/update.apk";
                                                    File f = new File(apkPath);
                                                    if (f.exists()) {
                                                        f.delete();
                                                    }

                                                    canDownload = true;
                                                    downloadFile(result.getData().getFileUrl(), FileManager.getInstance().BASE_PATH +"/update.apk");
                                                }
                                            });
                                        }
                                    })
                                            .setDimAmount(0.5f)
                                            .setGravity(Gravity.CENTER)
                                            .setWidth((int) DensityUtil.px2dp(App.getInstance(), dm.widthPixels) * 9 / 25)
                                            .setHeight((int) DensityUtil.px2dp(App.getInstance(), dm.heightPixels) * 157 / 200)
                                            .setOutCancel(true)
                                            .show(activity.getSupportFragmentManager())
                                            .setOnDismissListener((dialogInterface) -> {
                                                // Dismissing while the progress view is shown and
                                                // appUrl is still set leaves the download running,
                                                // because canDownload stays true, and tells the user
                                                // installation follows. Any other dismiss clears
                                                // appUrl.
                                                if (!TextUtils.isEmpty(appUrl)
                                                        && rl_dialog_new_version_progress != null
                                                        && rl_dialog_new_version_progress.getVisibility() == View.VISIBLE) {
                                                    Toast.makeText(App.getInstance(), "下载任务移至后台进行，完成后开始安装", Toast.LENGTH_SHORT).show();
                                                } else
                                                    appUrl = "";
                                            });
                                } else {
                                    appUrl = "";
                                    if (showNotice)
                                        Toast.makeText(App.getInstance(), "已经是最新版本", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                appUrl = "";
                                e.printStackTrace();
                                if (showNotice)
                                    Toast.makeText(App.getInstance(), "已经是最新版本", Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onFinaly() {
                            super.onFinaly();
                        }
                    });
        }
    }

    /**
     * Reads the whole body into memory and writes it to out_path in one call after the loop ends.
     * The file is created, or truncated, before reading starts and holds nothing until that write.
     */
    private void downloadFile(String httpUrl, final String out_path) {
        final File file = new File(out_path);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    URL url = new URL(httpUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    in = conn.getInputStream();
                    // getContentLength returns -1 when the server declares no length.
                    int fileLength = conn.getContentLength();
                    byte[] bytes = new byte[5 * 1024];
                    int len = -1;
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    out = new FileOutputStream(file);
                    int count = 0;
                    int progress = 0;
                    // The read happens before canDownload is checked. When the flag is cleared,
                    // len therefore holds the last chunk size rather than -1, no completion is
                    // sent, and the bytes buffered so far are still written to the file.
                    while ((len = in.read(bytes)) > -1 && canDownload) {
                        bout.write(bytes, 0, len);
                        count = count + len;
                        // Progress is a whole percent of the declared content length. For example,
                        // 2,560,000 of 10,240,000 bytes gives 25, and 5,120 of 1,000,000 gives 0.
                        // It reaches 100 only when every declared byte has been read; that message
                        // waits until the file is written.
                        progress = (int) ((count / (float) fileLength) * 100);
                        if (progress >= 100) continue;
                        Message msg = new Message();
                        msg.what = MSG_WHAT_DOWNLOAD;
                        msg.arg1 = progress;
                        handler.sendMessage(msg);
                    }
                    bout.flush();
                    out.write(bout.toByteArray());

                    bout.close();
                    in.close();
                    out.close();
                    // Completion is sent when every declared byte was read, or when no length was
                    // declared (-1) and the stream reached its end. With no declared length, the
                    // in-loop percentages come out negative.
                    if (progress >= 100 || (fileLength < 0 && len == -1)) {
                        handler.sendMessage(handler.obtainMessage(MSG_WHAT_DOWNLOAD, 100, 0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // These repeat the explicit closes so the streams are also closed when an
                    // exception skipped them.
                    closeQuietly(in);
                    closeQuietly(out);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * A null argument is ignored, and an IOException from close is swallowed.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    public FileUploadMan fileUploadMan;
    // 日志上传路径
    String logPath;

    /**
     * 上传日志目录下的文件
     *
     * @param newFile 不传到服务器的文件，也就是正在写入的文件
     */
    private void uploadFileWithoutFile(File newFile) {
        try {
            // Without a stored token nothing is pruned or uploaded.
            if (TextUtils.isEmpty(SPUtils.getString(SpConstant.token))) {
                return;
            }

            // Pruning runs before the uploads, so the oldest files over the size cap are deleted
            // rather than uploaded.
            manageLogFile();

            // Remote folder: LOG_ALL plus year/month/day/. The month is shifted by one because
            // Calendar months start at 0, so March (2) becomes 3. School name, first class name
            // and student name are then appended, each only when non-empty. Each
            // Calendar.getInstance() call reads the clock on its own.
            logPath = Constants.LOG_ALL
                    + Calendar.getInstance().get(Calendar.YEAR)
                    + "/"
                    + (Calendar.getInstance().get(Calendar.MONTH) + 1)
                    + "/"
                    + Calendar.getInstance().get(Calendar.DATE) + "/";
            if (SocketClient.getInstance().getStudentInfo() != null) {
                if (!TextUtils.isEmpty(SocketClient.getInstance().getStudentInfo().getSchoolName())) {
                    logPath += SocketClient.getInstance().getStudentInfo().getSchoolName() + "/";
                }
                if (SocketClient.getInstance().getStudentInfo().getClassInfoList() != null
                        && SocketClient.getInstance().getStudentInfo().getClassInfoList().size() > 0
                        && !TextUtils.isEmpty(SocketClient.getInstance().getStudentInfo().getClassInfoList().get(0).getClassName())) {
                    logPath += SocketClient.getInstance().getStudentInfo().getClassInfoList().get(0).getClassName() + "/";
                }
                if (!TextUtils.isEmpty(SocketClient.getInstance().getStudentInfo().getStudentName())) {
                    logPath += SocketClient.getInstance().getStudentInfo().getStudentName() + "/";
                }
            }

            File f = new File(STUDENT_LOG_PATH);
            if (f.exists() && f.isDirectory()) {
                File[] tempF = f.listFiles();
                // Each log file gets its own upload thread and is deleted only when uploadLogFile
                // returns non-null. The threads read the logPath field when they run.
                for (int k = 0; k < tempF.length; k++) {
                    final File tempFile = tempF[k];
                    if (tempFile.exists()) {
                        if (newFile != null) {
                            // Files are compared by absolute path, so the file currently being
                            // written, passed as newFile, is skipped.
                            if (!newFile.getAbsoluteFile().equals(tempFile.getAbsoluteFile())) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (fileUploadMan.uploadLogFile(tempFile, logPath) != null) {
                                            tempFile.delete();
                                        }
                                    }
                                }).start();
                            }
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (fileUploadMan.uploadLogFile(tempFile, logPath) != null) {
                                        tempFile.delete();
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the log files oldest-modified first, then deletes from the front while the folder,
     * summed recursively, exceeds 104,857,600 bytes (100 MiB). Example: at 120 MiB with oldest
     * files of 15 and 10 MiB, both are deleted and the folder ends at 95 MiB.
     */
    private void manageLogFile() {
        File f = new File(STUDENT_LOG_PATH);
        if (f.exists() && f.isDirectory()) {
            File[] tempF = f.listFiles();
            List<File> tempFileList = new ArrayList<>();
            // requireNonNull throws when listFiles returns null. uploadFileWithoutFile's catch
            // receives that exception.
            Collections.addAll(tempFileList, Objects.requireNonNull(tempF));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tempFileList.sort(new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        return Long.compare(o1.lastModified(), o2.lastModified());
                    }
                });
            } else {
                Collections.sort(tempFileList, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        return Long.compare(o1.lastModified(), o2.lastModified());
                    }
                });
            }
            if (getFolderSize(new File(STUDENT_LOG_PATH)) > MAX_LOG_LENGTH) {
                deleteOldFile(tempFileList);
            }
        }
    }

    /**
     * Deletes one file per call and recomputes the folder size each time. If the list empties
     * while the folder is still over the cap, remove(0) throws IndexOutOfBoundsException, and the
     * exception reaches uploadFileWithoutFile's catch.
     */
    private void deleteOldFile(List<File> fileList) {
        File tempFile = fileList.remove(0);
        tempFile.delete();
        if (getFolderSize(new File(STUDENT_LOG_PATH)) > MAX_LOG_LENGTH) {
            deleteOldFile(fileList);
        }
    }

    /**
     * Computed once, when the class loads, from the external storage root.
     */
    private static final String STUDENT_LOG_PATH = Environment.getExternalStorageDirectory() +"/logger";

    /**
     * 取得文件夹大小
     */
    private long getFolderSize(File file) {
        // Sums file lengths recursively through subfolders. If listFiles returns null, the
        // exception is caught and the sum so far is returned: 0 for a missing directory.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 104,857,600 is 100 × 1024 × 1024 bytes, the cap manageLogFile keeps the log folder under.
     */
    private static long MAX_LOG_LENGTH = 104857600L;
    private static long MAX_LOG_TIME = 3600000L;
    private static final boolean IS_ALL_LOG_ON = false;

    /**
     * Builds the crash-report configuration. It uses the stored mac as unique id when one is
     * present, a fixed build string and build number, and debugMode from BuildConfig.DEBUG. The
     * two literals compared below differ, so the type is always set to Release.
     */
    public void initBuglyPro() {
        String appID = "YOUR_BUGLY_APP_ID";
        String appKey = "YOUR_BUGLY_APP_KEY";

        BuglyBuilder builder = new BuglyBuilder(appID, appKey);
        String mac = SPUtils.getString(SpConstant.mac);
        if (mac != null) {
            builder.uniqueId = mac;
        }
        builder.deviceModel = Build.MODEL;
        builder.appVersion = "3.0.2_137";
        builder.buildNumber = String.valueOf(137);
        if (Objects.equals("正式版", "测试版")) {
            builder.appVersionType = "Debug";
        } else {
            builder.appVersionType = "Release";
        }
        builder.appChannel = "unset";
        builder.logLevel = BuglyLogLevel.LEVEL_DEBUG;
        builder.enableAllThreadStackCrash = true;
        builder.enableAllThreadStackAnr = true;
        builder.enableCrashProtect = true;
        builder.debugMode = BuildConfig.DEBUG;
        builder.setCrashHandleListener(new CrashHandleListener() {
            @Override
            public byte[] getCrashExtraData(boolean isNativeCrashed, String crashType, String crashAddress, String crashStack, int nativeSiCode, long crashTime) {
                // No extra binary data is attached to any crash.
                return new byte[0];
            }

            @Override
            public String getCrashExtraMessage(boolean isNativeCrashed, String crashType, String crashAddress, String crashStack, int nativeSiCode, long crashTime) {
                // Java crashes carry MyLogger's cached log text. Native crashes carry no extra
                // message.
                if (isNativeCrashed) return null;
                return MyLogger.getLogCacheString();
            }

            @Override
            public void onCrashHandleStart(boolean isNativeCrashed) {

            }

            @Override
            public boolean onCrashHandleEnd(boolean isNativeCrashed) {
                return false;
            }

            @Override
            public boolean onCrashSaving(boolean isNativeCrashed, String crashType, String crashAddress, String crashStack, int nativeSiCode, long crashTime, String userId, String deviceId, String crashUuid, String processName) {
                return false;
            }
        });
        Bugly.init(this, builder);
    }

    private boolean isInitLogger = false;

    /**
     * Adds only the logcat sink. Rotation callbacks such as onLogFileChanged are not connected by
     * this method.
     */
    private void initLogger() {
        MyLogger.addLogcatLogger();
    }

    /**
     * After uploadLogsAndEnable has run, each rotation uploads every log file except the new one
     * being written.
     */
    private void onLogFileChanged(File oldFile, File newFile) {
        if (!uploadEnable) return;
        uploadFileWithoutFile(newFile);
    }

    /**
     * Returns the student id in square brackets, or an empty string when no student info is held.
     * It uses the getter without the check.
     */
    private static String getStudentTag() {

        StudentInfoResult studentInfo = SocketClient.getInstance().getStudentInfoNoCheck();
        if (studentInfo != null) {
            return "[" + studentInfo.getId() + "]";
        }
        return "";
    }

    /**
     * Only the first call sets the flag. Later calls return at once.
     */
    public void initMyLogger() {
        if (isInitLogger) return;
        isInitLogger = true;
    }

    private boolean uploadEnable = false;

    /**
     * A null argument excludes nothing, so every log file is queued for upload before
     * rotation-driven uploads are switched on.
     */
    private void uploadLogsAndEnable() {
        uploadFileWithoutFile(null);
        uploadEnable = true;
    }

    private ScreenActionReceiver receiver;

    private class ScreenActionReceiver extends BroadcastReceiver {
        /**
         * The flag prevents registering twice and prevents unregistering a receiver that is not
         * registered. The framework throws IllegalArgumentException for the latter.
         */
        private boolean isRegisterReceiver = false;

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Both actions are only logged. No app state changes.
            String action = intent.getAction();
            if (action.equals("android.intent.action.SCREEN_ON")) {
                MyLogger.d(TAG, "屏幕解锁广播...");
            } else if (action.equals("android.intent.action.SCREEN_OFF")) {
                MyLogger.d(TAG, "屏幕加锁广播...");
            }
        }

        public void registerScreenActionReceiver(Context mContext) {
            if (!isRegisterReceiver) {
                isRegisterReceiver = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.SCREEN_OFF");
                filter.addAction("android.intent.action.SCREEN_ON");
                MyLogger.d(TAG, "注册屏幕解锁、加锁广播接收者...");
                // Registered on the context passed in, which onCreate supplies as the Application.
                mContext.registerReceiver(this, filter);
            }
        }

        public void unRegisterScreenActionReceiver(Context mContext) {
            if (isRegisterReceiver) {
                isRegisterReceiver = false;
                MyLogger.d(TAG, "注销屏幕解锁、加锁广播接收者...");
                mContext.unregisterReceiver(this);
            }
        }
    }

    /**
     * 初始化科大讯飞SDK
     */
    private static boolean isInitIFlyTek = false;

    /**
     * The static flag makes this run once per process, even if called again. The SDK receives its
     * configuration as an appid=value string ending in a comma.
     */
    public void initIFlyTek() {
        if (isInitIFlyTek) return;
        isInitIFlyTek = true;
        // 初始化语音库
        SpeechUtility.createUtility(App.this, "appid" + "="
                + "YOUR_IFLYTEK_APP_ID" + ",");
    }

    /**
     * Hosts that preloadhost contacts.
     */
    private static String[] preLoadHosts = {
            "http://open.xf-yun.com",
            "http://hdns.xf-yun.com",
            "http://hfdns1.iflytek.com",
            "http://ise-api.xfyun.cn",

            "http://dev.voicecloud.cn",
            "http://pro.bugly.qq.com",
            "http://dz-ime.xf-yun.com",
            "http://imemerge.xf-yun.com",
            "http://7s.xf-yun.com",

            "http://show.openspeech.cn",
            "http://scs.openspeech.cn",
            "http://hdns.openspeech.cn",
            "http://imevip.openspeech.cn"
    };

    /**
     * Starts one thread and builds one new OkHttpClient per URL. Each response is closed right
     * after execute, and the outcome is only logged, so completion order is not fixed and failures
     * change nothing.
     */
    public void preloadhost() {
        for (String url : preLoadHosts) {

            new Thread(new Runnable() {

                @Override
                public void run() {

                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    OkHttpClient client = new OkHttpClient().newBuilder()
                            .retryOnConnectionFailure(true)
                            .build();
                    Call call = client.newCall(request);
                    try {
                        call.execute().close();
                        Log.e(TAG, "success url:" + url);
                    } catch (IOException e) {
                        Log.e(TAG, "fail url:" + url);
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Immutable record queued by addDealWithFile. dealWithFiles checks that the file still exists,
     * then passes it to FileManager with its own name, the type and the subject name.
     */
    public static class NeedDealWithFile {
        private final File file;
        private final int type;
        private final String subjectName;

        public NeedDealWithFile(File file, int type, String subjectName) {
            this.file = file;
            this.type = type;
            this.subjectName = subjectName;
        }
    }
}

package edu.jalnevan.student;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import classroom.console.ClassroomConsole;
import edu.jalnevan.screen_caster.manage.ScreenCaptureManage;
import edu.jalnevan.screen_caster.manage.ScreenCaptureManageTest;
import edu.jalnevan.student.activity.ClassActivity;
import edu.jalnevan.student.manager.ActivityManager;
import edu.jalnevan.student.manager.FileUploadMan;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.HttpApiTest;
import edu.jalnevan.student.network.RetrofitHolder;
import edu.jalnevan.student.network.result.StudentInfoResult;
import edu.jalnevan.student.service.manage.FloatManage;
import school.cloud.ObjectStorage;
import school.cloud.SchoolCloud;
import the.flash.udp.UdpPacket;
import the.flash.util.GsonUtils;

/**
 * A class in session, run by the console stand-in, that the student joins as the app does: signed
 * in to the cloud stand-in, the student picks the console from the master list, and the login
 * reply brings ClassActivity and enterClassInit. leave() ends it.
 */
public final class InClass {
    public final App app = (App) RuntimeEnvironment.getApplication();
    public final ClassroomConsole console;
    public final ClassActivity activity;
    /** The storage stand-in's folder: bucket/key. */
    public final File stored;
    public final ObjectStorage storage;
    /** Drives the class screen; activity stays the first instance after a recreate(). */
    public final ActivityController<ClassActivity> screen;
    private final SchoolCloud cloud;

    /** classState: the console's class description; the student s18 (class monitor) is added unless it lists the students. */
    public InClass(String classState) throws Exception {
        this(classState, null);
    }

    /** served: the folder of files the console serves over HTTP. */
    public InClass(String classState, File served) throws Exception {
        // Screens that earlier tests left alive (never destroyed) would still take the app's events.
        for (Activity stale : new ArrayList<>(ActivityManager.getInstance().getActivityStack())) {
            EventBus.getDefault().unregister(stale);
            ActivityManager.getInstance().removeActivity(stale);
        }
        // The float service binding is static and would still serve an earlier test's App.
        FloatManage.DeInit(app);
        FloatManage.Init(app);
        stored = Files.createTempDirectory("storage").toFile();
        storage = new ObjectStorage(stored);
        storage.start(0);
        cloud = new SchoolCloud(new JsonObject(), "http://127.0.0.1:" + storage.port());
        cloud.start(0);
        System.setProperty(RetrofitHolder.BASE_URL_PROPERTY, "http://127.0.0.1:" + cloud.port() + "/");
        System.setProperty(FileUploadMan.OBS_FILES_URL_PROPERTY, "http://127.0.0.1:" + storage.port() + "/%s/");
        JsonObject description = JsonParser.parseString(classState).getAsJsonObject();
        description.add("classListResult", JsonParser.parseString("{id:18,type:1}"));
        if (!description.has("allStudents"))
            description.add("allStudents", JsonParser.parseString("[{id:'s18',name:'Ann',monitor:true}]"));
        console = new ClassroomConsole(description, served, 0, 0);
        console.start();
        HttpApiTest.signIn();
        SocketClient.getInstance().setUserInfo(GsonUtils.getGsonInstance().fromJson(
                "{id:'s18',studentName:'Ann',classInfoList:[{classId:18,classType:1,className:'Class 18'}]}",
                StudentInfoResult.class));
        app.loginInit();
        // WorkActivity's part (it needs the download manager, outside this test): on the login
        // reply (LOGINSUCCESS) the class screen starts and enterClassInit runs.
        boolean[] loggedIn = {false};
        Handler work = new Handler(Looper.getMainLooper(), msg -> loggedIn[0] |= msg.what == SocketClient.LOGINSUCCESS);
        SocketClient.getInstance().regHandler(work);
        UdpPacket master = new UdpPacket();
        master.host = "127.0.0.1";
        master.setPort(console.port());
        master.setClassId(18);
        SocketClient.getInstance().handConnectSocket(master, new SocketClient.ConnectCallBack() {
            public void onSuccess() {
            }

            public void onFail(String msg) {
                fail(msg);
            }
        });
        until(() -> loggedIn[0]);
        SocketClient.getInstance().unRegHandler(work);
        screen = Robolectric.buildActivity(ClassActivity.class).setup();
        activity = screen.get();
        app.enterClassInit();
        idle(300);
    }

    /**
     * The teacher starts mirroring (4100001) and the student consents: the screen capture runs,
     * its frames from ScreenCaptureManageTest.ScreenFrames.
     */
    public void startCapture() throws InterruptedException {
        console.broadcast(4100001, "{}");
        ShadowActivity screen = shadowOf(activity);
        until(() -> screen.peekNextStartedActivityForResult() != null);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, ScreenCaptureManageTest.consent());
        idle(100);
    }

    public void leave() {
        SocketClient.getInstance().handDisConnect();
        app.quitClassDeInit();
        app.loginOutDeInit();
        ScreenCaptureManage.DeInit(app);
        ScreenCaptureManage.CONTRACT_RESULT = null;
        FloatManage.DeInit(app);
        console.stop();
        System.clearProperty(RetrofitHolder.BASE_URL_PROPERTY);
        System.clearProperty(FileUploadMan.OBS_FILES_URL_PROPERTY);
        cloud.stop();
        storage.stop();
        idle(500);
        // Its handlers leave SocketClient (a message the main looper must run) and the event bus.
        screen.pause().stop().destroy();
        idle(100);
    }

    /** Runs the main looper for ms milliseconds of its clock. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds, for up to 10 s of real time. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The colours of the pixels that the view draws (under native graphics), its clear ones 0. */
    public static Set<Integer> colors(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[view.getWidth() * view.getHeight()];
        bitmap.getPixels(pixels, 0, view.getWidth(), 0, 0, view.getWidth(), view.getHeight());
        Set<Integer> colors = new HashSet<>();
        for (int pixel : pixels) colors.add(pixel);
        return colors;
    }

    /** The views shown in every window on the screen. */
    public List<View> shown() {
        List<View> views = new ArrayList<>();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) collect(root, views);
        return views;
    }

    /** The texts shown. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View view : shown()) if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        return texts;
    }

    /** Taps what shows the text (or what holds it), once a tap there does something. */
    public void tap(String text) throws InterruptedException {
        View[] found = {null};
        until(() -> {
            for (View view : shown()) {
                View target = view;
                while (target != null && !target.hasOnClickListeners()) {
                    target = target.getParent() instanceof View ? (View) target.getParent() : null;
                }
                if (target != null && view.isEnabled() && view instanceof TextView
                        && ((TextView) view).getText().toString().equals(text)) found[0] = target;
            }
            return found[0] != null;
        });
        found[0].performClick();
        idle(300);
    }

    private static void collect(View view, List<View> views) {
        if (!view.isShown()) return;
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), views);
        }
    }
}

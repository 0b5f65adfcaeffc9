package edu.jalnevan.student.fragment.interaction;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import classroom.console.ClassroomConsole;
import edu.jalnevan.student.App;
import edu.jalnevan.student.activity.ClassActivity;
import edu.jalnevan.student.manager.ActivityManager;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.result.StudentInfoResult;
import the.flash.udp.UdpPacket;
import the.flash.util.GsonUtils;

/**
 * Student s1 (Ann, team t1 "Red") in class 16 run by the console stand-in, joined as the app
 * joins: the signed-in student connects, and on the console's login answer App enters the class
 * and ClassActivity opens, as WorkActivity does.
 */
class InClass {
    final ClassroomConsole console;
    final ActivityController<ClassActivity> screen;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** extra: more class-description fields, e.g. "examBoardList:[...]" (may be empty). */
    InClass(String extra) throws Exception {
        // Screens that earlier tests left alive (never destroyed) would still take the app's events.
        for (Activity stale : new ArrayList<>(ActivityManager.getInstance().getActivityStack())) {
            EventBus.getDefault().unregister(stale);
            ActivityManager.getInstance().removeActivity(stale);
        }
        console = new ClassroomConsole(JsonParser.parseString("{lessonId:'L16',classListResult:{id:16,type:1},"
                + "allStudents:[{id:'s1',name:'Ann',teamId:'t1',teamName:'Red'},{id:'s2',name:'Bob'}],"
                + "allTeams:[{teamId:'t1',teamName:'Red',teamStudentList:[{studentId:'s1'}]},{teamId:'t2',teamName:'Blue',"
                + "teamStudentList:[{studentId:'s2'}]}]" + (extra.isEmpty() ? "" : "," + extra) + "}").getAsJsonObject(), null, 0, 0);
        console.start();
        SocketClient client = SocketClient.getInstance();
        client.setUserInfo(GsonUtils.getGsonInstance().fromJson("{id:'s1',studentName:'Ann',"
                + "classInfoList:[{classId:16,classType:1,className:'Class 16'}]}", StudentInfoResult.class));
        boolean[] joined = {false};
        Handler loginAnswer = new Handler(Looper.getMainLooper(), msg -> joined[0] |= msg.what == SocketClient.LOGINSUCCESS);
        client.regHandler(loginAnswer);
        UdpPacket master = new UdpPacket();
        master.host = "127.0.0.1";
        master.setPort(console.port());
        client.handConnectSocket(master, new SocketClient.ConnectCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(String msg) {
            }
        });
        waitFor(() -> joined[0]);
        client.unRegHandler(loginAnswer);
        App.getInstance().enterClassInit();
        screen = open(Robolectric.buildActivity(ClassActivity.class));
    }

    <T extends ActivityController<?>> T open(T controller) {
        opened.add(controller);
        controller.setup();
        idle();
        return controller;
    }

    void leave() {
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
        SocketClient.getInstance().handDisConnect();
        App.getInstance().quitClassDeInit();
        SocketClient.getInstance().logout();
        console.stop();
        idle();
    }

    /** The last payload the student sent with this command, waiting for count of them. */
    JsonObject sent(int command, int count) throws InterruptedException {
        waitFor(() -> console.received(command, count, 0).size() >= count);
        List<String> all = console.received(command, count, 0);
        return JsonParser.parseString(all.get(all.size() - 1)).getAsJsonObject();
    }

    static void idle() {
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    interface Condition {
        boolean getAsBoolean() throws InterruptedException;
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        idle();
    }

    /**
     * The shown text view, in any window (activity, dialog or float), whose text is text: the last
     * one found, so the top window's; null if none.
     */
    static TextView shown(String text) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        TextView found = null;
        for (String name : windows.getViewRootNames()) {
            TextView v = find(windows.getRootView(name), text);
            if (v != null) found = v;
        }
        return found;
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (!(view instanceof ViewGroup)) return null;
        TextView found = null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            TextView v = find(((ViewGroup) view).getChildAt(i), text);
            if (v != null) found = v;
        }
        return found;
    }

    /** Waits for text to show enabled and taps it (or the clickable view holding it). */
    static void tap(String text) throws InterruptedException {
        waitFor(() -> shown(text) != null && shown(text).isEnabled());
        View v = shown(text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        idle();
    }
}

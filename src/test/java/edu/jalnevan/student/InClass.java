package edu.jalnevan.student;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import classroom.console.ClassroomConsole;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.result.StudentInfoResult;
import the.flash.udp.UdpPacket;
import the.flash.util.GsonUtils;

/**
 * Test helper: the console stand-in on loopback (its HTTP port off the student's FileServer port)
 * and the app signed in and joined to its class as student s1 of class 1717.
 */
public final class InClass {
    private InClass() {
    }

    public static ClassroomConsole join(String classJson, File served) throws Exception {
        JsonObject description = JsonParser.parseString(classJson).getAsJsonObject();
        description.add("classListResult", JsonParser.parseString("{id:1717,type:1}"));
        ClassroomConsole console = new ClassroomConsole(description, served, 0, 0);
        console.start();
        // the pen manager that loginInit starts binds its service in process
        System.setProperty("robolectric.bindRealServices", "true");
        App.getInstance().loginInit();
        SocketClient client = SocketClient.getInstance();
        client.setUserInfo(GsonUtils.getGsonInstance().fromJson(
                "{id:'s1',studentName:'Ann',classInfoList:[{classId:1717,classType:1}]}", StudentInfoResult.class));
        UdpPacket target = new UdpPacket();
        target.host = "127.0.0.1";
        target.setPort(console.port());
        target.setClassId(1717);
        client.connectSocket(target, null, false);
        waitFor(() -> client.getLessonId() != null);
        return console;
    }

    public static void leave(ClassroomConsole console) {
        SocketClient.getInstance().handDisConnect();
        App.getInstance().loginOutDeInit();
        console.stop();
        System.clearProperty("robolectric.bindRealServices");
    }

    /**
     * Runs the main looper, the clock going on with real time (delayed work of the loopers runs),
     * until the condition holds (10 s at most).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}

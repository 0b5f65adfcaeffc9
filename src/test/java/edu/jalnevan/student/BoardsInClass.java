package edu.jalnevan.student;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import classroom.console.ClassroomConsole;
import edu.jalnevan.student.activity.ClassActivity;
import edu.jalnevan.student.manager.FileUploadMan;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.HttpApiTest;
import edu.jalnevan.student.network.RetrofitHolder;
import edu.jalnevan.student.network.result.StudentInfoResult;
import school.cloud.ObjectStorage;
import school.cloud.SchoolCloud;
import the.flash.udp.UdpPacket;
import the.flash.util.GsonUtils;

/**
 * Student s1 (Ann, class 15) in the class the console stand-in runs on loopback, and with a
 * cloud description also signed in to the school cloud stand-in, whose OBS tokens point at the
 * storage stand-in; the class screen opens the way WorkActivity opens it on the login answer.
 */
public class BoardsInClass implements AutoCloseable {
    public final ClassroomConsole console;
    public ObjectStorage storage;
    private SchoolCloud cloud;
    private boolean loggedIn;
    private final Handler login = new Handler(Looper.getMainLooper(), msg -> loggedIn |= msg.what == SocketClient.LOGINSUCCESS);

    /**
     * classJson adds to or overrides the class: lessonId L15, Ann (s1, monitor) and Bob (s2) in
     * team t1; $FILES in it stands for the address the console serves the folder files at.
     * cloudJson (null: no cloud) describes the school cloud.
     */
    public BoardsInClass(String classJson, String cloudJson, File files) throws Exception {
        int httpPort;
        try (ServerSocket free = new ServerSocket(0)) {
            httpPort = free.getLocalPort();
        }
        JsonObject description = JsonParser.parseString("{lessonId:'L15',classListResult:{id:15,type:1},"
                + "allStudents:[{id:'s1',name:'Ann',pinyinInitials:'A',monitor:true},{id:'s2',name:'Bob',pinyinInitials:'B'}],"
                + "allTeams:[{teamId:'t1',teamName:'Red',teamStudentList:[{studentId:'s1',studentName:'Ann'},{studentId:'s2',studentName:'Bob'}]}]}").getAsJsonObject();
        JsonParser.parseString(classJson.replace("$FILES", "http://127.0.0.1:" + httpPort)).getAsJsonObject().entrySet().forEach(e -> description.add(e.getKey(), e.getValue()));
        console = new ClassroomConsole(description, files, 0, httpPort);
        console.start();
        if (cloudJson != null) {
            storage = new ObjectStorage(Files.createTempDirectory("obs").toFile());
            storage.start(0);
            cloud = new SchoolCloud(JsonParser.parseString(cloudJson).getAsJsonObject(), "http://127.0.0.1:" + storage.port());
            cloud.start(0);
            System.setProperty(RetrofitHolder.BASE_URL_PROPERTY, "http://127.0.0.1:" + cloud.port() + "/");
            System.setProperty(FileUploadMan.OBS_FILES_URL_PROPERTY, "http://127.0.0.1:" + storage.port() + "/%s/");
            HttpApiTest.signIn();
        }
        SocketClient client = SocketClient.getInstance();
        client.setUserInfo(GsonUtils.getGsonInstance().fromJson("{id:'s1',studentName:'Ann',"
                + "classInfoList:[{classId:15,classType:1,className:'Class 15'}]}", StudentInfoResult.class));
        client.regHandler(login);
        UdpPacket master = new UdpPacket();
        master.host = "127.0.0.1";
        master.setPort(console.port());
        master.setClassId(15);
        client.connectSocket(master, null, false);
        until(() -> loggedIn);
    }

    public ClassActivity openClass() {
        App.getInstance().enterClassInit();
        ClassActivity activity = Robolectric.buildActivity(ClassActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going on with real time, until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The views shown under root with the given id, or with the given text when id is 0. */
    public static List<View> shown(View root, int id, String text) {
        List<View> found = new ArrayList<>();
        if (root.isShown() && (id != 0 ? root.getId() == id : root instanceof TextView && ((TextView) root).getText().toString().equals(text)))
            found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(shown(((ViewGroup) root).getChildAt(i), id, text));
        return found;
    }

    @Override
    public void close() {
        SocketClient client = SocketClient.getInstance();
        client.unRegHandler(login);
        client.handDisConnect();
        client.logout();
        console.stop();
        if (cloud != null) {
            System.clearProperty(RetrofitHolder.BASE_URL_PROPERTY);
            System.clearProperty(FileUploadMan.OBS_FILES_URL_PROPERTY);
            cloud.stop();
            storage.stop();
        }
    }
}

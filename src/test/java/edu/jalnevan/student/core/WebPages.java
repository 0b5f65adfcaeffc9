package edu.jalnevan.student.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import classroom.console.ClassroomConsole;
import edu.jalnevan.student.activity.ClassActivity;
import edu.jalnevan.student.activity.WriteToSubmitActivity;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.manager.FileUploadMan;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.HttpApiTest;
import edu.jalnevan.student.network.RequestInterface;
import edu.jalnevan.student.network.RetrofitHolder;
import school.cloud.ObjectStorage;
import school.cloud.SchoolCloud;
import the.flash.udp.UdpPacket;

/**
 * Test set-up for the bridged web pages: the school cloud and storage stand-ins with the student
 * signed in (the token the page addresses carry), the console's class joined on demand, and the
 * page's side of the bridge (the stand-in's JavaScript interface, which Robolectric's WebView
 * never calls by itself).
 */
public class WebPages extends ExternalResource {
    public final TemporaryFolder folder = new TemporaryFolder();
    public ClassroomConsole console;
    private ObjectStorage storage;
    private File stored;
    private static int calls;
    private SchoolCloud cloud;

    @Override
    protected void before() throws Throwable {
        // FileManager keeps the folders of the first test that used it; each test has its own.
        // Made again on the main thread, as the app's start makes it (sign-in reads its folders).
        Field files = FileManager.class.getDeclaredField("instance");
        files.setAccessible(true);
        files.set(null, null);
        FileManager.getInstance();
        folder.create();
        stored = folder.newFolder();
        storage = new ObjectStorage(stored);
        storage.start(0);
        String obs = "http://127.0.0.1:" + storage.port();
        cloud = new SchoolCloud(JsonParser.parseString("{}").getAsJsonObject(), obs);
        cloud.start(0);
        System.setProperty(RetrofitHolder.BASE_URL_PROPERTY, "http://127.0.0.1:" + cloud.port() + "/");
        System.setProperty(FileUploadMan.OBS_FILES_URL_PROPERTY, obs + "/%s/");
        HttpApiTest.signIn();
    }

    @Override
    protected void after() {
        if (console != null) {
            SocketClient.getInstance().handDisConnect();
            SocketClient.getInstance().logout();
            console.stop();
        }
        System.clearProperty(RetrofitHolder.BASE_URL_PROPERTY);
        System.clearProperty(FileUploadMan.OBS_FILES_URL_PROPERTY);
        cloud.stop();
        storage.stop();
        folder.delete();
    }

    /** Puts a file into the storage stand-in; returns its address there. */
    public String serve(String name, byte[] content) throws Exception {
        File file = new File(stored, "school/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return "http://127.0.0.1:" + storage.port() + "/school/" + name;
    }

    /** Joins the console's class (classJson: its description) and opens the class screen. */
    public ClassActivity joinClass(String classJson) throws Exception {
        console = new ClassroomConsole(JsonParser.parseString(classJson).getAsJsonObject(), folder.newFolder(), 0, 0);
        console.start();
        SocketClient client = SocketClient.getInstance();
        client.setUserInfo(RetrofitHolder.getGosnInstance().create(RequestInterface.class)
                .getStudentInfo().blockingFirst().getData());
        UdpPacket master = new UdpPacket();
        master.host = "127.0.0.1";
        master.setPort(console.port());
        master.setClassId(1);
        client.handConnectSocket(master, null);
        until(() -> client.getClassInfo() != null && client.getLessonId() != null);
        return Robolectric.buildActivity(ClassActivity.class).setup().get();
    }

    /** The page calls handler with data through the bridge; returns the app's answer, if any. */
    public static String call(BridgeWebView web, String handler, String data) throws Exception {
        String id = "js" + ++calls;
        page(web, "call", handler, data, id);
        String script = shadowOf(web).getLastEvaluatedJavascript();
        return script != null && script.contains("_respond(\"" + id + "\"") ? args(script).getString(1) : null;
    }

    /** The page answers the app's call with the given callback id. */
    public static void respond(BridgeWebView web, String id, String data) throws Exception {
        page(web, "respond", id, data);
    }

    private static void page(BridgeWebView web, String method, String... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("__bridgeNative");
        Method m = bridge.getClass().getMethod(method, Stream.of(args).map(a -> String.class).toArray(Class[]::new));
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
        ShadowLooper.idleMainLooper();
    }

    /** The page's file input (accepting these types) asks for files; what it gets lands in chosen[0]. */
    public static void chooseFiles(BridgeWebView web, Uri[][] chosen, String... accept) {
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() {
                        return MODE_OPEN;
                    }

                    public String[] getAcceptTypes() {
                        return accept;
                    }

                    public boolean isCaptureEnabled() {
                        return false;
                    }

                    public CharSequence getTitle() {
                        return null;
                    }

                    public String getFilenameHint() {
                        return null;
                    }

                    public Intent createIntent() {
                        return null;
                    }
                });
        ShadowLooper.idleMainLooper();
    }

    /** The page has loaded: the bridge is in it and the app's waiting calls reach it. */
    public static void loaded(BridgeWebView web) {
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        ShadowLooper.idleMainLooper();
    }

    /** The app's last call to the page's handlers: name, data, callback id. */
    public static JSONArray lastCall(BridgeWebView web) throws Exception {
        ShadowLooper.idleMainLooper();
        String script = shadowOf(web).getLastEvaluatedJavascript();
        return script == null || !script.contains("._handle(") ? new JSONArray() : args(script);
    }

    private static JSONArray args(String script) throws Exception {
        return new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')) + "]");
    }

    /**
     * The page asks host's page for the handwriting pad (openWhiteboard); the pad (requestCode)
     * answers with a drawing as it does (999, saveTo); the app must upload it to storage and hand
     * its address to the page (onDrawingData_<id>).
     */
    public void handwriting(Activity host, BridgeWebView web, int requestCode) throws Exception {
        loaded(web);
        call(web, "openWhiteboard", "d7");
        ShadowActivity.IntentForResult pad = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(WriteToSubmitActivity.class.getName(), pad.intent.getComponent().getClassName());
        assertEquals(requestCode, pad.requestCode);
        File drawing = folder.newFile("drawing.jpg");
        Files.write(drawing.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 7, (byte) 0xFF, (byte) 0xD9});
        shadowOf(host).receiveResult(pad.intent, 999, new Intent().putExtra("saveTo", drawing.getPath()));
        until(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("onDrawingData_d7"));
        JSONObject data = new JSONObject(lastCall(web).getString(1));
        assertEquals("d7", data.getString("drawId"));
        try (InputStream in = new URL(data.getString("image")).openStream()) {
            assertArrayEquals(Files.readAllBytes(drawing.toPath()), in.readAllBytes());
        }
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}

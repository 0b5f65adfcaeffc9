package edu.jalnevan.student.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import androidx.core.content.FileProvider;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import edu.jalnevan.student.InClass;
import edu.jalnevan.student.activity.WriteToSubmitActivity;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.manager.FileUploadMan;
import edu.jalnevan.student.network.HttpApiTest;
import edu.jalnevan.student.network.RetrofitHolder;
import school.cloud.ObjectStorage;
import school.cloud.SchoolCloud;

/**
 * Test set-up for the bridged web pages out of class: the school cloud and storage stand-ins with
 * the student signed in (the token the page addresses carry). Its static part plays the page's
 * side of the bridge (the stand-in's JavaScript interface, which Robolectric's WebView never calls
 * by itself), in class too.
 */
public class WebPages extends ExternalResource {
    public final TemporaryFolder folder = new TemporaryFolder();
    private ObjectStorage storage;
    private File stored;
    private static int calls;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private SchoolCloud cloud;

    @Override
    protected void before() throws Throwable {
        freshFiles();
        folder.create();
        stored = folder.newFolder();
        storage = new ObjectStorage(stored);
        storage.start(0);
        String obs = "http://127.0.0.1:" + storage.port();
        cloud = new SchoolCloud(new JsonObject(), obs);
        cloud.start(0);
        System.setProperty(RetrofitHolder.BASE_URL_PROPERTY, "http://127.0.0.1:" + cloud.port() + "/");
        System.setProperty(FileUploadMan.OBS_FILES_URL_PROPERTY, obs + "/%s/");
        HttpApiTest.signIn();
    }

    @Override
    protected void after() {
        // the screens go, so that they leave SocketClient and EventBus (kept between tests)
        screens.forEach(screen -> screen.pause().stop().destroy());
        ShadowLooper.idleMainLooper();
        System.clearProperty(RetrofitHolder.BASE_URL_PROPERTY);
        System.clearProperty(FileUploadMan.OBS_FILES_URL_PROPERTY);
        cloud.stop();
        storage.stop();
        folder.delete();
    }

    /** Opens a screen; it is closed after the test. */
    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Puts a file into the storage stand-in; returns its address there. */
    public String serve(String name, byte[] content) throws Exception {
        File file = new File(stored, "school/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return "http://127.0.0.1:" + storage.port() + "/school/" + name;
    }

    /**
     * FileManager and FileProvider keep the folders of the first test that used them; each test
     * has its own. FileManager is made again on the main thread, as the app's start makes it.
     */
    public static void freshFiles() throws Exception {
        Field files = FileManager.class.getDeclaredField("instance");
        files.setAccessible(true);
        files.set(null, null);
        FileManager.getInstance();
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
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
    public static void handwriting(Activity host, BridgeWebView web, int requestCode) throws Exception {
        loaded(web);
        call(web, "openWhiteboard", "d7");
        ShadowActivity.IntentForResult pad = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(WriteToSubmitActivity.class.getName(), pad.intent.getComponent().getClassName());
        assertEquals(requestCode, pad.requestCode);
        File drawing = File.createTempFile("drawing", ".jpg");
        Files.write(drawing.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 7, (byte) 0xFF, (byte) 0xD9});
        shadowOf(host).receiveResult(pad.intent, 999, new Intent().putExtra("saveTo", drawing.getPath()));
        InClass.until(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("onDrawingData_d7"));
        JSONObject data = new JSONObject(lastCall(web).getString(1));
        assertEquals("d7", data.getString("drawId"));
        try (InputStream in = new URL(data.getString("image")).openStream()) {
            assertArrayEquals(Files.readAllBytes(drawing.toPath()), in.readAllBytes());
        }
    }
}

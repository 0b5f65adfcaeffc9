/*
 * Runs a ClassroomConsole and a SchoolCloud locally and points the app's base URL at the cloud
 * through a system property. It then checks that HttpApi can sign in and turn a class code into
 * the console's host and port. The console starts first because the cloud is built with the
 * console's HTTP address. The public static helpers classCode, signIn and deliver are usable from
 * other tests. deliver turns an asynchronous Flowable into a value by pumping the Robolectric main
 * looper.
 */
package edu.jalnevan.student.network;

import static org.junit.Assert.assertEquals;

import classroom.console.ClassroomConsole;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.fragment.login.LoginFragment;
import edu.jalnevan.student.network.result.BaseResult;
import edu.jalnevan.student.network.result.auth.AuthOauthTokenResult;

import io.reactivex.Flowable;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import school.cloud.SchoolCloud;

/** The app's calls to the school cloud, answered by its stand-in (stubs/school/cloud). */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {
    private ClassroomConsole console;
    private SchoolCloud cloud;
    private int consoleHttp;

    @Before
    public void startCloud() throws Exception {
        // Binding port 0 makes the OS pick a free port. The socket is closed at once so the
        // console can take that port for its HTTP side.
        try (ServerSocket free = new ServerSocket(0)) {
            consoleHttp = free.getLocalPort();
        }
        console = new ClassroomConsole(new JsonObject(), null, 0, consoleHttp);
        console.start();
        // The cloud gets the console's HTTP base URL, which is how it can read /online.json the
        // way classCode does.
        cloud = new SchoolCloud(new JsonObject(), "http://127.0.0.1:1", "http://127.0.0.1:" + consoleHttp + "/");
        // Called with 0, and the port in use is read back through cloud.port() on the next line.
        cloud.start(0);
        // Cleared again in stopCloud, so the address does not leak into tests that run afterwards
        // in the same JVM.
        System.setProperty(RetrofitHolder.BASE_URL_PROPERTY, "http://127.0.0.1:" + cloud.port() + "/");
    }

    @After
    public void stopCloud() {
        // The property is cleared before the servers stop, which undoes the setup in reverse
        // order.
        System.clearProperty(RetrofitHolder.BASE_URL_PROPERTY);
        cloud.stop();
        console.stop();
    }

    @Test
    public void signsInAndFindsTheTeachersClassByItsCode() throws Exception {
        signIn();

        // The code comes from the console's own /online.json, so the lookup goes console to cloud
        // and back to the app.
        BaseResult<String> found = deliver(HttpApi.connectCode(classCode(consoleHttp)));
        JsonObject master = JsonParser.parseString(found.getData()).getAsJsonObject();
        assertEquals("127.0.0.1", master.get("host").getAsString());
        // This is the console's main port, not consoleHttp, the HTTP port it was given.
        assertEquals(console.port(), master.get("port").getAsInt());
    }

    /** The code a classroom console gives its class, read from its /online.json as the school cloud reads it. */
    public static String classCode(int consoleHttp) throws IOException {
        try (InputStream in = new URL("http://127.0.0.1:" + consoleHttp + "/online.json").openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("code").getAsString();
        }
    }

    /** Signs in as LoginFragment does: the encrypted password, then the tokens saved. */
    public static void signIn() throws InterruptedException {
        // The access token is stored under SpConstant.token, so calls made after signIn, such as
        // connectCode, are sent signed in.
        BaseResult signedIn = deliver(HttpApi.authGetToken("student1", LoginFragment.encrypt("123456", "PLACEHOLDERKEY16"), ""));
        SPUtils.putString(SpConstant.token, ((AuthOauthTokenResult) signedIn).getAccess_token());
    }

    /** What a call hands its MyDisposableSubscriber, on the main thread as the screens get it. */
    public static <T extends BaseResult> BaseResult deliver(Flowable<T> call) throws InterruptedException {
        // A one-element array, because the anonymous subscriber can only capture effectively final
        // locals but still needs to hand back a result.
        BaseResult[] got = new BaseResult[1];
        call.subscribeWith(new MyDisposableSubscriber<T>(true) {
            @Override
            public void onSuccess(T t) {
                got[0] = t;
            }

            @Override
            public void onServerFail(BaseResult t) {
                got[0] = t;
            }
        });
        // Waits at most 1000 rounds of 10 ms, about 10 seconds. Each round idles the main looper,
        // where the subscriber's callbacks arrive. If neither callback ran, the result is null.
        for (int i = 0; got[0] == null && i < 1000; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return got[0];
    }
}

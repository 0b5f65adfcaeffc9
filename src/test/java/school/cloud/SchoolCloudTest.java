package school.cloud;

import static org.junit.Assert.assertEquals;

import classroom.console.ClassroomConsole;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.ServerSocket;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;

public class SchoolCloudTest {
    private final OkHttpClient client = new OkHttpClient();

    @Test
    public void signsInAnswersTheTokenOnlyAndFindsTheClassByItsCode() throws Exception {
        int consoleHttp;
        try (ServerSocket free = new ServerSocket(0)) {
            consoleHttp = free.getLocalPort();
        }
        ClassroomConsole console = new ClassroomConsole(new JsonObject(), null, 0, consoleHttp);
        console.start();
        SchoolCloud cloud = new SchoolCloud(new JsonObject(), "http://127.0.0.1:1", "http://127.0.0.1:" + consoleHttp + "/");
        cloud.start(0);
        try {
            String base = "http://127.0.0.1:" + cloud.port() + "/";
            JsonObject refused = call(signIn(base, "654321"), 400);
            assertEquals("用户名或密码错误", refused.get("msg").getAsString());
            String token = call(signIn(base, "123456"), 200).get("access_token").getAsString();

            JsonObject info = call(new Request.Builder().url(base + "student/info").header("Authorization", "Bearer " + token), 200);
            assertEquals("1", info.getAsJsonObject("data").get("id").getAsString());
            JsonObject found = call(new Request.Builder().url(base + "connect/code?code=000000").header("Authorization", "Bearer " + token), 200);
            JsonObject master = JsonParser.parseString(found.get("data").getAsString()).getAsJsonObject();
            assertEquals(console.port(), master.get("port").getAsInt());
            assertEquals("127.0.0.1", master.get("host").getAsString());

            assertEquals(401, call(new Request.Builder().url(base + "student/info").header("Authorization", "Bearer stale"), 401).get("code").getAsInt());
        } finally {
            cloud.stop();
            console.stop();
        }
    }

    /** The password as LoginFragment sends it: AES/CBC under its key, zero padded, Base64. */
    private static Request.Builder signIn(String base, String password) throws Exception {
        byte[] key = "PLACEHOLDERKEY16".getBytes();
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        byte[] padded = new byte[16];
        System.arraycopy(password.getBytes(), 0, padded, 0, password.length());
        String sent = Base64.getMimeEncoder().encodeToString(cipher.doFinal(padded)) + "\n";
        return new Request.Builder().url(base + "auth/oauth/token?grant_type=password").post(new FormBody.Builder()
                .add("username", "student1").add("password", sent).add("deviceNumber", "").build());
    }

    private JsonObject call(Request.Builder request, int status) throws Exception {
        try (Response response = client.newCall(request.build()).execute()) {
            assertEquals(status, response.code());
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}

package edu.jalnevan.student.netty.client.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import edu.jalnevan.student.App;
import edu.jalnevan.student.InClass;
import edu.jalnevan.student.filetrans.FileManager;
import the.flash.Constants;

@RunWith(RobolectricTestRunner.class)
public class FileServerTest {

    @Test
    public void servesTheFilesPutInItsFolderInEveryClassOfALogin() throws Exception {
        File work = new File(App.getInstance().getCacheDir(), "answer.txt");
        Files.writeString(work.toPath(), "my answer");
        String name = FileManager.getInstance().copyIntoFileServer(work);
        App.getInstance().loginInit();
        try {
            // The server comes up asynchronously after loginInit, so the test polls until get
            // returns a body instead of racing the bind.
            InClass.until(() -> get(name) != null);
            assertEquals("my answer", get(name));
            // Resolving "/../name" would leave the served folder; the 404 shows the server does
            // not follow the parent step.
            assertEquals(404, status("/../" + name));

            App.getInstance().quitClassDeInit();
            // status gives -1 on ConnectException and -2 on other IOExceptions, so waiting for a
            // negative value waits until the server stops answering.
            InClass.until(() -> status("/") < 0);
            // the lesson's served files are cleared on a thread of their own
            File httpDir = FileManager.getInstance().getHttpDir();
            InClass.until(() -> !new File(httpDir, name).exists());
            // The file is written straight into the served folder rather than through
            // copyIntoFileServer, so serving it shows that re-entering picks up the folder's
            // current contents.
            Files.writeString(new File(httpDir, "next.txt").toPath(), "next class");
            App.getInstance().enterClassInit();
            InClass.until(() -> get("next.txt") != null);
            assertEquals("next class", get("next.txt"));
        } finally {
            // Runs even when an assertion fails, so the port and login state are released for
            // later tests.
            App.getInstance().quitClassDeInit();
            App.getInstance().loginOutDeInit();
            // The class managers leave SocketClient through the main looper.
            InClass.idle(100);
        }
    }

    /** The body served at /name, or null while nothing answers it with 200. */
    private static String get(String name) {
        // HttpURLConnection.getInputStream throws for error statuses such as 404, so those also
        // fall through to the null return.
        try (InputStream in = open("/" + name).getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Covers both "nothing listening" and "answered with a non-200 status", which is why
            // callers poll on null.
            return null;
        }
    }

    /** The status of a GET, or -1 when no server listens. */
    private static int status(String path) {
        try {
            return open(path).getResponseCode();
        } catch (ConnectException e) {
            return -1;
        } catch (IOException e) {
            // Kept apart from -1 so a server that is up but fails the request is not read as
            // stopped.
            return -2;
        }
    }

    private static HttpURLConnection open(String path) throws IOException {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + Constants.HTTP_FILE + path).openConnection();
    }
}

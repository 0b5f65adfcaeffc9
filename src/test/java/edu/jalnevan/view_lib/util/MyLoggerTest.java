/*
 * Checks that after addTextLogger, one log call lands both in the only file under the logger
 * folder of external storage and in the in-memory log cache.
 */
package edu.jalnevan.view_lib.util;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyLoggerTest {

    @Test
    public void textLoggerWritesLinesToATimeNamedFileUnderLogger() throws Exception {
        MyLogger.addTextLogger();
        MyLogger.i("Board", "page saved");

        File dir = new File(Environment.getExternalStorageDirectory(), "logger");
        String text = "";
        // The file may appear after i() returns, so the loop polls every 50 ms for up to 100
        // tries, about five seconds.
        for (int i = 0; i < 100 && !text.contains("page saved"); i++) {
            Thread.sleep(50);
            File[] files = dir.listFiles();
            if (files != null && files.length == 1) {
                // The name must be four digits, then five underscore-separated two-digit groups,
                // then .log.
                assertTrue(files[0].getName().matches("\\d{4}(_\\d\\d){5}\\.log"));
                text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
            }
        }
        assertTrue(text, text.contains("[INFO][Board]") && text.endsWith("page saved\n"));
        assertTrue(MyLogger.getLogCacheString().contains("[INFO][Board]page saved"));
    }
}

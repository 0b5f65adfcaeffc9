package edu.jalnevan.student.util;

import android.app.Instrumentation;
import android.util.Log;
import android.view.KeyEvent;

/**
 * System key injection.
 */
public class SystemUtil {

    /**
     * Presses BACK as the user would; Instrumentation refuses the main thread, so it runs on a
     * thread of its own.
     */
    public static void sendKeyBack() {
        new Thread(() -> {
            try {
                new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
            } catch (Exception e) {
                Log.e("SystemUtil", "sendKeyBack", e);
            }
        }).start();
    }
}

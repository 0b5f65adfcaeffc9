package cn.renrador.pen.utils;

import android.util.Log;

/**
 * Logging for the pen SDK.
 */
public class MyLog {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}

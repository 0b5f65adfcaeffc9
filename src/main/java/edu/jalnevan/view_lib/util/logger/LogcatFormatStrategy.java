/*
 * Sends each log call straight to Android's Log at the matching level, without extra formatting.
 * ASSERT is written at debug level. A priority outside the six known levels matches no case and is
 * dropped.
 */
package edu.jalnevan.view_lib.util.logger;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.logger.FormatStrategy;

/**
 * log直接打印
 */

public class LogcatFormatStrategy implements FormatStrategy {

    @Override
    public void log(int priority, @Nullable String tag, @NonNull String message) {
        switch (priority) {
            case Log.VERBOSE:
                Log.v(tag, message);
                break;
            case Log.DEBUG:
            case Log.ASSERT:
                Log.d(tag, message);
                break;
            case Log.INFO:
                Log.i(tag, message);
                break;
            case Log.WARN:
                Log.w(tag, message);
                break;
            case Log.ERROR:
                Log.e(tag, message);
                break;
        }
    }
}

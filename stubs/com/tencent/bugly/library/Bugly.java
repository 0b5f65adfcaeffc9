// Stand-in for the Bugly Pro crash-reporting SDK (not served by any registry; it reports to a
// remote service). It sends nothing: what the app tells it (start-up details, user and device
// ids, caught exceptions, uncaught crashes with the listener's extra message) goes to the app's
// log (android.util.Log, tag "Bugly") at the builder's log level or above.
package com.tencent.bugly.library;

import android.content.Context;
import android.util.Log;

import com.tencent.feedback.eup.CrashHandleListener;

public class Bugly {
    private static final String TAG = "Bugly";
    private static int logLevel = Log.WARN;

    public static synchronized void init(Context context, BuglyBuilder builder) {
        logLevel = builder.logLevel;
        log(Log.INFO, "init app " + builder.appId + " version " + builder.appVersion + " ("
                + builder.buildNumber + ", " + builder.appVersionType + ", " + builder.appChannel
                + ") device " + builder.deviceModel + " id " + builder.uniqueId, null);
        CrashHandleListener listener = builder.crashHandleListener;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (listener != null) {
                listener.onCrashHandleStart(false);
                String extra = listener.getCrashExtraMessage(false, e.getClass().getName(), null,
                        Log.getStackTraceString(e), 0, System.currentTimeMillis());
                log(Log.ERROR, "crash in " + thread.getName() + (extra == null ? "" : "\n" + extra), e);
                listener.onCrashHandleEnd(false);
            } else {
                log(Log.ERROR, "crash in " + thread.getName(), e);
            }
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }

    public static void updateUserId(Context context, String userId) {
        log(Log.INFO, "user id " + userId, null);
    }

    public static void updateUniqueId(Context context, String uniqueId) {
        log(Log.INFO, "unique id " + uniqueId, null);
    }

    public static void handleCatchException(Thread thread, Throwable e, String message, byte[] extraData) {
        handleCatchException(thread, e, message, extraData, false);
    }

    public static void handleCatchException(Thread thread, Throwable e, String message, byte[] extraData,
                                            boolean nativeCrash) {
        log(Log.WARN, "caught in " + thread.getName() + (message == null ? "" : ": " + message), e);
    }

    private static void log(int priority, String message, Throwable e) {
        if (priority >= logLevel) {
            Log.println(priority, TAG, e == null ? message : message + "\n" + Log.getStackTraceString(e));
        }
    }
}

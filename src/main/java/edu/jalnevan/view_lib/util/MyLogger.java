/*
 * Funnels log calls from any thread through one background worker. log() appends a task to a
 * lock-free queue and a record to a bounded in-memory cache, then checkQueue() starts the
 * single-thread executor only when no drain is already active. The drain task hands each entry to
 * the orhanobut Logger and then to every registered onLoggedListener; the add*Logger methods
 * register the Logger adapters, once per kind. The cache, the listener list and the queue are
 * shared static state, each guarded by its own lock, and clear() empties all three and removes
 * every Logger adapter.
 */
package edu.jalnevan.view_lib.util;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.CsvFormatStrategy;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import edu.jalnevan.view_lib.util.logger.FileDateTimeFormat;
import edu.jalnevan.view_lib.util.logger.LogcatFormatStrategy;
import edu.jalnevan.view_lib.util.logger.TextFileFormatStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

public class MyLogger {
    /**
     * Upper bound on logCache entries. Once it is reached, each new record evicts the oldest, so
     * the cache holds the latest 1024 calls.
     */
    public static final int MAX_LOG_CACHE_SIZE = 1024;

    /**
     * History of log calls, newest last, filled on the caller thread inside log() before the
     * queued output runs. It is guarded by synchronizing on the list itself.
     */
    private static final List<LogItem> logCache = new ArrayList<>();
    /**
     * Callbacks run on the executor thread after each entry reaches Logger. Adding, removing,
     * clearing and iterating all lock this list.
     */
    private static final List<onLoggedListener> onLoggedListeners = new ArrayList<>();
    /**
     * Pending output tasks, appended by any caller thread and polled only by the drain task.
     * Enqueue order is the order in which entries reach Logger and listeners.
     */
    private static final ConcurrentLinkedQueue<Runnable> logQueue = new ConcurrentLinkedQueue<>();
    /**
     * A single worker thread, so queued entries are delivered in order and never concurrently. It
     * also serves as the lock for the looping flag.
     */
    private static final ThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    /**
     * True while a drain task is submitted or running. It is read and written only inside
     * synchronized(executor), so checkQueue submits at most one drain at a time.
     */
    private static boolean looping = false;
    /**
     * Once-only guards, one per adapter kind. A repeated add call returns without registering a
     * second adapter, and clear() leaves these flags set.
     */
    private static boolean logcatLoggerAdded = false;
    private static boolean prettyLoggerAdded = false;
    private static boolean csvLoggerAdded = false;
    /**
     * Every addTextLogger overload shares this flag, so only the first text logger configuration
     * that is called takes effect.
     */
    private static boolean textLoggerAdded = false;

    public static void addLogcatLogger() {
        if (logcatLoggerAdded) return;
        logcatLoggerAdded = true;

        Logger.addLogAdapter(new AndroidLogAdapter(new LogcatFormatStrategy()));
    }

    /**
     * Clears the cache, the listeners and the pending queue, each under its own lock in turn, then
     * drops every Logger adapter. The once-only flags stay set, so add*Logger calls made after
     * this return without registering anything.
     */
    public static void clear() {
        synchronized (logCache) {
            logCache.clear();
        }
        synchronized (onLoggedListeners) {
            onLoggedListeners.clear();
        }
        logQueue.clear();
        Logger.clearLogAdapters();
    }

    public static void addPrettyLogger() {
        addPrettyLogger("PRETTY_LOGGER");
    }

    /**
     * Registers a logcat adapter that uses the library's PrettyFormatStrategy under the given tag.
     * It is ignored after the first call of either overload.
     */
    public static void addPrettyLogger(String tag) {
        if (prettyLoggerAdded) return;
        prettyLoggerAdded = true;

        PrettyFormatStrategy prettyFormatStrategy =
                PrettyFormatStrategy.newBuilder()
                .tag(tag)
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(prettyFormatStrategy));
    }

    public static void addCsvLogger() {
        addCsvLogger("CSV_LOGGER");
    }

    /**
     * Registers a DiskLogAdapter with the library's CSV strategy under the given tag. It shares
     * csvLoggerAdded with the no-argument overload, so only the first call counts.
     */
    public static void addCsvLogger(String tag) {
        if (csvLoggerAdded) return;
        csvLoggerAdded = true;

        CsvFormatStrategy csvFormatStrategy =
                CsvFormatStrategy.newBuilder()
                .tag(tag)
                .build();
        Logger.addLogAdapter(new DiskLogAdapter(csvFormatStrategy));
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice per entry. Each
     * removeOnLoggedListener call drops one occurrence.
     */
    public static void addOnLoggedListener(onLoggedListener onLoggedListener) {
        synchronized (onLoggedListeners) {
            onLoggedListeners.add(onLoggedListener);
        }
    }

    public static void removeOnLoggedListener(onLoggedListener onLoggedListener) {
        synchronized (onLoggedListeners) {
            onLoggedListeners.remove(onLoggedListener);
        }
    }

    public static void addTextLogger() {
        if (textLoggerAdded) return;
        textLoggerAdded = true;

        Logger.addLogAdapter(new DiskLogAdapter(new TextFileFormatStrategy()));
    }

    /**
     * Behaves like the maxLogTime overload called with 86400000 and no line-prefix supplier.
     */
    public static void addTextLogger(Action2<File,File> onFileChanged) {
        if (textLoggerAdded) return;
        textLoggerAdded = true;

        TextFileFormatStrategy textFileFormatStrategy = new TextFileFormatStrategy();
        // one day in milliseconds
        textFileFormatStrategy.setMaxLogTime(86400000L);
        textFileFormatStrategy.setOnFileChangeLister(onFileChanged);

        Logger.addLogAdapter(new DiskLogAdapter(textFileFormatStrategy));
    }

    public static void addTextLogger(Action2<File,File> onFileChanged, long maxLogTime) {
        if (textLoggerAdded) return;
        textLoggerAdded = true;

        TextFileFormatStrategy textFileFormatStrategy = new TextFileFormatStrategy();
        textFileFormatStrategy.setMaxLogTime(maxLogTime);
        textFileFormatStrategy.setOnFileChangeLister(onFileChanged);

        Logger.addLogAdapter(new DiskLogAdapter(textFileFormatStrategy));
    }

    public static void addTextLogger(Action2<File,File> onFileChanged, long maxLogTime, Obtain<String> linePrefixObtain) {
        if (textLoggerAdded) return;
        textLoggerAdded = true;

        TextFileFormatStrategy textFileFormatStrategy = new TextFileFormatStrategy();
        textFileFormatStrategy.setMaxLogTime(maxLogTime);
        textFileFormatStrategy.setOnFileChangeLister(onFileChanged);
        textFileFormatStrategy.setLinePrefixObtain(linePrefixObtain);

        Logger.addLogAdapter(new DiskLogAdapter(textFileFormatStrategy));
    }

    /**
     * Replaces the strategy's file naming with a FileDateTimeFormat built from a fixed date-time
     * pattern and the given extension.
     */
    public static void addTextLogger(Action2<File,File> onFileChanged, long maxLogTime, String extension) {
        if (textLoggerAdded) return;
        textLoggerAdded = true;

        TextFileFormatStrategy textFileFormatStrategy = new TextFileFormatStrategy();
        textFileFormatStrategy.setMaxLogTime(maxLogTime);
        textFileFormatStrategy.setFileFormat(new FileDateTimeFormat("yyyy_MM_dd_HH_mm_ss", extension));
        textFileFormatStrategy.setOnFileChangeLister(onFileChanged);

        Logger.addLogAdapter(new DiskLogAdapter(textFileFormatStrategy));
    }

    /**
     * Accepts both a line-prefix supplier and an extension supplier, either of which may be null.
     * Both are passed straight to the strategy and to FileDateTimeFormat.
     */
    public static void addTextLogger(Action2<File,File> onFileChanged, long maxLogTime,
                                     @Nullable Obtain<String> linePrefixObtain, @Nullable Obtain<String> extension) {
        if (textLoggerAdded) return;
        textLoggerAdded = true;

        TextFileFormatStrategy textFileFormatStrategy = new TextFileFormatStrategy();
        textFileFormatStrategy.setMaxLogTime(maxLogTime);
        textFileFormatStrategy.setFileFormat(new FileDateTimeFormat("yyyy_MM_dd_HH_mm_ss", extension));
        textFileFormatStrategy.setOnFileChangeLister(onFileChanged);
        textFileFormatStrategy.setLinePrefixObtain(linePrefixObtain);

        Logger.addLogAdapter(new DiskLogAdapter(textFileFormatStrategy));
    }

    /**
     * Each of these Log-style helpers forwards to log() with the matching android.util.Log
     * priority. Each returns 0 whatever happens, because the output is produced later on the
     * worker thread.
     */
    public static int v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
        return 0;
    }

    public static int v(String tag, String msg, Throwable tr) {
        log(Log.VERBOSE, tag, msg, tr);
        return 0;
    }

    public static int d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
        return 0;
    }

    public static int d(String tag, String msg, Throwable tr) {
        log(Log.DEBUG, tag, msg, tr);
        return 0;
    }

    public static int i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
        return 0;
    }

    public static int i(String tag, String msg, Throwable tr) {
        log(Log.INFO, tag, msg, tr);
        return 0;
    }

    public static int w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
        return 0;
    }

    public static int w(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg, tr);
        return 0;
    }

    /**
     * The message is null here, so the cached LogItem prints only the tag and then the stack
     * trace.
     */
    public static int w(String tag, Throwable tr) {
        log(Log.WARN, tag, null, tr);
        return 0;
    }

    public static int e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
        return 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
        return 0;
    }

    /**
     * Captures the arguments in a task, records them in the cache right away, then makes sure a
     * drain is running. It returns without waiting for Logger or the listeners. Example: three
     * calls in quick succession enqueue three tasks but start only one drain.
     */
    public static void log(final int priority, @Nullable final String tag, @Nullable final String message, @Nullable final Throwable throwable) {
        logQueue.add(() -> {
            Logger.log(priority, tag, message, throwable);

            // Listeners run on the worker thread while the list lock is held. A slow listener
            // therefore delays later entries and blocks callers of add/removeOnLoggedListener.
            synchronized (onLoggedListeners) {
                for (onLoggedListener listener : onLoggedListeners) {
                    listener.onLogged(priority, tag, message, throwable);
                }
            }
        });
        // The cache is written on the caller thread, so getLogCache can see an entry before its
        // queued output has run.
        checkLogCache(priority, tag, message, throwable);
        checkQueue();
    }

    /**
     * Copies the list under the lock, so callers can iterate the snapshot while logging continues.
     */
    public static List<LogItem> getLogCache() {
        synchronized(logCache) {
            return new ArrayList<>(logCache);
        }
    }

    public static String getLogCacheString() {
        StringBuilder sb = new StringBuilder();
        getLogCacheString(sb);
        return sb.toString();
    }

    /**
     * Appends one toString() line per cached item, oldest first, each followed by a newline. It
     * works on a snapshot, so the cache lock is not held while the text is built.
     */
    public static void getLogCacheString(StringBuilder sb) {
        List<LogItem> logItems = getLogCache();
        for (int i = 0; i < logItems.size(); i++) {
            sb.append(logItems.get(i).toString()).append("\n");
        }
    }

    /**
     * Once the size reaches 1024, drops index 0 (the oldest) before adding. Example: with 1024
     * entries, the next call removes the first entry and the size stays 1024.
     */
    private static void checkLogCache(int priority, @Nullable String tag, @Nullable String message, @Nullable Throwable throwable) {
        synchronized (logCache) {
            if (logCache.size() >= MAX_LOG_CACHE_SIZE) {
                logCache.remove(0);
            }
            logCache.add(new LogItem(priority, tag, message, throwable));
        }
    }

    /**
     * Starts a drain only if none is active. The drain polls until the queue looks empty. In
     * finally it clears looping and checks the queue again, because a log() call that enqueued
     * after the last poll but still saw looping as true would otherwise wait for the next call.
     */
    private static void checkQueue() {
        synchronized (executor) {
            if (looping) return;
            looping = true;
        }

        executor.execute(() -> {
            try {
                while (!logQueue.isEmpty()) {
                    Runnable runnable = logQueue.poll();
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            } finally {
                synchronized (executor) {
                    looping = false;
                }
                if (!logQueue.isEmpty()) {
                    checkQueue();
                }
            }
        });
    }

    /**
     * Invoked on the worker thread after Logger has received each entry, with the same arguments
     * that were passed to log().
     */
    public interface onLoggedListener {
        void onLogged(int priority, @Nullable String tag, @Nullable String message, @Nullable Throwable throwable);
    }

    /**
     * Immutable record of one log call, stamped with the wall-clock time when it is constructed on
     * the caller thread.
     */
    public static class LogItem {
        private final int priority;
        private final long time = System.currentTimeMillis();
        @Nullable private final String tag;
        @Nullable private final String message;
        @Nullable private final Throwable throwable;

        public LogItem(int priority, @Nullable String tag, @Nullable String message, @Nullable Throwable throwable) {
            this.priority = priority;
            this.tag = tag;
            this.message = message;
            this.throwable = throwable;
        }

        public int getPriority() {
            return priority;
        }

        /**
         * Maps the android.util.Log constant to its name. Any other value gives UNKNOWN.
         */
        public String getPriorityString() {
            switch (priority) {
                case Log.VERBOSE:
                    return "VERBOSE";
                case Log.DEBUG:
                    return "DEBUG";
                case Log.INFO:
                    return "INFO";
                case Log.WARN:
                    return "WARN";
                case Log.ERROR:
                    return "ERROR";
                case Log.ASSERT:
                    return "ASSERT";
                default:
                    return "UNKNOWN";
            }
        }

        public long getTime() {
            return time;
        }

        @Nullable
        public String getTag() {
            return tag;
        }

        @Nullable
        public String getMessage() {
            return message;
        }

        @Nullable
        public Throwable getThrowable() {
            return throwable;
        }

        /**
         * Produces "[yyyy-MM-dd HH:mm:ss][LEVEL][tag]message". The tag bracket and the message are
         * left out when null, and a present throwable adds its stack trace on a new line. Example:
         * an INFO entry with tag "Net" and message "ok" gives "[<time>][INFO][Net]ok".
         */
        @NonNull
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            // A fresh SimpleDateFormat on each call avoids sharing a formatter that is not
            // thread-safe. It formats in the device's default time zone.
            builder.append("[")
                    .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(time)))
                    .append("]");

            switch (priority) {
                case Log.VERBOSE:
                    builder.append("[VERBOSE]");
                    break;
                case Log.DEBUG:
                    builder.append("[DEBUG]");
                    break;
                case Log.INFO:
                    builder.append("[INFO]");
                    break;
                case Log.WARN:
                    builder.append("[WARN]");
                    break;
                case Log.ERROR:
                    builder.append("[ERROR]");
                    break;
                case Log.ASSERT:
                    builder.append("[ASSERT]");
                    break;
                default:
                    builder.append("[UNKNOWN]");
                    break;
            }

            if (tag != null) {
                builder.append("[").append(tag).append("]");
            }
            if (message != null) {
                builder.append(message);
            }
            if (throwable != null) {
                builder.append("\n").append(Log.getStackTraceString(throwable));
            }

            return builder.toString();
        }
    }
}

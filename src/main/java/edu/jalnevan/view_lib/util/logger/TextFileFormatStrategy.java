/*
 * Writes formatted log lines to text files under a directory on external storage. log builds each
 * line on the caller's thread and posts it to a dedicated HandlerThread. That thread appends the
 * line to the current file and then checks the size and age limits. When a limit is reached it
 * rolls to a new file named through fileFormat and tells the change listener. Every constructor
 * calls init, which creates the handler that log needs. The file, its creation time and the
 * rolling checks are only touched on the handler thread.
 */
package edu.jalnevan.view_lib.util.logger;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.logger.FormatStrategy;

import edu.jalnevan.view_lib.util.Action2;
import edu.jalnevan.view_lib.util.Obtain;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * 将log日志写入文件中
 */

public class TextFileFormatStrategy implements FormatStrategy {
    /**
     * Started once in init; its single looper makes file writes run one after another, in the
     * order log posted them.
     */
    private final HandlerThread handlerThread = new HandlerThread("TextLogger");
    private Handler handler;
    /**
     * Current target file, null until the first write; getLogFile creates it lazily and
     * checkLogFile replaces it when rolling.
     */
    private File logFile;
    /**
     * Wall-clock milliseconds when newLogFile last ran; the maxLogTime age is measured from here.
     */
    private long lastFileCreateTime;
    private final String filePath;
    /**
     * Receives the creation time in milliseconds as a Long; the default renders the
     * yyyy_MM_dd_HH_mm_ss pattern followed by .log.
     */
    private Format fileFormat;
    /**
     * log can be called from any thread while this one instance is shared, so buildLine formats
     * under a lock on it.
     */
    private final Format timeFormat;
    /**
     * 单个日志最大size，0为无限制
     */
    private long maxFileSize = 0;

    /**
     * 单个日志最大持续时间，0为无限制
     */
    private long maxLogTime = 0;

    /**
     * Called on the handler thread with the old file and the new file each time a limit rolls the
     * log.
     */
    private Action2<File, File> onFileChangeLister;

    @Nullable
    private Obtain<String> linePrefixObtain;

    @SuppressLint("SimpleDateFormat")
    public TextFileFormatStrategy() {
        filePath = "logger";
        fileFormat = new FileDateTimeFormat("yyyy_MM_dd_HH_mm_ss", ".log");
        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        init();
    }

    @SuppressLint("SimpleDateFormat")
    public TextFileFormatStrategy(String filePath) {
        this.filePath = filePath;
        fileFormat = new FileDateTimeFormat("yyyy_MM_dd_HH_mm_ss", ".log");
        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        init();
    }

    /**
     * maxLogTime is in milliseconds, since it is compared with the difference of two
     * System.currentTimeMillis readings.
     */
    @SuppressLint("SimpleDateFormat")
    public TextFileFormatStrategy(String filePath, Format fileFormat, Format timeFormat, long maxLogTime) {
        this.filePath = filePath;
        this.fileFormat = fileFormat;
        this.timeFormat = timeFormat;
        this.maxLogTime = maxLogTime;
        init();
    }

    public void setOnFileChangeLister(Action2<File, File> onFileChangeLister) {
        this.onFileChangeLister = onFileChangeLister;
    }

    /**
     * Checked only after a write, so the file can grow past this size by one line before it rolls.
     */
    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void setMaxLogTime(long maxLogTime) {
        this.maxLogTime = maxLogTime;
    }

    /**
     * Only files created afterwards use the new format; the current file keeps its name.
     */
    public void setFileFormat(Format fileFormat) {
        this.fileFormat = fileFormat;
    }

    public void setLinePrefixObtain(@Nullable Obtain<String> prefixObtain) {
        linePrefixObtain = prefixObtain;
    }

    /**
     * The thread must be started before getLooper, or no looper would exist for the handler to
     * bind to.
     */
    private void init() {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                TextFileFormatStrategy.this.handleMessage((String) msg.obj);
            }
        };
    }

    /**
     * Opens the file in append mode for each message, so every line is its own open, write and
     * close. On IOException the line is lost and close errors are swallowed.
     */
    private void handleMessage(String msg) {
        FileWriter fileWriter = null;
        File logFile = getLogFile();
        try {
            fileWriter = new FileWriter(logFile, true);
            fileWriter.append(msg);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException ignored) {
                }
            }
        } finally {
            // Runs even after a failed write, so the file can still roll.
            checkLogFile();
        }
    }

    private File getLogFile() {
        if (logFile == null) {
            logFile = newLogFile();
        }
        return logFile;
    }

    /**
     * If both limits trip, newLogFile runs twice and only the second File is kept. For example,
     * with maxFileSize 1048576, a file that reaches 1048600 bytes after a write rolls at once.
     */
    private void checkLogFile() {
        File newFile = null;
        if (maxFileSize > 0) {
            // length() is 0 when the file does not exist yet, so a missing file never trips the
            // size limit.
            long fileSize = getLogFile().length();
            if (fileSize >= maxFileSize) {
                newFile = newLogFile();
            }
        }
        if (maxLogTime > 0) {
            long liveTime = System.currentTimeMillis() - lastFileCreateTime;
            if (liveTime >= maxLogTime) {
                newFile = newLogFile();
            }
        }
        if (newFile != null) {
            if (onFileChangeLister != null) {
                // logFile still holds the old file here, because it is only replaced on the next
                // line.
                onFileChangeLister.onAction(logFile, newFile);
            }
            logFile = newFile;
        }
    }

    private File newLogFile() {
        String diskPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fileDir = diskPath + File.separator + filePath;
        if (!new File(fileDir).exists()) {
            //noinspection ResultOfMethodCallIgnored
            new File(fileDir).mkdirs();
        }
        // Set here so that the lazy first creation and every roll both restart the age clock.
        lastFileCreateTime = System.currentTimeMillis();
        String fileName = fileFormat.format(lastFileCreateTime);
        return new File(fileDir + File.separator + fileName);
    }

    @SuppressLint("SimpleDateFormat")
    private String buildLine(int priority, @Nullable String tag, @NonNull String message) {
        StringBuilder builder = new StringBuilder();
        String time;
        synchronized (timeFormat) {
            time = timeFormat.format(System.currentTimeMillis());
        }
        builder.append("[").append(time).append("]");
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
        if(tag != null) {
            builder.append("[").append(tag).append("]");
        }
        builder.append("[@").append(Thread.currentThread().getId()).append("]");
        if (linePrefixObtain != null) {
            builder.append(linePrefixObtain.onObtain());
        }
        // Each line ends with its own newline, because handleMessage writes the text exactly as
        // built.
        builder.append(message).append("\n");
        return builder.toString();
    }

    /**
     * The priority goes in as what, but the handler only reads obj, the prebuilt line.
     */
    @Override
    public void log(int priority, @Nullable String tag, @NonNull String message) {
        //noinspection ConstantConditions
        handler.sendMessage(handler.obtainMessage(priority, buildLine(priority, tag, message)));
    }
}

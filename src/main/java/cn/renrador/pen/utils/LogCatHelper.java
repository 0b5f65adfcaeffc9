/*
 * Captures this app's log output by running logcat as a child process on a worker thread and
 * reading its output line by line. In local mode, each non-empty line from the testpoint tag that
 * contains the process id is appended, with a timestamp, to a file named after the current day. In
 * push mode, every line containing the process id goes to the given LogPushServer. The helper is a
 * lazily created singleton whose mode is fixed by the first getInstance call. The running child
 * process is kept in logProcess so that stop can kill it from another thread and end the worker's
 * blocking read.
 */
package cn.renrador.pen.utils;

import android.content.Context;

import cn.renrador.logcrawler.LogPushServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * 日志抓取工具：将logcat输出写入本地文件或推送给日志服务
 */

public class LogCatHelper {
    /**
     * Created by whichever getInstance overload runs first; later calls return it and ignore their
     * type and push-server arguments.
     */
    private static LogCatHelper instance = null;
    private String dirPath;
    private Thread logThread;
    /**
     * volatile because the worker thread writes it and stop reads it on the caller's thread.
     */
    private volatile Process logProcess;
    /**
     * Static path of the most recent log file, set each time a LogFileWriter is built.
     */
    private static String filePath;
    /**
     * Turned into a string and searched for in each logcat line, so that only this process's
     * entries are kept.
     */
    private int pid = android.os.Process.myPid();
    private int logType;
    public static final int LOG_TYPE_LOCAL = 0;
    public static final int LOG_TYPE_AIDL = 1;
    private LogPushServer logPushServer;

    // 单例模式
    public static LogCatHelper getInstance(Context mContext) {
        if (instance == null) {
            instance = new LogCatHelper(mContext.getApplicationContext());
        }
        return instance;
    }

    public static LogCatHelper getInstance(Context mContext, int type, LogPushServer pushServer) {
        if (instance == null) {
            instance = new LogCatHelper(mContext.getApplicationContext(), type, pushServer);
        }
        return instance;
    }

    /**
     * This builds a LOG_TYPE_LOCAL helper with the same log directory as the typed constructor.
     */
    private LogCatHelper(Context mContext) {
        this(mContext, LOG_TYPE_LOCAL, null);
    }

    private LogCatHelper(Context mContext, int type, LogPushServer pushServer) {
        logType = type;
        // Local mode creates the log directory up front. Push mode only keeps a non-null server,
        // and any other type leaves both unset.
        if (type == LOG_TYPE_LOCAL) {
            dirPath = "/storage/emulated/0/Android/data/com.example.sampleapp/files"
                    + "/renraDorLog";
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } else if (type == LOG_TYPE_AIDL) {
            if (pushServer != null) {
                logPushServer = pushServer;
            }
        }
    }

    public void start() {
        // A new worker with a fresh runnable is built only when none exists or the previous one
        // has finished, so calling start again while it runs does nothing.
        if (logThread == null || logThread.getState() == Thread.State.TERMINATED) {
            if (logType == LOG_TYPE_LOCAL) {
                logThread = new Thread(new LogFileWriter(pid, dirPath));
            } else if (logType == LOG_TYPE_AIDL) {
                logThread = new Thread(new LogcatReader(pid, logPushServer));
            }
        }
        if (!logThread.isAlive())
            logThread.start();
    }

    public void stop() {
        if (logThread != null) {
            // Interrupting does not break a blocked readLine on the logcat stream, so the logcat
            // process is destroyed too. The worker ends when that stream ends or throws.
            logThread.interrupt();
            // Clearing the field lets the next start build a new thread instead of reusing this
            // one.
            logThread = null;
            Process p = logProcess;
            // The field is cleared before destroy, so stop kills a given process at most once.
            logProcess = null;
            if (p != null) {
                p.destroy();
            }
        }
    }

    private class LogFileWriter implements Runnable {
        private BufferedReader reader;
        private FileOutputStream outputStream;
        private File logFile;
        private String command;
        private String pid;
        private Process process;

        public File getLogFile() {
            return logFile;
        }

        /**
         * Runs on the thread that calls start. It picks today's file, creates it if needed and
         * opens it for appending, so restarts on the same day add to one file. If that fails,
         * outputStream stays null and run writes nothing.
         */
        public LogFileWriter(int pid, String dirPath) {
            this.pid = String.valueOf(pid);
            try {
                logFile = new File(dirPath, TimeFormat.getDateStamp() + ".txt");
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                filePath = logFile.getPath();
                outputStream = new FileOutputStream(logFile, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // logcat -s silences every other tag, so only entries with this tag reach the reader.
            command = "logcat -s testpoint";
        }

        @Override
        public void run() {
            try {
                //获取当前运行程序输出的日志
                process = Runtime.getRuntime().exec(command);
                logProcess = process;
                //把运行日志写入buffer
                reader = new BufferedReader(new InputStreamReader(process
                        .getInputStream()), 1024);
                String line;
                //每读完一行日志则写入到本地
                while ((line = reader.readLine()) != null) {
                    if (line.length() == 0) {
                        continue;
                    }
                    if (outputStream != null && line.contains(pid)) {
                        outputStream.write((TimeFormat.getTimeStamp() + "\t" + line + "\r\n").getBytes());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Kills the child process and closes both streams however the loop ends, so this
                // runnable cannot be run again; start always builds a new one.
                if (process != null) {
                    process.destroy();
                    process = null;
                }
                try {
                    if (reader != null) {
                        reader.close();
                        reader = null;
                    }
                    if (outputStream != null) {
                        outputStream.close();
                        outputStream = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class LogcatReader implements Runnable {
        private BufferedReader reader;
        private String command;
        private String pid;
        private Process process;
        private LogPushServer server;

        public LogcatReader(int pid, LogPushServer server) {
            this.pid = String.valueOf(pid);
            // *:v lets every tag through at verbose level; the process-id test below does the
            // filtering.
            command = "logcat *:v";
            this.server = server;
        }

        @Override
        public void run() {
            try {
                process = Runtime.getRuntime().exec(command);
                logProcess = process;
                reader = new BufferedReader(new InputStreamReader(process
                        .getInputStream()), 1024);
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.length() == 0) {
                        continue;
                    }
                    // With no server, lines are still read and dropped until the stream ends.
                    if (server != null) {
                        if (line.contains(pid)) {
                            server.pushLog(line);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (process != null) {
                    process.destroy();
                    process = null;
                }
                try {
                    if (reader != null) {
                        reader.close();
                        reader = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * A new SimpleDateFormat on each call means no formatter instance is shared between the worker
     * thread and other callers.
     */
    private static class TimeFormat {
        public static String getDateStamp() {
            Format f = new SimpleDateFormat("yyyyMMdd");
            return f.format(System.currentTimeMillis());
        }

        public static String getTimeStamp() {
            Format f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return f.format(System.currentTimeMillis());
        }
    }
}

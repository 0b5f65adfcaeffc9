/*
 * Appends text and raw bytes to files on device storage and reads the byte file back. All methods
 * share the static logPath. init sets it under the app's storage folder, and each write method
 * replaces it with its own folder before writing. getSyc reads logPath + "/data", so it reads from
 * whichever folder was stored last. Writes run only when isExternalStorage returns true. I/O
 * errors during writes are printed, not thrown, and each write opens, appends to and closes its
 * file.
 */
package cn.renrador.pen.service;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogToFile {
    private static String TAG = "LogToFile";

    private static final char VERBOSE = 'v';

    private static final char DEBUG = 'd';

    private static final char INFO = 'i';

    private static final char WARN = 'w';

    private static final char ERROR = 'e';

    /**
     * Starts null and is replaced by init and by every write method.
     */
    private static String logPath = null;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd_HH-mm-ss", Locale.US);

    /**
     * A flag of 1 selects the penLogs folder; any other value selects onOffLogs.
     */
    public static void init(Context ct, int flag) {
        if (flag == 1) {
            logPath = getFilePath(ct) + "/penLogs";
        } else {
            logPath = getFilePath(ct) + "/onOffLogs";
        }
    }

    /**
     * 根据情况设置存放路径
     */
    private static String getFilePath(Context ctx) {
        // Uses the app-specific external files folder when storage is mounted or not removable,
        // and otherwise the internal files folder.
        String cachePath = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File externalDir = ctx.getExternalFilesDir(null);
            // getExternalFilesDir can return null, e.g. when shared storage is unavailable, so the
            // internal files folder is used as the fallback.
            cachePath = externalDir != null ? externalDir.getPath() : ctx.getFilesDir().getPath();
        } else {
            cachePath = ctx.getFilesDir().getPath();
        }
        return cachePath;
    }

    public static void e(String msg) {
        // Appends the message plus CRLF to gao.txt under a fixed penLogs folder.
        writeToFile(msg);
    }

    public static void e(String msg, String dir) {
        // Appends the message, with no line terminator, to a file named head under the syc folder
        // plus dir.
        writeToFile(msg, dir);
    }
    private static void writeToFile(String msg, String dir) {
        // 如果外部空间可用则在外部空间创建log日志文件
        if (isExternalStorage()) {
            // 设置保存路径
            logPath = getSycDirectory()+dir;
            // dir is joined to the syc folder with no separator, so "/a" gives .../syc/a but "a"
            // gives .../syca.
            String logFile = logPath + "/head";
            // 创建log日志文件
            File logf = new File(logPath);
            if (!logf.exists()) {
                // The result of mkdirs is not checked, so if it fails, opening the file below
                // throws FileNotFoundException, which is printed.
                logf.mkdirs();
            }
            // The stream is opened in append mode, and no separator is added, so consecutive
            // messages run together in head.
            BufferedWriter bw = null;
            try {
                // 据此创建输出流对象，并且追加到文件的后面
                bw = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(logFile, true)));
                // 输出信息
                bw.write(msg);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the writer flushes its buffer to the file; this is skipped when the
                // stream never opened.
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }
    private static void writeToFile(String msg) {
        // 如果外部空间可用则在外部空间创建log日志文件
        if (isExternalStorage()) {
            // 设置保存路径
            logPath = Environment.getExternalStorageDirectory().getPath()
                    + "/Android/data/cn.renrador.app.note/files/penLogs";
            String logFile = logPath + "/gao.txt";
            // The CRLF gives each message its own line in gao.txt.
            String logMsg = msg + "\r\n";
            // 创建log日志文件
            File logf = new File(logPath);
            if (!logf.exists()) {
                logf.mkdirs();
            }
            BufferedWriter bw = null;
            try {
                // 据此创建输出流对象，并且追加到文件的后面
                bw = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(logFile, true)));
                // 输出信息
                bw.write(logMsg);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }
    /**
     * 判断外部存储空间是否可用
     */
    public static boolean isExternalStorage() {
        // Returns true when storage is mounted, and also when it is not removable even if its
        // state is not mounted.
        boolean hasExternalStroageSpace = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            hasExternalStroageSpace = true;
        } else {
            hasExternalStroageSpace = false;
        }
        return hasExternalStroageSpace;
    }
    /**获取 Syc*/
    public  static  String  getSycDirectory(){
        // Built from the external storage root, so it does not depend on any Context.
        return Environment.getExternalStorageDirectory().getPath()
                + "/Android/data/robotsyc/files/penLogs/syc";
    }

    /**
     * Appends raw bytes with no length or framing to the data file, so a later getSyc returns
     * every write to that folder joined together.
     */
    public static  void writeToFile(byte[] msg,String dir){
        // 如果外部空间可用则在外部空间创建log日志文件
        if (isExternalStorage()) {
            // 设置保存路径
            logPath = getSycDirectory()+dir;
            String logFile = logPath + "/data";
            // 创建log日志文件
            File logf = new File(logPath);
            if (!logf.exists()) {
                logf.mkdirs();
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(logFile,true);
                fos.write(msg);
            }catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**将录入的文件，解析后查看*/
    public byte[] getSyc() throws IOException {

        // Reads the data file under whatever folder logPath last held, so the result depends on
        // which init or writeToFile call ran last.
        FileInputStream fis = new FileInputStream(logPath + "/data");
        try {
            // Copies the file in 1024-byte chunks until read returns -1; an empty file yields an
            // empty array. A missing file throws FileNotFoundException to the caller, unlike the
            // write methods, which print it.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            byte[] bufEntria = new byte[1024];
            int lenEntria;
            while ((lenEntria = fis.read(bufEntria)) != -1) {
                baos.write(bufEntria, 0, lenEntria);
            }
            return baos.toByteArray();
        } finally {
            // Runs even when a read fails, so the file handle is always released.
            fis.close();
        }
    }

    /**将字节数组转换为16进制字符串，方便调试*/
    public static String bytes2HexString(byte[] b) {
        // Returns an empty string for an empty array.
        String ret = "";
        for (byte aB : b) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff".
            String hex = Integer.toHexString(aB & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex + "   ";
        }
        // Each byte becomes two upper-case digits and three spaces, e.g. {0x0A, (byte) 0xFF} gives
        // "0A   FF   ".
        return ret.toUpperCase();
    }
}

/*
 * Static helpers for pen-device data: reversing the colon-separated groups of a MAC string,
 * reading a bit field from a byte, and appending lines to text files named by a timestamp. The
 * writer resolves its folder once through getFilePath and caches it in logPath, so later calls
 * write under that folder whatever Context they pass.
 */
package cn.renrador.pen.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用于搜索的mac地址处理
 */

public class Utils {

    /**
     * 颠倒mac地址, AA:BB:CC:DD:EE:FF 转成 FF:EE:DD:CC:BB:AA
     *
     * @param mac 获取搜索结果时的源mac地址
     * @return 通过‘:’分割翻转后的MAC
     */
    public static String reverseMac(String mac) {
        // split drops trailing empty strings, so "AA:BB:" returns "BB:AA", and an empty input
        // returns an empty string. The number and format of groups are not checked.
        String[] maces = mac.split(":");
        StringBuffer result = new StringBuffer();
        for (int i = maces.length - 1; i >= 0; i--) {
            result.append(maces[i]);
            if (i > 0)
                result.append(":");
        }
        return result.toString();
    }

    public static int getBits(byte sourceByte, int position, int length) {
        // Shift binds tighter than &, so the mask is 0xFF >> (8 - length), the low length bits,
        // which also removes any sign extension. Example: 0x34 (00110100), position 2, length 3
        // gives 13 & 7 = 5.
        return (sourceByte >> position) & 0xFF >> (8 - length);// 先右移n位，再根据需要取的m位数在byte（8位）中的位置，得到掩码，然后和移位后的a进行与运算，计算后为0的位取出了。
    }

    /**
     * 写入到文本文件
     *
     * @param msg      待写入内容
     * @param fileName 自定义文件名
     * @param startTime 当前时间 精确到秒 格式为 yyyy-MM-dd-HH-mm-ss
     */

    private static String logPath = null;

    public static void writeToTextFile(String msg, String fileName, String startTime, Context context) {
        if (logPath == null) {
            logPath = getFilePath(context) + "/data";
        }
        if (startTime == null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            startTime = sdf.format(new Date(System.currentTimeMillis()));
        }

        BufferedWriter bw = null;
        msg += "\r\n";
        String filePath;
        // Calls with the same startTime and fileName append to one file. A null startTime uses the
        // current second, so such calls share a file only within that second.
        if (TextUtils.isEmpty(fileName)) {
            filePath = logPath + "/" + startTime + ".txt";
        } else {
            filePath = logPath + "/" + startTime + "-" + fileName + ".txt";
        }
        File file = new File(logPath);
        if (!file.exists()) {
            file.mkdirs();// 创建目录
        }
        try {
            try {
                File f = new File(filePath);
                if (!f.exists()) {
                    f.createNewFile();// 创建文件
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Closing bw in finally also closes this stream. Errors are only printed and never
            // rethrown.
            FileOutputStream fos = new FileOutputStream(filePath, true);  // 追加

            bw = new BufferedWriter(new OutputStreamWriter(fos));

            bw.write(msg);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If getExternalFilesDir returns null even though storage looks usable, the internal files
     * directory is used.
     */
    private static String getFilePath(Context context) {
        String path;
        // Uses external app storage when it is mounted or built in and available, and internal files otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File externalDir = context.getExternalFilesDir(null);
            path = externalDir != null ? externalDir.getPath() : context.getFilesDir().getPath();
        } else {
            path = context.getFilesDir().getPath();
        }
        return path;
    }
}

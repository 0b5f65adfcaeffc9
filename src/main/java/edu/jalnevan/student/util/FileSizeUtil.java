package edu.jalnevan.student.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size of a file or of a folder with everything in it, as bytes or as readable text.
 */
public class FileSizeUtil {

    /**
     * Readable size of the file or folder at path, e.g. "1.50MB"; "0B" when it does not exist.
     */
    public static String getAutoFileOrFilesSize(String path) {
        return formatFileSize(getFileSizes(new File(path)));
    }

    static long getFileSizes(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSizes(child);
            }
        }
        return size;
    }

    static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }
}

package edu.jalnevan.student.util;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * The app's file helpers; copying, extensions and names come from the protocol's FileUtil.
 */
public class FileUtil extends the.flash.util.FileUtil {

    /**
     * MIME type of an extension (with or without its dot); a type given already is returned as
     * is, an unknown extension gives the wildcard type.
     */
    public static String getMIMEType(String ext) {
        if (ext.contains("/")) {
            return ext;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                (ext.startsWith(".") ? ext.substring(1) : ext).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }

    public static String getMIMEType(File file) {
        return getMIMEType(getFileExtension(file.getName()));
    }

    public static boolean isImage(String path) {
        return getMIMEType(getFileExtension(path)).startsWith("image/");
    }

    public static boolean isAudio(String path) {
        return getMIMEType(getFileExtension(path)).startsWith("audio/");
    }

    public static boolean isVideo(String path) {
        return getMIMEType(getFileExtension(path)).startsWith("video/");
    }

    /**
     * Lower-case extension of a path or url without its dot, e.g. "pdf" for
     * "http://h/a.PDF?x=1"; "" when the name has none.
     */
    public static String getFileExtension(String path) {
        int query = path.indexOf('?');
        String name = getFileNameWithSuffix(query < 0 ? path : path.substring(0, query));
        return getFileType(name).toLowerCase(Locale.ROOT);
    }

    /**
     * Bytes in the file, or in the folder with everything in it.
     */
    public static long getFileSizes(File file) {
        return FileSizeUtil.getFileSizes(file);
    }

    public static String FormetFileSize(long size) {
        return FileSizeUtil.formatFileSize(size);
    }

    /**
     * A content uri for the file, through the app's FileProvider, that other apps may open.
     */
    public static Uri getFileUri(Context context, String path) {
        return FileProvider.getUriForFile(context, "edu.jalnevan.student.provider", new File(path));
    }

    public static void copyFileUsingFileStreams(File source, File dest) {
        copy(source.getAbsolutePath(), dest.getAbsolutePath());
    }
}

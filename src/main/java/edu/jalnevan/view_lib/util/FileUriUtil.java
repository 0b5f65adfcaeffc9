/*
 * Turns a Uri into a readable file path. A file: Uri gives its own path. Document Uris from the
 * external storage, downloads and media providers are mapped to a path, and other content Uris are
 * asked for their DATA column. Any path that is missing or unreadable falls back to copyToCache,
 * which streams the content into the cache directory.
 */
package edu.jalnevan.view_lib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resolves a picked file's Uri to a path that can be opened as a File.
 */
public class FileUriUtil {

    /**
     * file: Uris give their path. Document and content Uris are looked up in their provider; when no
     * path is published (scoped storage), the content is copied into the cache directory and that
     * copy's path is returned. Null when nothing can be read.
     */
    @Nullable
    public static String getFileAbsolutePath(Context context, @Nullable Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Limit 2 keeps any later colons in the second part; for example, "primary:DCIM/a.jpg"
            // splits into "primary" and "DCIM/a.jpg".
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            String authority = uri.getAuthority();
            // Only the primary volume is mapped, to a path under the external storage directory;
            // ids of other volumes fall through to the copy.
            if ("com.android.externalstorage.documents".equals(authority) && split.length == 2
                    && "primary".equalsIgnoreCase(split[0])) {
                path = Environment.getExternalStorageDirectory() + File.separator + split[1];
            } else if ("com.android.providers.downloads.documents".equals(authority) && "raw".equals(split[0])) {
                path = split[1];
            } else if ("com.android.providers.media.documents".equals(authority) && split.length == 2) {
                // "image" and "video" select their own tables; any other type is looked up in the
                // audio table.
                Uri table = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // The document id's second part is the row id; for example, "image:42" reads the
                // DATA column of image row 42.
                path = queryColumn(context, table, MediaStore.MediaColumns.DATA, "_id=?", new String[]{split[1]});
            }
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            path = queryColumn(context, uri, MediaStore.MediaColumns.DATA, null, null);
        }
        // Even a path found in a provider is used only if it can be read; otherwise the content is
        // copied.
        if (path != null && new File(path).canRead()) return path;
        return copyToCache(context, uri);
    }

    @Nullable
    private static String queryColumn(Context context, Uri uri, String column, @Nullable String selection,
                                      @Nullable String[] args) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            // getColumnIndex returns -1 for a column the cursor lacks, so that case also returns
            // null.
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(column) >= 0) {
                return cursor.getString(cursor.getColumnIndex(column));
            }
        } catch (Exception ignored) {
            // The provider has no such column or refuses the query.
        }
        return null;
    }

    @Nullable
    private static String copyToCache(Context context, Uri uri) {
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME, null, null);
        // Falls back to a number derived from the Uri text, so the same Uri maps to the same file
        // name.
        if (name == null) name = String.valueOf(uri.toString().hashCode());
        File dir = new File(context.getCacheDir(), "uri_files");
        // getName drops any directory parts of the name, so the copy always lands in uri_files; a
        // later copy with the same name overwrites the earlier one.
        File out = new File(dir, new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Returns null when the provider gives no stream or the directory cannot be created.
            if (in == null || (!dir.exists() && !dir.mkdirs())) return null;
            try (OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which stops the loop.
                for (int n; (n = in.read(buffer)) > 0; ) os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}

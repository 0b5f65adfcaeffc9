/*
 * Supplies file-picker filters, file-type icons and two activity-result contracts for photos. The
 * extensions in _FileSelectTypes are the shared key set. getFileSelectTypes turns them into a MIME
 * filter string. getFileIcon pairs each extension with the icon at the same index in _FileIcons,
 * using an index map and a drawable cache kept in static fields. Extensions without a ready-made
 * image get a template icon with the extension text stamped on by drawIcon.
 */
package edu.jalnevan.student.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import edu.jalnevan.student.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * 文件相关意图选择、图标
 */
public class IntentUtil {

    /**
     * 文件选择类型
     */
    private static final String[] _FileSelectTypes = new String[]{
            "bmp", "gif", "jpg", "psd", "png",                         // 图片
            "wav", "mp3", "wma", "ra", "midi", "ogg",                  // 音乐
            "m4a", "ape", "aiff", "au",
            "rmvb", "mov", "rm", "mtv", "dat", "wmv",                  // 视频
            "avi", "mp4", "3gp", "amv", "dmv",
            "flv", "asf", "asx", "mpeg", "webm",
            "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "pdf", // 文档
            "rar", "7z", "zip"                                         // 压缩包
    };

    /**
     * Parallel to _FileSelectTypes: the icon at index i belongs to the extension at index i, and
     * both arrays hold 42 entries. Adding or removing an extension means editing both arrays at
     * the same position. Entries equal to ic_file_doc_type are not shown as-is, because
     * getFileIcon stamps the extension on them.
     */
    private static final int[] _FileIcons = new int[]{
            R.mipmap.ic_file_bmp,
            R.mipmap.ic_file_gif,
            R.mipmap.ic_file_jpg,
            R.mipmap.ic_file_psd,
            R.mipmap.ic_file_png,
            R.mipmap.ic_file_waw,
            R.mipmap.ic_file_mp3,
            R.mipmap.ic_file_waw,
            R.mipmap.ic_file_ra,
            R.mipmap.ic_file_midi,
            R.mipmap.ic_file_ogg,
            R.mipmap.ic_file_m4a,
            R.mipmap.ic_file_ape,
            R.mipmap.ic_file_aiff,
            R.mipmap.ic_file_au,

            R.mipmap.ic_file_rmvb,
            R.mipmap.ic_file_mov,
            R.mipmap.ic_file_rm,
            R.mipmap.ic_file_doc_type,
            R.mipmap.ic_file_dat,
            R.mipmap.ic_file_wmv,
            R.mipmap.ic_file_avi,
            R.mipmap.ic_file_mp4,
            R.mipmap.ic_file_3gp,
            R.mipmap.ic_file_amv,
            R.mipmap.ic_file_dmv,
            R.mipmap.ic_file_flv,
            R.mipmap.ic_file_asf,
            R.mipmap.ic_file_asx,
            R.mipmap.ic_file_mpeg,
            R.mipmap.ic_file_webm,

            R.mipmap.ic_file_doc,
            R.mipmap.ic_file_docx,
            R.mipmap.ic_file_xls,
            R.mipmap.ic_file_xlsx,
            R.mipmap.ic_file_ppt,
            R.mipmap.ic_file_pptx,
            R.mipmap.ic_file_txt,
            R.mipmap.ic_file_pdf,

            R.mipmap.ic_file_rar,
            R.mipmap.ic_file_7z,
            R.mipmap.ic_file_zip
    };

    /**
     * Maps each extension to its index in both arrays; getFileIcon fills it on first use, while it
     * is still empty.
     */
    private static final HashMap<String, Integer> FileOfIcons = new HashMap<>();
    /**
     * Cache of resolved icons keyed by the exact ext string passed in. Each drawable is built with
     * whichever context made the first call for that extension.
     */
    private static final HashMap<String, Drawable> FileIcons = new HashMap<>();

    /**
     * 返回文件选择类型数组
     *
     * @return 数组
     */
    public static String[] getFileSelectTypesArray() {
        // Returns the array itself rather than a copy, so a caller that writes into it changes
        // what every other method here reads.
        return _FileSelectTypes;
    }

    /**
     * Lazily built result of getFileSelectTypes; it stays null until the first call.
     */
    private static String fileSelectTypes = null;

    /**
     * 返回文件选择类型
     */
    public static String getFileSelectTypes() {
        if (fileSelectTypes == null) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            StringBuilder sb = new StringBuilder();
            for (String fileSelectType : _FileSelectTypes) {
                String type = mimeTypeMap.getMimeTypeFromExtension(fileSelectType);
                if (type == null) {
                    sb.append("file/*.").append(fileSelectType);
                } else {
                    sb.append(type);
                }
                // Every entry, including the last, ends with a semicolon, so the finished string
                // ends in ';'.
                sb.append(";");
            }
            fileSelectTypes = sb.toString();
        }
        return fileSelectTypes;
    }

    /**
     * Resolves an icon in three steps: the cache by exact extension, then the index into
     * _FileIcons, then a drawn fallback. Matching is case-sensitive, so "PNG" misses the "png"
     * entry and gets the unknown template stamped with PNG.
     */
    public static Drawable getFileIcon(Context context, String ext) {
        Drawable drawable = FileIcons.get(ext);
        if (drawable == null) {
            if (FileOfIcons.size() == 0) {
                for (int i = 0; i < _FileSelectTypes.length; i++) {
                    FileOfIcons.put(_FileSelectTypes[i], i);
                }
            }
            Integer iconIndex = FileOfIcons.get(ext);
            // Extensions outside the list get the generic unknown icon with their own upper-cased
            // text drawn on it.
            if (iconIndex == null) {
                drawable=drawIcon(context, R.mipmap.ic_file_unknown, ext);
            } else {
                int res = _FileIcons[iconIndex];
                // The doc_type template carries no label of its own, so it is stamped with the
                // extension; "mtv" maps to it and is drawn with MTV.
                if(res!=R.mipmap.ic_file_doc_type){
                    drawable = ResourcesCompat.getDrawable(context.getResources(), res, null);
                }else
                {
                    drawable = drawIcon(context, res, ext);
                }
            }
            // Caching here means the resource load or bitmap drawing runs once per extension.
            FileIcons.put(ext,drawable);
        }
        return drawable;
    }

    /**
     * Coarse lookup that groups related extensions, for example docx with doc and 7z with zip.
     * Anything unlisted, including upper-case input, gets ic_file_other. A null fileExt throws
     * NullPointerException from the String switch, and a new drawable is loaded on every call.
     */
    public static Drawable getFileIconNew(Context context,String fileExt){
        Drawable drawable;
        switch(fileExt){
            case "doc":
            case "docx":
                drawable = AppCompatResources.getDrawable(context,R.mipmap.ic_file_doc);
                break;
            case "pdf":
                drawable = AppCompatResources.getDrawable(context,R.mipmap.ic_file_pdf);
                break;
            case "ppt":
            case "pptx":
                drawable = AppCompatResources.getDrawable(context,R.mipmap.ic_file_ppt);
                break;
            case "xls":
            case "xlsx":
                drawable = AppCompatResources.getDrawable(context,R.mipmap.ic_file_xls);
                break;
            case "txt":
                drawable = AppCompatResources.getDrawable(context,R.mipmap.ic_file_txt);
                break;
            case "rar":
            case "zip":
            case "7z":
                drawable = AppCompatResources.getDrawable(context,R.mipmap.ic_file_zip);
                break;
            case "mp4":
            case "avi":
            case "mpeg":
            case "3gp":
                drawable = AppCompatResources.getDrawable(context,R.mipmap.ic_file_mp4);
                break;
            case "jpg":
            case "jpeg":
            case "gif":
            case "png":
            case "bmp":
                drawable = AppCompatResources.getDrawable(context,R.mipmap.ic_file_jpg);
                break;
            default:
                drawable = AppCompatResources.getDrawable(context,R.mipmap.ic_file_other);
                break;
        }
        return drawable;
    }

    /**
     * Same grouping as getFileIconNew but with the resource_ image set and an added audio group.
     * Unlisted extensions get resource_other, and a null fileExt throws NullPointerException.
     */
    public static Drawable getResourceIcon(Context context,String fileExt){
        Drawable drawable;
        switch(fileExt){
            case "doc":
            case "docx":
                drawable = AppCompatResources.getDrawable(context,R.mipmap.resource_doc);
                break;
            case "pdf":
                drawable = AppCompatResources.getDrawable(context,R.mipmap.resource_pdf);
                break;
            case "ppt":
            case "pptx":
                drawable = AppCompatResources.getDrawable(context,R.mipmap.resource_ppt);
                break;
            case "xls":
            case "xlsx":
                drawable = AppCompatResources.getDrawable(context,R.mipmap.resource_excel);
                break;
            case "txt":
                drawable = AppCompatResources.getDrawable(context,R.mipmap.resource_txt);
                break;
            case "rar":
            case "zip":
            case "7z":
                drawable = AppCompatResources.getDrawable(context,R.mipmap.resource_zip);
                break;
            case "mp4":
            case "avi":
            case "mpeg":
            case "3gp":
                drawable = AppCompatResources.getDrawable(context,R.mipmap.resource_video);
                break;
            case "jpg":
            case "jpeg":
            case "gif":
            case "png":
            case "bmp":
                drawable = AppCompatResources.getDrawable(context,R.mipmap.resource_img);
                break;
            // This group also lists wmv, so wmv files get the audio image here.
            case "mp3":
            case "wav":
            case "ogg":
            case "m4b":
            case "wma":
            case "mpga":
            case "m4a":
            case "m4p":
            case "wmv":
                drawable = AppCompatResources.getDrawable(context,R.mipmap.resource_audio);
                break;
            default:
                drawable = AppCompatResources.getDrawable(context,R.mipmap.resource_other);
                break;
        }
        return drawable;
    }

    /**
     * 生成带标识的图标
     */
    private static BitmapDrawable drawIcon(Context context, int resId, String txt) {
        // Locale.ROOT keeps the upper-casing independent of the device locale, so an extension
        // always yields the same label.
        txt = txt.toUpperCase(Locale.ROOT);

        // 从mipmap中获取原图
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), resId, null);
        // The template is drawn into a fixed 173 x 211 ARGB bitmap, so the result has that size
        // whatever the resource's own dimensions.
        Bitmap image = Bitmap.createBitmap(173, 211, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawable.setBounds(0, 0, 173, 211);
        drawable.draw(canvas);

        // 添加文字标识
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.WHITE);
        // Text size shrinks as the label gets longer so that it fits the same width: three letters
        // give 131.1 / 3 = 43.7, and four give about 32.8.
        paint.setTextSize(131.1F / txt.length());
        // The label starts 12.6 px from the left with its baseline 52.5 px down, near the icon's
        // top-left corner.
        canvas.drawText(txt, 12.6F, 52.5F, paint);

        // 获取文字标识图像
        BitmapDrawable bmp = new BitmapDrawable(context.getResources(), image);
        return bmp;
    }

    /**
     * 拍摄照片
     */
    public static class MakePhotoContract extends ActivityResultContract<Void, Uri> {

        // 保存路径
        private final File dir;
        // 临时保存的文件
        private Uri uri;

        /**
         * Constructor
         *
         * @param dir 目录
         */
        public MakePhotoContract(File dir) {
            // dir must lie under a path the FileProvider shares, otherwise getUriForFile throws
            // IllegalArgumentException.
            this.dir = dir;
        }

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Void input) {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The millisecond timestamp gives each capture a new name. The file is not created
            // here; the camera app writes it at the URI.
            File file = new File(dir.getAbsolutePath() + "/png_" + System.currentTimeMillis() + ".png");
            // The authority must match the FileProvider declared for the app. The URI is kept in a
            // field because the camera writes the image to EXTRA_OUTPUT rather than returning it,
            // and parseResult needs it later.
            uri = FileProvider.getUriForFile(context, "edu.jalnevan.student.provider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            return intent;
        }

        /**
         * Returns the URI from the latest createIntent when the result is RESULT_OK, otherwise
         * null. One instance serves one capture at a time, because another createIntent overwrites
         * the stored URI.
         */
        @Override
        public Uri parseResult(int resultCode, Intent intentData) {
            if (resultCode == Activity.RESULT_OK) {
                return uri;
            }
            return null;
        }

    }

    /**
     * 从相册中选择照片
     */
    public static class SelectPhotoContract extends ActivityResultContract<Void, Uri> {

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Void input) {

            // Lets the user choose an existing image; the choice comes back as the result intent's
            // data URI.
            return new Intent(Intent.ACTION_PICK).setType("image/*");

        }

        /**
         * Ignores resultCode and relies on the intent alone: no intent gives null, otherwise its
         * data URI, which may itself be null.
         */
        @Override
        public Uri parseResult(int resultCode, Intent intentData) {
            if (intentData != null) {
                return intentData.getData();
            }
            return null;
        }

    }

}

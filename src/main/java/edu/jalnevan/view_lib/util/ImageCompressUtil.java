package edu.jalnevan.view_lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales pictures into a bounding box and re-encodes them, lowering the quality step by step until
 * the file fits the size limit.
 */
public class ImageCompressUtil {
    private static final int QUALITY_STEP = 10;

    /**
     * Scales the bitmap (the source is left untouched) to fit maxWidth x maxHeight, then encodes
     * it. While the result is over maxSize KB, the quality drops by 10, at most loopCount times.
     */
    public static File compressImage(Bitmap bitmap, int maxWidth, int maxHeight, Bitmap.CompressFormat format,
                                     int quality, int maxSize, int loopCount, String destinationPath) throws IOException {
        Bitmap scaled = fit(bitmap, maxWidth, maxHeight);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(format, quality, out);
        for (int i = 0; i < loopCount && out.size() > maxSize * 1024 && quality > QUALITY_STEP; i++) {
            quality -= QUALITY_STEP;
            out.reset();
            scaled.compress(format, quality, out);
        }
        if (scaled != bitmap) {
            scaled.recycle();
        }
        File file = new File(destinationPath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create " + dir);
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        }
        return file;
    }

    public static File compressImage(File imageFile, int maxWidth, int maxHeight, Bitmap.CompressFormat format,
                                     int quality, int maxSize, int loopCount, String destinationPath) throws IOException {
        Bitmap bitmap = decodeSampledBitmapFromFile(imageFile, maxWidth, maxHeight);
        try {
            return compressImage(bitmap, maxWidth, maxHeight, format, quality, maxSize, loopCount, destinationPath);
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Decodes the file subsampled by powers of two, then scales it to fit reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromFile(File imageFile, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (decoded == null) {
            throw new IOException("can not decode " + imageFile);
        }
        Bitmap scaled = fit(decoded, reqWidth, reqHeight);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }

    /**
     * Returns the bitmap itself when it already fits, else a scaled copy keeping the aspect ratio.
     */
    private static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight) {
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (ratio >= 1) {
            return bitmap;
        }
        int w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}

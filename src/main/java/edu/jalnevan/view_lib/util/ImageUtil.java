package edu.jalnevan.view_lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;

import androidx.annotation.Nullable;
import androidx.camera.core.ImageProxy;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class ImageUtil {

    /**
     * Turns a captured JPEG frame into an upright Bitmap and closes the frame. A quality below 100
     * passes the picture through JPEG once more at that quality. Returns null for other formats or
     * when the frame cannot be decoded.
     */
    @Nullable
    public static Bitmap imageToBitmap(ImageProxy image, int quality) {
        try {
            if (image.getFormat() != ImageFormat.JPEG) {
                return null;
            }
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null && quality < 100) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                bitmap.recycle();
                bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
            }
            if (bitmap == null) {
                return null;
            }
            int degrees = image.getImageInfo().getRotationDegrees();
            if (degrees == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return rotated;
        } finally {
            image.close();
        }
    }
}

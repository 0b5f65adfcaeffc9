/*
 * Checks ImageCompressor on a 2000x1500 noise photo. Under a tight size limit, the JPEG it writes
 * is expected to be scaled to 816x612 and to come out smaller than one written under a roomy
 * limit, while the source bitmap keeps its size.
 */
package edu.jalnevan.view_lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCompressorTest {

    @Test
    public void shrinksIntoTheBoxAndLowersQualityWhileOverTheSizeLimit() throws Exception {
        Bitmap photo = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[2000 * 1500];
        // A fixed seed keeps the noise, and so the file sizes, the same on every run; random
        // pixels compress poorly as JPEG, so the limit has real work to do.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        photo.setPixels(pixels, 0, 2000, 0, 0, 2000, 1500);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();

        File roomy = new ImageCompressor(dir.getPath()).setMaxSize(100_000).compressToFile(photo, "roomy.jpg");
        File tight = new ImageCompressor(dir.getPath()).setMaxSize(1).compressToFile(photo, "tight.jpg");

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the dimensions are read; no pixel data is decoded.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(tight.getPath(), bounds);
        assertEquals(816, bounds.outWidth);
        assertEquals(612, bounds.outHeight);
        assertTrue(tight.length() < roomy.length());
        assertEquals(2000, photo.getWidth());
    }
}

/*
 * Stand-in for the screen encoder and pusher, which would encode the frames drawn on its Surface
 * at the PushConfig size, rate and quality and send them to the PushParams target (a renderer and
 * a stream to the teacher). This one encodes and sends nothing: its Surface is an ImageReader's,
 * and it counts the frames drawn on it.
 */
package edu.jalnevan.screen_caster.service.screen_capture;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import edu.jalnevan.screen_caster.core.OnEndListener;
import edu.jalnevan.screen_caster.core.PushConfig;
import edu.jalnevan.screen_caster.core.PushParams;

import java.io.IOException;

public class EncodePusher {
    private final PushConfig config;
    private ImageReader reader;
    private HandlerThread thread;
    private OnEndListener endListener;
    private volatile int frameCount;

    public EncodePusher(Context context, PushConfig config) {
        this.config = config;
    }

    public void open(PushParams params) throws IOException {
        if (config.width <= 0 || config.height <= 0) {
            throw new IOException("no output size: " + config.width + "x" + config.height);
        }
        thread = new HandlerThread("EncodePusher");
        thread.start();
        reader = ImageReader.newInstance(config.width, config.height, PixelFormat.RGBA_8888, 2);
        reader.setOnImageAvailableListener(r -> {
            Image image = r.acquireNextImage();
            if (image != null) {
                frameCount++;
                image.close();
            }
        }, new Handler(thread.getLooper()));
    }

    public void setEndListener(OnEndListener endListener) {
        this.endListener = endListener;
    }

    public Rect getDrawRect() {
        return new Rect(0, 0, config.width, config.height);
    }

    public Surface getSurface() {
        return reader.getSurface();
    }

    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Tells the end listener, then releases the Surface.
     */
    public void close() {
        if (endListener != null) endListener.onEnd();
        if (reader != null) reader.close();
        if (thread != null) thread.quitSafely();
        reader = null;
    }
}

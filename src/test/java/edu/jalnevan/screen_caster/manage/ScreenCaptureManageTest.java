/*
 * Tests ScreenCaptureManage and ScreenCaptureService under Robolectric, with screen frames fed
 * through a shadowed ImageReader and consent given by a hand-built Intent. The first test binds
 * the manager to a service instance it holds, then checks that snapshots return the newest queued
 * frame without row padding and that an added encode pusher counts frames. The second test checks
 * that destroying the service stops its projection. The frame deque and ScreenCaptureManage keep
 * static state, so tearDown deinitialises the manager and empties the frames after every test.
 */
package edu.jalnevan.screen_caster.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import edu.jalnevan.screen_caster.contract.ScreenCaptureContractResult;
import edu.jalnevan.screen_caster.core.PushParams;
import edu.jalnevan.screen_caster.service.ScreenCaptureService;
import edu.jalnevan.screen_caster.service.screen_capture.EncodePusher;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Registering ScreenFrames here makes every ImageReader created during these tests take its images
 * from the shared deque.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = ScreenCaptureManageTest.ScreenFrames.class)
public class ScreenCaptureManageTest {
    /**
     * The screen: frames the test shows reach the capture reader here. Robolectric's native
     * ImageReader always has another image (acquireLatestImage never ends), and its legacy one
     * gives images without planes.
     */
    @Implements(ImageReader.class)
    public static class ScreenFrames extends ShadowImageReader {
        /**
         * A concurrent deque lets the test thread add frames while capture code polls them. Being
         * static, it outlives a test, which is why tearDown clears it.
         */
        public static final ConcurrentLinkedDeque<Image> frames = new ConcurrentLinkedDeque<>();

        @Implementation
        protected Image acquireLatestImage() {
            // Returns the newest frame and drops the older ones. With BLUE then RED queued, RED
            // comes back and BLUE is discarded. An empty deque gives null, which is what
            // getSnapshot reports before any frame arrives.
            Image latest = frames.pollLast();
            frames.clear();
            return latest;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** A screen frame of one colour, rows padded by 8 green pixels as a real reader may give. */
    public static Image frame(int width, int height, int color) {
        // The row stride counts the 8 padding pixels at 4 bytes each. For a width of 40 that is
        // (40 + 8) * 4 = 192 bytes per row, not 160.
        int rowStride = (width + 8) * 4;
        Bitmap padded = Bitmap.createBitmap(width + 8, height, Bitmap.Config.ARGB_8888);
        padded.eraseColor(Color.GREEN);
        // Only the first width columns take the colour, and the 8 right-hand columns stay green.
        // Green at a snapshot's right edge would therefore reveal padding that was copied through.
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) padded.setPixel(x, y, color);
        ByteBuffer pixels = ByteBuffer.allocate(rowStride * height);
        padded.copyPixelsToBuffer(pixels);
        // copyPixelsToBuffer leaves the position at the end of the data, so rewind puts readers
        // back at byte 0.
        pixels.rewind();
        Image.Plane plane = new Image.Plane() {
            public int getRowStride() { return rowStride; }
            public int getPixelStride() { return 4; }
            public ByteBuffer getBuffer() { return pixels; }
        };
        // close does nothing, so a frame stays readable after the code under test closes it.
        return new Image() {
            public int getFormat() { return PixelFormat.RGBA_8888; }
            public int getWidth() { return width; }
            public int getHeight() { return height; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public Plane[] getPlanes() { return new Plane[]{plane}; }
            public void close() { }
        };
    }

    /** The consent answer: RESULT_OK with a projection token the framework accepts. */
    public static Intent consent() {
        // attachInterface makes a local queryLocalInterface on this Binder return the proxy, so
        // the framework gets an IMediaProjection without any IPC. The proxy answers asBinder with
        // the token, boolean calls with true, int calls with 0 and everything else with null.
        Binder token = new Binder();
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, m, a) -> m.getName().equals("asBinder") ? token
                        : m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null),
                "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // The token goes under EXTRA_MEDIA_PROJECTION, the extra MediaProjectionManager reads the
        // projection binder from.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    @After
    public void tearDown() {
        // Without this, the static manager binding and any leftover frames would carry into the
        // next test.
        ScreenCaptureManage.DeInit(app);
        ScreenFrames.frames.clear();
    }

    @Test
    public void snapshotIsTheLatestFrameAndAPusherReceivesFrames() throws InterruptedException {
        ScreenCaptureService service = Robolectric.buildService(ScreenCaptureService.class).create().get();
        Intent bind = new Intent(app, ScreenCaptureService.class);
        // Makes a bindService for this intent deliver this instance's binder, so Init drives the
        // same service object the test later inspects.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ScreenCaptureService.class), service.onBind(bind));
        // The RESULT_OK consent is put in place before Init so the manager starts with it.
        ScreenCaptureManage.CONTRACT_RESULT = new ScreenCaptureContractResult(Activity.RESULT_OK, consent());
        ScreenCaptureManage.Init(app);
        // Robolectric posts the service connection to the main looper, so idling delivers it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(service).getLastForegroundNotification().getSmallIcon());
        assertNull(ScreenCaptureManage.getSnapshot());

        // Pixel (39, 29) is the bottom-right coloured pixel of the 40x30 frame, right beside the
        // green padding. RED there shows that the newest frame was used and that the padding was
        // stripped.
        ScreenFrames.frames.add(frame(40, 30, Color.BLUE));
        ScreenFrames.frames.add(frame(40, 30, Color.RED));
        Bitmap snapshot = ScreenCaptureManage.getSnapshot();
        assertEquals(40, snapshot.getWidth());
        assertEquals(Color.RED, snapshot.getPixel(39, 29));

        // 0 is the value the first added pusher returns. The same index reads the pusher out of
        // the service's encodePushers array.
        assertEquals(0, ScreenCaptureManage.addEncodePusher(new PushParams()));
        EncodePusher pusher = ((EncodePusher[]) ReflectionHelpers.getField(service, "encodePushers"))[0];
        // Frames reach the pusher off the test thread, so this polls for up to 60 × 50 ms = 3 s of
        // real time.
        for (int i = 0; i < 60 && pusher.getFrameCount() < 2; i++) Thread.sleep(50);
        assertTrue(pusher.getFrameCount() >= 2);
        assertTrue(ScreenCaptureManage.removeEncodePusher(0));
    }

    @Test
    public void destroyingTheServiceStopsTheProjection() {
        ServiceController<ScreenCaptureService> service = Robolectric.buildService(ScreenCaptureService.class).create();
        // Calls initMediaProjection on the service directly, with no manager or binding involved.
        assertTrue(service.get().initMediaProjection(Activity.RESULT_OK, consent()));
        service.destroy();
        // The stop is checked through the log line written under the MediaProjection tag.
        assertTrue(ShadowLog.getLogsForTag("MediaProjection").stream().anyMatch(l -> l.msg.contains("stopping projection")));
    }
}

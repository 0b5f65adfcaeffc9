/* Stand-in for CameraX (androidx.camera), which Maven Central does not serve: no camera device is
 * driven here. Only the members TakePhotoActivity and ImageUtil call. */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.util.Size;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/**
 * Still capture. The stand-in camera sees a plain grey scene: each picture is a grey JPEG frame of
 * the target resolution (640x480 when none is set), handed to the callback on the given executor.
 */
public final class ImageCapture extends UseCase {
    private final Size resolution;

    private ImageCapture(Size resolution) {
        this.resolution = resolution;
    }

    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        Bitmap frame = Bitmap.createBitmap(resolution.getWidth(), resolution.getHeight(), Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF808080);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean encoded = frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
        frame.recycle();
        if (!encoded) {
            executor.execute(() -> callback.onError(new ImageCaptureException("encoding the frame failed")));
            return;
        }
        byte[] jpeg = out.toByteArray();
        ImageProxy image = new ImageProxy() {
            @Override
            public int getFormat() {
                return ImageFormat.JPEG;
            }

            @Override
            public PlaneProxy[] getPlanes() {
                return new PlaneProxy[]{() -> ByteBuffer.wrap(jpeg)};
            }

            @Override
            public ImageInfo getImageInfo() {
                return () -> 0;
            }

            @Override
            public void close() {
            }
        };
        executor.execute(() -> callback.onCaptureSuccess(image));
    }

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(@NonNull ImageProxy image) {
            image.close();
        }

        public void onError(@NonNull ImageCaptureException exception) {
        }
    }

    public static final class Builder {
        private Size resolution = new Size(640, 480);

        public Builder setTargetResolution(Size resolution) {
            this.resolution = resolution;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(resolution);
        }
    }
}

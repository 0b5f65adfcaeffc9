/* Stand-in for CameraX (androidx.camera), which Maven Central does not serve: no camera device is
 * driven here. Only the members TakePhotoActivity and ImageUtil call. */
package androidx.camera.core;

import java.nio.ByteBuffer;

/** One captured frame. A JPEG frame has a single plane holding the encoded bytes. */
public interface ImageProxy extends AutoCloseable {
    int getFormat();

    PlaneProxy[] getPlanes();

    ImageInfo getImageInfo();

    @Override
    void close();

    interface PlaneProxy {
        ByteBuffer getBuffer();
    }
}

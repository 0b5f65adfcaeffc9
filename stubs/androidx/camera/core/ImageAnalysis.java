/* Stand-in for CameraX (androidx.camera), which Maven Central does not serve: no camera device is
 * driven here. Only the members TakePhotoActivity and ImageUtil call. */
package androidx.camera.core;

/** Frame analysis. The stand-in delivers no frames to analyse. */
public final class ImageAnalysis extends UseCase {
    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}

/* Stand-in for CameraX (androidx.camera), which Maven Central does not serve: no camera device is
 * driven here. Only the members TakePhotoActivity and ImageUtil call. */
package androidx.camera.core;

public interface ImageInfo {
    /** Clockwise turn that makes the frame upright. */
    int getRotationDegrees();
}

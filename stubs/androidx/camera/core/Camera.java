/* Stand-in for CameraX (androidx.camera), which Maven Central does not serve: no camera device is
 * driven here. Only the members TakePhotoActivity and ImageUtil call. */
package androidx.camera.core;

/** A camera bound to a lifecycle. */
public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}

/* Stand-in for CameraX (androidx.camera), which Maven Central does not serve: no camera device is
 * driven here. Only the members TakePhotoActivity and ImageUtil call. */
package androidx.camera.core;

/** What a camera is bound for: preview, analysis or capture. */
public abstract class UseCase {
}

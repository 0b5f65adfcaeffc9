/* Stand-in for CameraX (androidx.camera), which Maven Central does not serve: no camera device is
 * driven here. Only the members TakePhotoActivity and ImageUtil call. */
package androidx.camera.core;

/** A point in the camera frame, normalised to 0..1 on both axes. */
public class MeteringPoint {
    private final float x, y;

    public MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}

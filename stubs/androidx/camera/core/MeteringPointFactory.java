/* Stand-in for CameraX (androidx.camera), which Maven Central does not serve: no camera device is
 * driven here. Only the members TakePhotoActivity and ImageUtil call. */
package androidx.camera.core;

/** Maps view coordinates into the frame: x / width, y / height. */
public class MeteringPointFactory {
    private final float width, height;

    public MeteringPointFactory(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint(width > 0 ? x / width : 0, height > 0 ? y / height : 0);
    }
}

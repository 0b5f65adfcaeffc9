/* Stand-in for CameraX (androidx.camera), which Maven Central does not serve: no camera device is
 * driven here. Only the members TakePhotoActivity and ImageUtil call. */
package androidx.camera.core;

import android.util.Rational;

/** The visible crop shared by the bound use cases. */
public final class ViewPort {
    public static final int FILL_CENTER = 1;

    private final int rotation, layoutDirection, scaleType;

    private ViewPort(int rotation, int layoutDirection, int scaleType) {
        this.rotation = rotation;
        this.layoutDirection = layoutDirection;
        this.scaleType = scaleType;
    }

    public int getRotation() {
        return rotation;
    }

    public int getLayoutDirection() {
        return layoutDirection;
    }

    public int getScaleType() {
        return scaleType;
    }

    public static final class Builder {
        private final int rotation;
        private int layoutDirection = android.util.LayoutDirection.LTR;
        private int scaleType = FILL_CENTER;

        /** The stand-in crops nothing, so the aspect ratio is not kept. */
        public Builder(Rational aspectRatio, int rotation) {
            this.rotation = rotation;
        }

        public Builder setLayoutDirection(int layoutDirection) {
            this.layoutDirection = layoutDirection;
            return this;
        }

        public Builder setScaleType(int scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public ViewPort build() {
            return new ViewPort(rotation, layoutDirection, scaleType);
        }
    }
}

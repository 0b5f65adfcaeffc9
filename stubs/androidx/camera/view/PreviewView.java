/* Stand-in for CameraX (androidx.camera), which Maven Central does not serve: no camera device is
 * driven here. Only the members TakePhotoActivity and ImageUtil call. */
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Rational;
import android.view.Display;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;
import androidx.camera.core.ViewPort;

/** Shows the stand-in camera's plain grey scene. */
public class PreviewView extends FrameLayout implements Preview.SurfaceProvider {

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF808080);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return this;
    }

    /** Null until the view has a size. */
    @Nullable
    public ViewPort getViewPort() {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Display display = getDisplay();
        return new ViewPort.Builder(new Rational(getWidth(), getHeight()), display == null ? 0 : display.getRotation())
                .setLayoutDirection(getLayoutDirection())
                .build();
    }

    public MeteringPointFactory getMeteringPointFactory() {
        return new MeteringPointFactory(getWidth(), getHeight());
    }
}

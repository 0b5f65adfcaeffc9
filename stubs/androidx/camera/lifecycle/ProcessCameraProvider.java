/* Stand-in for CameraX (androidx.camera), which Maven Central does not serve: no camera device is
 * driven here. Only the members TakePhotoActivity and ImageUtil call. */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.DoneFuture;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * The stand-in device has one back-facing camera with a 1x to 4x zoom; focusing succeeds for any
 * point inside the frame.
 */
public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private ProcessCameraProvider() {
    }

    /**
     * The future is already complete here; CameraX completes it only after its setup finishes.
     */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new DoneFuture<>(INSTANCE);
    }

    public boolean hasCamera(CameraSelector selector) throws CameraInfoUnavailableException {
        return selector.getLensFacing() == CameraSelector.LENS_FACING_BACK;
    }

    /** Nothing is held open by the stand-in, so there is nothing to release. */
    public void unbindAll() {
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCaseGroup group) {
        if (selector.getLensFacing() != CameraSelector.LENS_FACING_BACK) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        return new StandInCamera();
    }

    private static final class StandInCamera implements Camera, CameraControl, CameraInfo {
        private static final float MIN_ZOOM = 1f, MAX_ZOOM = 4f;
        private final MutableLiveData<ZoomState> zoomState = new MutableLiveData<>(new ZoomState(MIN_ZOOM, MIN_ZOOM, MAX_ZOOM));

        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }

        @Override
        public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
            MeteringPoint p = action.getPoint();
            return new DoneFuture<>(new FocusMeteringResult(p.getX() >= 0 && p.getX() <= 1 && p.getY() >= 0 && p.getY() <= 1));
        }

        @Override
        public ListenableFuture<Void> setLinearZoom(float linearZoom) {
            // Out-of-range input is clamped here, where CameraX fails the future with
            // IllegalArgumentException; 0.5 gives ratio 2.5.
            return setZoomRatio(MIN_ZOOM + (MAX_ZOOM - MIN_ZOOM) * Math.max(0, Math.min(1, linearZoom)));
        }

        @Override
        public ListenableFuture<Void> setZoomRatio(float ratio) {
            // Ratios outside 1..4 are likewise clamped rather than failed.
            zoomState.setValue(new ZoomState(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, ratio)), MIN_ZOOM, MAX_ZOOM));
            return new DoneFuture<>(null);
        }

        @Override
        public LiveData<ZoomState> getZoomState() {
            return zoomState;
        }
    }
}

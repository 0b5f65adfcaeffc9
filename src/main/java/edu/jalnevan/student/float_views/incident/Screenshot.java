/*
 * Static helpers that capture the screen through ScreenCaptureManage and hand the Bitmap to a
 * listener, with an option to hide floating views first. The hiding variant sends a hide request
 * to the current FloatSwitch. That request's onChanged takes the snapshot, delivers it, and then
 * sends a restore request carrying the same exclusion list.
 */
package edu.jalnevan.student.float_views.incident;

import android.graphics.Bitmap;

import edu.jalnevan.screen_caster.manage.ScreenCaptureManage;
import edu.jalnevan.student.float_views.FloatSwitch;

import java.util.ArrayList;

public class Screenshot {
    public static void getSnapshot(OnBitmapListener onBitmapListener) {
        Bitmap snapshot = ScreenCaptureManage.getSnapshot();
        onBitmapListener.OnBitmap(snapshot);
    }

    public static void getSnapshotHideFloatViews(OnBitmapListener onBitmapListener) {
        getSnapshotHideFloatViews(new ArrayList<>(), onBitmapListener);
    }

    public static void getSnapshotHideFloatViews(ArrayList<Class<?>> without, OnBitmapListener onBitmapListener) {
        FloatSwitch instance = FloatSwitch.getCurrentInstance();
        // With no current FloatSwitch instance, the screen is captured at once and nothing is
        // hidden.
        if (instance == null) {
            onBitmapListener.OnBitmap(ScreenCaptureManage.getSnapshot());
            return;
        }
        HideSomeThingRequire restoreRequire = new HideSomeThingRequire();
        restoreRequire.isRestore = true;
        restoreRequire.withOut = without;
        HideSomeThingRequire require = new HideSomeThingRequire() {
            @Override
            public void onChanged() {
                Bitmap snapshot = ScreenCaptureManage.getSnapshot();
                onBitmapListener.OnBitmap(snapshot);
                // The restore request is sent only after the listener returns, so the views stay
                // hidden for the whole capture.
                instance.switchFloatHide(restoreRequire);
            }
        };
        require.withOut = without;
        instance.switchFloatHide(require);

    }

}

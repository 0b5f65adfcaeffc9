/*
 * Tests TakePhotoActivity under Robolectric with native graphics. It covers the returned path and
 * size, handing the path to a callback class named in the intent, and opening the camera after a
 * granted permission request. It also covers cancelling without removing the caller's task, and
 * going back from a shot to shooting. shootAndConfirm is the shared shutter-then-confirm sequence,
 * idling the main looper after each click and expecting the activity to finish. Camera permission
 * is granted before every test; the permission test revokes it first.
 */
package edu.jalnevan.view_lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import edu.jalnevan.view_lib.R;
import edu.jalnevan.view_lib.core.Size;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePhotoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Made from the same cache dir each time, so every test writes to and checks the same path.
     */
    private final File photo = new File(app.getCacheDir(), "photo.png");

    @Before
    public void grantCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    private TakePhotoActivity shootAndConfirm(Intent intent) {
        TakePhotoActivity activity = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
        // Each idle lets work posted to the main looper run, such as camera setup or saving the
        // shot, before the next click.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_shoot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void takesAPictureIntoTheGivenFileAndReturnsItsPath() {
        TakePhotoActivity activity = shootAndConfirm(TakePhotoActivity.getNewIntent(app, photo.getPath()));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(photo.getPath(), TakePhotoActivity.getPath(data));
        Size size = TakePhotoActivity.getSize(data);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the header is read, giving the MIME type and
        // dimensions to compare with the returned Size.
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        assertEquals("image/png", bounds.outMimeType);
        // The size in the result intent must equal the saved file's real pixel size.
        assertEquals(new Size(bounds.outWidth, bounds.outHeight), size);
    }

    /**
     * A callback class named in the intent; the activity reaches its instance through the static
     * current(), as the test name says. The instance is static, so path keeps any value set
     * earlier in the same JVM.
     */
    public static class Receiver implements TakePhotoActivity.TakePhotoCallback {
        static final Receiver INSTANCE = new Receiver();
        String path;

        public static Receiver current() {
            return INSTANCE;
        }

        @Override
        public void onTakePhotoCallback(String path, Size size) {
            this.path = path;
        }
    }

    @Test
    public void handsThePathToACallbackClassThroughItsStaticGetter() {
        // The callback is passed as a Class extra, not an instance, so the activity must look the
        // object up itself.
        Intent intent = TakePhotoActivity.getNewIntent(app, photo.getPath()).putExtra("callback", Receiver.class);
        shootAndConfirm(intent);
        assertNotNull(Receiver.INSTANCE.path);
        assertEquals(photo.getPath(), Receiver.INSTANCE.path);
    }

    @Test
    public void grantingTheAskedCameraPermissionOpensTheCamera() {
        // Revoked so the activity has to ask for the camera instead of opening it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        TakePhotoActivity activity = Robolectric.buildActivity(TakePhotoActivity.class,
                TakePhotoActivity.getNewIntent(app, photo.getPath())).setup().get();
        // While the request is pending the activity stays open, not finishing.
        assertFalse(activity.isFinishing());

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Hands back the recorded request code and permissions with a granted result, as if the
        // user had allowed it.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_shoot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirm appears only after a shot, so its visibility shows the camera opened once
        // permission came.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_confirm).getVisibility());
    }

    /** Records whether finishing also removed the task. */
    public static class TaskWatchingTakePhotoActivity extends TakePhotoActivity {
        boolean removedTask;

        @Override
        public void finishAndRemoveTask() {
            removedTask = true;
            super.finishAndRemoveTask();
        }
    }

    @Test
    public void cancelOpenedInTheCallersTaskLeavesThatTask() {
        Intent intent = TakePhotoActivity.getNewIntent(app, photo.getPath()).setClass(app, TaskWatchingTakePhotoActivity.class);
        TaskWatchingTakePhotoActivity activity = Robolectric.buildActivity(TaskWatchingTakePhotoActivity.class, intent).setup().get();
        // Not the task root means the activity sits inside the caller's task. Cancelling must then
        // finish only this activity and not call finishAndRemoveTask.
        shadowOf(activity).setIsTaskRoot(false);
        activity.findViewById(R.id.iv_shoot_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(activity.removedTask);
    }

    @Test
    public void retakingWithASingleCameraHidesConfirmAndCancel() {
        TakePhotoActivity activity = Robolectric.buildActivity(TakePhotoActivity.class,
                TakePhotoActivity.getNewIntent(app, photo.getPath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_shoot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After a shot, the cancel button is shown for going back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_cancel).getVisibility());
        activity.findViewById(R.id.iv_cancel).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_confirm).getVisibility());
        // Going back hides both confirm and cancel, returning to the shooting state.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_cancel).getVisibility());
    }
}

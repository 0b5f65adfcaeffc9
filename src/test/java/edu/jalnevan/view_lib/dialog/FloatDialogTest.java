/*
 * Tests FloatConfirmDialog and FloatToastDialog, which put their views into a frameLayout attached
 * over the screen. With overlay permission, the confirm dialog shows its text, runs onConfirm from
 * its confirm button, and then hides and detaches. Without permission, the toast attaches through
 * the top activity from ActivityStackManager and hides itself after its short duration. A second
 * toast shown while the first fades out keeps the first attached, and it hides later. idle moves
 * the main looper's clock forward, so every wait is virtual time.
 */
package edu.jalnevan.view_lib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import edu.jalnevan.view_lib.R;
import edu.jalnevan.view_lib.core.ActivityStackManager;

@RunWith(RobolectricTestRunner.class)
public class FloatDialogTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void confirmDialogShowsAsOverlayAndClosesOnConfirm() {
        // ShadowSettings sets what Settings.canDrawOverlays returns, which decides how the dialogs
        // attach.
        ShadowSettings.setCanDrawOverlays(true);
        AtomicBoolean confirmed = new AtomicBoolean();
        FloatConfirmDialog dialog = new FloatConfirmDialog(app, "删除?", ActivityStackManager.getInstance()) {
            @Override
            protected void onConfirm() {
                confirmed.set(true);
            }
        };
        dialog.show();
        // Lets posted show work run before the attachment is checked.
        idle(300);
        assertTrue(dialog.frameLayout.isAttachedToWindow());
        assertEquals("删除?", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());

        dialog.findViewById(R.id.stv_confirm).performClick();
        idle(300);
        assertTrue(confirmed.get());
        assertTrue(dialog.isHidden());
        // After confirm, the dialog is both marked hidden and detached from the window.
        assertFalse(dialog.frameLayout.isAttachedToWindow());
    }

    @Test
    public void toastWithoutOverlayPermissionRidesOnTopActivityAndHidesItself() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityStackManager.init(RuntimeEnvironment.getApplication());
        // The activity is made visible so there is a top activity for the toast to attach through.
        Robolectric.buildActivity(Activity.class).setup().visible();

        FloatToastDialog toast = FloatToastDialog.Toast(app, ActivityStackManager.getInstance(), "已保存", FloatToastDialog.LENGTH_SHORT);
        toast.show();
        idle(300);
        assertTrue(toast.frameLayout.isAttachedToWindow());
        assertEquals("已保存", ((TextView) toast.findViewById(R.id.tv_text)).getText().toString());

        // 1100 ms after show, the short toast has hidden and detached by itself.
        idle(800);
        assertTrue(toast.isHidden());
        assertFalse(toast.frameLayout.isAttachedToWindow());
    }

    @Test
    public void toastShownAgainWhileFadingOutStaysThenHides() {
        ShadowSettings.setCanDrawOverlays(true);
        // While the choreographer is paused, frames run only as the looper clock advances, so the
        // animations below move with each idle.
        ShadowChoreographer.setPaused(true); // animations follow the looper's clock
        try {
            FloatToastDialog toast = FloatToastDialog.Toast(app, ActivityStackManager.getInstance(), "已保存", FloatToastDialog.LENGTH_SHORT);
            toast.show();
            // Stepping in 50 ms lets every frame run. At 850 ms the toast is past 200 ms of
            // fade-in and 500 ms shown, so it is fading out: neither showing nor hidden.
            for (int ms = 0; ms < 850; ms += 50) idle(50); // shown after a 200 ms fade-in, fading out 500 ms later
            assertFalse(toast.isShowing() || toast.isHidden());

            // A second toast is shown while the first is fading.
            FloatToastDialog.Toast(app, ActivityStackManager.getInstance(), "已提交", FloatToastDialog.LENGTH_SHORT).show();
            for (int ms = 0; ms < 300; ms += 50) idle(50);
            assertTrue(toast.frameLayout.isAttachedToWindow());
            // 300 ms later the first toast is still attached and not hidden, so the fade-out did
            // not finish it.
            assertFalse(toast.isHidden());
            for (int ms = 0; ms < 1200; ms += 50) idle(50);
            // 1200 ms more and the first toast has hidden and detached.
            assertTrue(toast.isHidden());
            assertFalse(toast.frameLayout.isAttachedToWindow());
        } finally {
            // Unpaused in finally, so later tests get normal frame timing even if an assertion
            // fails.
            ShadowChoreographer.setPaused(false);
        }
    }
}

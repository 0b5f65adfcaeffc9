/*
 * Drives the floating switch through InClass on a 1280 by 800 dp screen. Tapping the switch opens
 * and closes the floating buttons, and a console broadcast removes the switch. In a locked class,
 * the lock text shows again after the orientation is changed and changed back. Each test leaves
 * the class in tearDown so no switch or lock outlives it.
 */
package edu.jalnevan.student.float_views;

import static edu.jalnevan.student.InClass.idle;
import static edu.jalnevan.student.InClass.until;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import edu.jalnevan.student.InClass;
import edu.jalnevan.student.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class FloatSwitchTest {
    private InClass inClass;

    @After
    public void tearDown() {
        // inClass stays null if the constructor threw, hence the check.
        if (inClass != null) inClass.leave();
    }

    @Test
    public void inClassTheSwitchShowsAndTapsOpenAndShutTheButtonsUntilTheClassIsOver() throws Exception {
        inClass = new InClass("{}");
        until(() -> FloatSwitch.getCurrentInstance() != null && FloatSwitch.getCurrentInstance().getContentView().isShown());
        View button = FloatSwitch.getCurrentInstance().getContentView();
        tap(button);
        View postil = ((FloatButtons) FloatButtons.getCurrentInstance()).getContentView().findViewById(R.id.tv_float_buttons_postil);
        until(postil::isShown);
        tap(button);
        until(() -> !postil.isShown());

        // After this broadcast the current instance must become null and the button view must no
        // longer be attached, so the window was removed and not just hidden.
        inClass.console.broadcast(4000043, "{}");
        until(() -> FloatSwitch.getCurrentInstance() == null);
        assertFalse(button.isAttachedToWindow());
    }

    @Test
    public void theTeachersLockShowsAgainAfterTurningToPortraitAndBack() throws Exception {
        inClass = new InClass("{isLocked:true}");
        until(() -> inClass.texts().contains("教师已锁屏，请认真听讲"));
        // Passing false must hide the lock text, and passing true afterwards must bring it back.
        FloatSwitch.getCurrentInstance().onOrientationChanged(false);
        until(() -> !inClass.texts().contains("教师已锁屏，请认真听讲"));
        FloatSwitch.getCurrentInstance().onOrientationChanged(true);
        until(() -> inClass.texts().contains("教师已锁屏，请认真听讲"));
    }

    /**
     * A down and an up at the same point 50 ms apart make one click; the 600 ms idle gives the
     * show or hide that the click starts time to run before the caller polls.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(600);
    }
}

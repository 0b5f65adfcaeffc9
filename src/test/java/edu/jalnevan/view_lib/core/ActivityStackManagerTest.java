/*
 * Checks ActivityStackManager once it is registered with the application. The top activity is the
 * newest live one and falls back to the older one when the newer is destroyed. The exit listener
 * fires once, about a second after the last activity is destroyed. The looper clock is moved
 * forward with idleFor, so the delay is checked without real waiting.
 */
package edu.jalnevan.view_lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackManagerTest {

    @Test
    public void tracksTopActivityAndReportsExitOneSecondAfterTheLast() {
        ActivityStackManager manager = ActivityStackManager.getInstance();
        // The singleton outlives other tests; their activities are dropped first.
        manager.finishAll();
        // Registers the manager with the application, after which the activities built below are
        // tracked.
        ActivityStackManager.init(RuntimeEnvironment.getApplication());
        AtomicInteger exits = new AtomicInteger();
        manager.setOnAppExitListener(exits::incrementAndGet);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The activity created last is the top one.
        assertSame(second.get(), manager.getTopActivity());

        second.pause().stop().destroy();
        // Destroying the top activity moves the top back to the one before it.
        assertSame(first.get(), manager.getTopActivity());
        first.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // After 900 ms no exit has been reported.
        assertEquals(0, exits.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After a further 200 ms, 1100 ms in all, exactly one exit has been reported, so the delay
        // lies between 900 and 1100 ms.
        assertEquals(1, exits.get());
    }
}

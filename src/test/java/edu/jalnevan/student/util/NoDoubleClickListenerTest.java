/*
 * Checks that a NoDoubleClickListener built with 5000 drops a click 4999 ms after the accepted one
 * and accepts a click at exactly 5000 ms. ShadowSystemClock moves the clock, so no real time
 * passes.
 */
package edu.jalnevan.student.util;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NoDoubleClickListenerTest {

    @Test
    public void secondClickWithinIntervalIsIgnored() {
        int[] clicks = new int[1];
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new NoDoubleClickListener(5000) {
            @Override
            protected void onNoDoubleClick(View v) {
                clicks[0]++;
            }
        });
        view.performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(4999));
        // This click is 4999 ms after the first, still inside the window, so the count stays at 1.
        view.performClick();
        assertEquals(1, clicks[0]);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        // This click is 5000 ms after the accepted click, so the window boundary itself counts as
        // past and the count goes to 2.
        view.performClick();
        assertEquals(2, clicks[0]);
    }
}

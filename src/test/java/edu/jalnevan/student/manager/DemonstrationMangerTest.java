/*
 * Checks that a demonstration message makes the student push the screen capture, shows a label
 * while it runs, and reports its own state back. InClass starts the capture first, then the
 * console broadcasts code 4100003 messages for s18. The test reads the student's replies under the
 * same code and parses their state field. Rotating the screen shows the label hiding in portrait
 * and returning in landscape.
 */
package edu.jalnevan.student.manager;

import static edu.jalnevan.student.InClass.idle;
import static edu.jalnevan.student.InClass.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import edu.jalnevan.screen_caster.manage.ScreenCaptureManageTest;
import edu.jalnevan.student.InClass;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w1280dp-h800dp", shadows = ScreenCaptureManageTest.ScreenFrames.class)
public class DemonstrationMangerTest {
    private static final String LABEL = "正在演示";
    private InClass inClass;

    @After
    public void tearDown() {
        if (inClass != null) inClass.leave();
    }

    @Test
    public void theMirrorStartsTheCaptureThatADemonstrationPushesWithTheLabelShown() throws Exception {
        inClass = new InClass("{}");
        // Capture is started before any demonstration message, so the state 4 message finds it
        // running.
        inClass.startCapture();

        inClass.console.broadcast(4100003, "{id:'s18',state:4}");
        until(() -> inClass.texts().contains(LABEL));
        // After state 4 the student's first reply carries state 3.
        assertEquals(3, state(0));
        // The label hides in portrait and comes back in landscape.
        rotate("+port");
        assertFalse(inClass.texts().contains(LABEL));
        rotate("+land");
        assertTrue(inClass.texts().contains(LABEL));

        inClass.console.broadcast(4100003, "{id:'s18',state:2}");
        until(() -> !inClass.texts().contains(LABEL));
        // After state 2 the student's second reply carries state 1.
        assertEquals(1, state(1));
    }

    /** The state of the index-th demonstration state the student sent. */
    private int state(int index) throws InterruptedException {
        // Waits up to 5 s for index + 1 replies, then reads the state field of the one at index;
        // index 0 is the first reply.
        String sent = inClass.console.received(4100003, index + 1, 5000).get(index);
        return JsonParser.parseString(sent).getAsJsonObject().get("state").getAsInt();
    }

    /** Turns the screen; the windows are laid out again as the system does. */
    private void rotate(String orientation) {
        // Changing the qualifiers alters only the configuration; the windows are not re-measured
        // until asked.
        RuntimeEnvironment.setQualifiers(orientation);
        ShadowWindowManagerImpl windows = Shadow.extract(inClass.activity.getWindowManager());
        // Every window the shadow window manager holds is asked to lay out again, then 200 ms of
        // idling lets the layout pass run.
        for (View window : windows.getViews()) window.requestLayout();
        idle(200);
    }
}

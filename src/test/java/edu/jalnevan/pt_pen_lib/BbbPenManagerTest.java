/*
 * Robolectric tests of BbbPenManager. The first connects through its service, using the main
 * looper, then feeds one point batch to notifyRealTimePointData and checks the moves the input
 * listener gets. The second calls notifyRealTimePointData directly, without init or connect, and
 * shows that a batch holding only the stroke end lifts the pen at its last position. After each
 * test the manager is deinitialised and the main looper drained.
 */
package edu.jalnevan.pt_pen_lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bbb.bpen.command.BiBiCommand;
import com.bbb.bpen.model.PointData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BbbPenManagerTest {
    /**
     * JUnit builds a fresh test object for each test, so every test gets a new manager.
     */
    private final BbbPenManager manager = new BbbPenManager(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        manager.deInit();
        // Runs anything still queued on the main looper so it cannot leak into the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectsThroughTheServiceAndTurnsPointsIntoMoves() {
        boolean[] results = new boolean[2];
        manager.init(ok -> results[0] = ok);
        // Idling lets callbacks queued on the main looper run before the flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        manager.connectDevice("11:22:33:44:55:66", (success, msg) -> results[1] = success);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results[0]);
        assertTrue(results[1]);
        assertEquals("11:22:33:44:55:66", BiBiCommand.getConnectedDevice());

        List<float[]> moves = new ArrayList<>();
        // Keeps x, y, down as 1 or 0, w, h and p; t is ignored.
        manager.setOnInputListener((x, y, down, w, h, p, t) -> moves.add(new float[]{x, y, down ? 1 : 0, w, h, p}));
        // A5 paper (148 x 210 mm, portrait); the width jumps from 1.0 to 1.4; the stroke ends.
        manager.notifyRealTimePointData(new ArrayList<>(Arrays.asList(
                new PointData(10, 20, 1.0f, 0, true, false),
                new PointData(11, 21, 1.4f, 0, false, false),
                new PointData(11, 21, 0, 0, false, true))));
        // Turned to landscape: (x, y) -> (y, 148 - x) on 210 x 148; width smoothed by at most
        // 0.15 a point, then halved; the point before the stroke end is up.
        assertEquals(2, moves.size());
        // (10, 20) becomes (20, 148 − 10 = 138); width 1.0 halved gives 0.5.
        assertArrayEquals(new float[]{20, 138, 1, 210, 148, 0.5f}, moves.get(0), 1e-4f);
        // (11, 21) becomes (21, 137). The jump from 1.0 to 1.4 is limited to 1.15, which halves to
        // 0.575. down is 0 because this point precedes the stroke end.
        assertArrayEquals(new float[]{21, 137, 0, 210, 148, 0.575f}, moves.get(1), 1e-4f);
    }

    @Test
    public void aBatchHoldingOnlyTheStrokeEndLiftsThePen() {
        List<float[]> moves = new ArrayList<>();
        manager.setOnInputListener((x, y, down, w, h, p, t) -> moves.add(new float[]{x, y, down ? 1 : 0}));
        // No init or connectDevice here: points go straight to notifyRealTimePointData.
        manager.notifyRealTimePointData(new ArrayList<>(Arrays.asList(new PointData(10, 20, 1.0f, 0, true, false))));
        manager.notifyRealTimePointData(new ArrayList<>(Arrays.asList(new PointData(0, 0, 0, 0, false, true))));
        // The pen lifts where it last was down.
        assertEquals(2, moves.size());
        // The same transform as the first point, (10, 20) to (20, 138), now with down 0.
        assertArrayEquals(new float[]{20, 138, 0}, moves.get(1), 1e-4f);
    }
}

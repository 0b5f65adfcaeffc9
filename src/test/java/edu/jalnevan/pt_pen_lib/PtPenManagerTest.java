/*
 * Robolectric tests of PtPenManager with a Robot pen in simulated BLE range. Scanning lists only
 * the pen and connects it. Points fed through the pen binder reach the input listeners and draw on
 * a PtPenInputFragment's board, and pen keys 6 and 7 undo and redo. deInit drops a point that is
 * still queued. Each test starts with Pens.init and a listener that records connected devices;
 * afterwards the listener is removed and the pens are deinitialised. The last test reads back
 * bytes written by LogToFile.
 */
package edu.jalnevan.pt_pen_lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.renrador.model.entity.DeviceEntity;
import cn.renrador.model.symbol.DeviceType;
import cn.renrador.pen.model.RobotDevice;
import cn.renrador.pen.service.LogToFile;
import cn.renrador.pen.service.RobotRemotePenService;

import com.smart.edu.whiteboard.WhiteBoard;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PtPenManagerTest {
    private static final String PEN = "AA:BB:CC:DD:EE:01";
    private final PtPenManager manager = PtPenManager.getInstance();
    /**
     * Filled by connectListener with each device reported as connected during the test.
     */
    private final List<RobotDevice> connected = new ArrayList<>();
    private final OnConnectStateChangeListener connectListener = new SimpleOnConnectStateChangeListener() {
        @Override
        public void onConnected(RobotDevice device) {
            connected.add(device);
        }
    };

    @Before
    public void setUp() {
        Pens.init();
        manager.addConnectStateChangeListener(connectListener);
    }

    @After
    public void tearDown() {
        // Removed before deInit because the manager is a singleton shared with later tests.
        manager.removeConnectStateChangeListener(connectListener);
        Pens.deInit();
    }

    @Test
    public void scannedPenConnects() throws Exception {
        Pens.inRange(PEN, "T8Pro_01");
        // A device named Speaker is in range but must not appear in the pen list.
        Pens.inRange("AA:BB:CC:DD:EE:02", "Speaker");
        Pens.connectRobot(PEN);
        List<DeviceEntity> pens = manager.getScanList();
        assertEquals(1, pens.size());
        // The advertised name T8Pro_01 yields the T8Pro device type.
        assertEquals(DeviceType.T8Pro, pens.get(0).getDeviceType());
        assertEquals(1, connected.size());
        assertEquals(PEN, connected.get(0).getAddress());
        assertEquals(PEN, manager.getConnectedDeviceAddress());
        // Connecting also records this pen as the last connected device.
        assertTrue(manager.isLastConnectedDevice(PEN));
    }

    @Test
    public void penPointsDrawOnTheInputBoardAndKeysUndoAndRedo() throws Exception {
        Pens.inRange(PEN, "T8Pro_01");
        RobotRemotePenService.PenBinder pen = Pens.connectRobot(PEN);
        List<float[]> moves = new ArrayList<>();
        OnInputListener probe = (x, y, down, w, h, p, t) -> moves.add(new float[]{x, y, down ? 1 : 0, w, h});
        manager.addInputListener(probe);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PtPenInputFragment fragment = new PtPenInputFragment();
        // commitNow adds the fragment at once, so getDrawView returns its board on the next lines.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Pens.idle();
        WhiteBoard board = fragment.getDrawView();

        // x from 2000 to 16000 in steps of 1000 gives 15 down points. The up point below brings
        // the total to 16 moves.
        for (int x = 2000; x <= 16000; x += 1000) pen.feedPoint(x, 7400, 40, true);
        pen.feedPoint(16000, 7400, 0, false);
        Pens.idle();
        manager.removeInputListener(probe);
        assertEquals(16, moves.size());
        assertEquals(2000, moves.get(0)[0], 0);
        assertEquals(1, moves.get(0)[2], 0);
        assertEquals(0, moves.get(15)[2], 0);
        // A 21000 x 14800 page has the same proportions as the 210 x 148 landscape page in
        // BbbPenManagerTest.
        assertEquals(21000, moves.get(0)[3], 0);
        assertEquals(14800, moves.get(0)[4], 0);
        assertTrue(fragment.isUndoAble());

        // Key 6 undoes the stroke, and key 7 below redoes it.
        pen.feedKey(6);
        Pens.idle();
        assertFalse(fragment.isUndoAble());
        assertTrue(fragment.isRedoAble());
        pen.feedKey(7);
        Pens.idle();
        assertTrue(fragment.isUndoAble());
        assertFalse(fragment.isRedoAble());
        // After the redo, the board still has a drawing on it.
        assertTrue(board.havingContents());
    }

    @Test
    public void aPointQueuedBeforeDeInitDoesNotReachTheListeners() throws Exception {
        Pens.inRange(PEN, "T8Pro_01");
        RobotRemotePenService.PenBinder pen = Pens.connectRobot(PEN);
        List<float[]> moves = new ArrayList<>();
        OnInputListener probe = (x, y, down, w, h, p, t) -> moves.add(new float[]{x, y});
        manager.addInputListener(probe);

        pen.feedPoint(2000, 7400, 40, true);
        // deInit runs right after feeding and before idling, while the point is still queued on
        // the main looper; it must then never reach the probe.
        manager.deInit();
        Pens.idle();
        manager.removeInputListener(probe);
        assertEquals(0, moves.size());
    }

    @Test
    public void syncDataWrittenToAFolderIsReadBack() throws Exception {
        byte[] data = {0x11, 0x22, 0x33};
        // Written under "/x"; a new LogToFile reads the same three bytes back through getSyc.
        LogToFile.writeToFile(data, "/x");
        assertArrayEquals(data, new LogToFile().getSyc());
    }
}

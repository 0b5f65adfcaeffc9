package edu.jalnevan.pt_pen_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.renrador.model.entity.DeviceEntity;
import cn.renrador.model.symbol.DeviceType;
import cn.renrador.pen.model.RobotDevice;
import cn.renrador.pen.service.RobotRemotePenService;

import com.smart.edu.whiteboard.WhiteBoard;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PtPenManagerTest {
    private static final String PEN = "AA:BB:CC:DD:EE:01";
    private final Application app = RuntimeEnvironment.getApplication();
    private final PtPenManager manager = PtPenManager.getInstance();
    private final List<RobotDevice> connected = new ArrayList<>();
    private final OnConnectStateChangeListener connectListener = new SimpleOnConnectStateChangeListener() {
        @Override
        public void onConnected(RobotDevice device) {
            connected.add(device);
        }
    };

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A BLE advertisement carrying only a device name. */
    private static ScanResult advert(String address, String name) {
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[n.length + 2];
        record[0] = (byte) (n.length + 1);
        record[1] = 0x09;
        System.arraycopy(n, 0, record, 2, n.length);
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), ScanRecord.parseFromBytes(record), -50, 0);
    }

    @Before
    public void setUp() {
        System.setProperty("robolectric.bindRealServices", "true");
        boolean[] ok = {false};
        manager.init(app, result -> ok[0] = result);
        idle();
        assertTrue(ok[0]);
        assertTrue(manager.isInit());
        manager.addConnectStateChangeListener(connectListener);
    }

    @After
    public void tearDown() {
        manager.removeConnectStateChangeListener(connectListener);
        manager.deInit();
        manager.clearCurrentList();
        idle();
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Scans with a pen and a speaker in range and connects the pen. */
    private RobotRemotePenService.PenBinder scanAndConnect() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advert(PEN, "T8Pro_01"));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advert("AA:BB:CC:DD:EE:02", "Speaker"));
        manager.startScan();
        assertTrue(manager.isScanning());
        List<DeviceEntity> pens = manager.getScanList();
        assertEquals(1, pens.size());
        assertEquals(DeviceType.T8Pro, pens.get(0).getDeviceType());

        manager.getRobotServiceBinder().connectDeviceEntity(pens.get(0));
        idle();
        return (RobotRemotePenService.PenBinder) manager.getRobotServiceBinder();
    }

    @Test
    public void scannedPenConnects() throws Exception {
        scanAndConnect();
        assertEquals(1, connected.size());
        assertEquals(PEN, connected.get(0).getAddress());
        assertEquals(PEN, manager.getConnectedDeviceAddress());
        assertTrue(manager.isLastConnectedDevice(PEN));
    }

    @Test
    public void penPointsDrawOnTheInputBoardAndKeysUndoAndRedo() throws Exception {
        RobotRemotePenService.PenBinder pen = scanAndConnect();
        List<float[]> moves = new ArrayList<>();
        OnInputListener probe = (x, y, down, w, h, p, t) -> moves.add(new float[]{x, y, down ? 1 : 0, w, h});
        manager.addInputListener(probe);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PtPenInputFragment fragment = new PtPenInputFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        WhiteBoard board = fragment.getDrawView();

        for (int x = 2000; x <= 16000; x += 1000) pen.feedPoint(x, 7400, 40, true);
        pen.feedPoint(16000, 7400, 0, false);
        idle();
        manager.removeInputListener(probe);
        assertEquals(16, moves.size());
        assertEquals(2000, moves.get(0)[0], 0);
        assertEquals(1, moves.get(0)[2], 0);
        assertEquals(0, moves.get(15)[2], 0);
        assertEquals(21000, moves.get(0)[3], 0);
        assertEquals(14800, moves.get(0)[4], 0);
        assertTrue(fragment.isUndoAble());

        pen.feedKey(6);
        idle();
        assertFalse(fragment.isUndoAble());
        assertTrue(fragment.isRedoAble());
        pen.feedKey(7);
        idle();
        assertTrue(fragment.isUndoAble());
        assertFalse(fragment.isRedoAble());
        assertTrue(board.havingContents());
    }
}

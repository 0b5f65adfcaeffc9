/*
 * Robolectric tests of PtPenConnectActivity, the screen that lists scanned pens and connects them.
 * Robot pens come from the BLE scanner shadow, set up through Pens.inRange; BiBi pens are
 * advertised through the running BluetoothLEService. Tests tap list rows and check the manager's
 * connected address, the connected-device label and each row's state text. Other tests cover
 * automatic reconnection of the saved last pen, a declined Bluetooth enable request, and a
 * discovery reported off the main thread. Permissions are granted before each test, and each test
 * ends with Pens.deInit.
 */
package edu.jalnevan.pt_pen_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bbb.bpen.model.Pen;
import com.bbb.bpen.service.BluetoothLEService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import edu.jalnevan.student.activity.WriteToSubmitActivity;

@RunWith(RobolectricTestRunner.class)
public class PtPenConnectActivityTest {
    /**
     * ROBOT is put in range under a T8Pro name; BIBI is advertised as a BiBi pen.
     */
    private static final String ROBOT = "AA:BB:CC:DD:EE:01", BIBI = "AA:BB:CC:DD:EE:03";
    /**
     * A singleton, so without Pens.deInit in tearDown, state left by one test would carry into the
     * next.
     */
    private final PtPenManager manager = PtPenManager.getInstance();
    private PtPenConnectActivity screen;
    /** A screen opened through its controller, destroyed after the test so it stops listening to the manager. */
    private ActivityController<PtPenConnectActivity> opened;

    @Before
    public void setUp() {
        // Granted before each test so the screen's permission checks pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // Only tests that keep their controller set this field; in the others it stays null.
        if (opened != null) opened.destroy();
        Pens.deInit();
    }

    /** The screen's scan has found a Robot pen (row 0) and a BiBi pen (row 1). */
    private void bothPensFound() {
        // The Robot pen is already in range, so only the BiBi pen needs advertising. The later
        // taps rely on Robot being row 0 and BiBi row 1.
        BluetoothLEService.getRunning().advertise(new Pen("BiBi_03", BIBI), -60);
        Pens.idle();
        assertEquals(2, list().getAdapter().getItemCount());
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.rv_list);
    }

    private void tap(int row) {
        // A tap starts a connect or a disconnect; idling lets the resulting callbacks update the
        // screen.
        list().findViewHolderForAdapterPosition(row).itemView.performClick();
        Pens.idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String state(int row) {
        return text(list().findViewHolderForAdapterPosition(row).itemView, R.id.tv_pt_pen_state);
    }

    @Test
    public void padScanButtonListsBothPenFamiliesAndTapsConnectAndDisconnect() {
        Pens.init();
        Pens.inRange(ROBOT, "T8Pro_01");
        // Taps the writing pad's scan button, then builds the connect screen from the intent the
        // pad started, the same way a user reaches it.
        WriteToSubmitActivity pad = Robolectric.buildActivity(WriteToSubmitActivity.class).setup().get();
        pad.findViewById(R.id.ll_scan).performClick();
        screen = Robolectric.buildActivity(PtPenConnectActivity.class, shadowOf(pad).getNextStartedActivity()).setup().get();
        bothPensFound();
        assertEquals("T8Pro_01", text(list().getChildAt(0), R.id.tv_pt_pen_name));
        assertEquals("BiBi_03", text(list().getChildAt(1), R.id.tv_pt_pen_name));

        tap(0);
        assertEquals(ROBOT, manager.getConnectedDeviceAddress());
        // The label is the pen name, an underscore, then the address.
        assertEquals("T8Pro_01_" + ROBOT, text(screen.getWindow().getDecorView(), R.id.tv_connected_device));
        // 已连接 is the state text shown on the connected row.
        assertEquals("已连接", state(0));

        // A second tap on the connected row disconnects it.
        tap(0);
        assertEquals(null, manager.getConnectedDeviceAddress());
        assertEquals(View.GONE, screen.findViewById(R.id.fl_connected_device).getVisibility());
        // After the disconnect, the panel is GONE and the row's state text is empty.
        assertEquals("", state(0));

        // The other pen family connects through the same tap.
        tap(1);
        assertEquals(BIBI, manager.getConnectedDeviceAddress());
        assertEquals("BiBi_03_" + BIBI, text(screen.getWindow().getDecorView(), R.id.tv_connected_device));
        assertEquals("已连接", state(1));
    }

    @Test
    public void lastPenReconnectsByItselfAndATapSwitchesPens() throws Exception {
        // Stores BIBI under the preference file and key the manager reads for the last pen, so it
        // reconnects without a tap.
        RuntimeEnvironment.getApplication().getSharedPreferences("edu_jalnevan_pt_pen_lib_PtPenManager", 0)
                .edit().putString("last_connected_device", BIBI).commit();
        Pens.init();
        Pens.inRange(ROBOT, "T8Pro_01");
        screen = Robolectric.buildActivity(PtPenConnectActivity.class).setup().get();
        bothPensFound();
        assertEquals(BIBI, manager.getConnectedDeviceAddress());

        // The BiBi pen is let go first; the Robot pen is connected once it is gone (checked each second).
        tap(0);
        // Up to 30 rounds of 100 ms, about three seconds. Each round idles the looper so delayed
        // work on it can run.
        for (int i = 0; i < 30 && !ROBOT.equals(manager.getConnectedDeviceAddress()); i++) {
            Thread.sleep(100);
            Pens.idle();
        }
        assertEquals(ROBOT, manager.getConnectedDeviceAddress());
        assertEquals("T8Pro_01_" + ROBOT, text(screen.getWindow().getDecorView(), R.id.tv_connected_device));
        // Row 1, the BiBi pen, no longer shows as connected.
        assertEquals("", state(1));
    }

    @Test
    public void declinedBluetoothRequestIsNotShownAgain() {
        Pens.init();
        // Bluetooth is turned off after init, so the screen asks to enable it when it opens.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        opened = Robolectric.buildActivity(PtPenConnectActivity.class).setup();
        screen = opened.get();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());

        // RESULT_CANCELED stands for the user declining; after idling, no further activity start
        // may be queued.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_CANCELED, null);
        Pens.idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aPenFoundOnAScanThreadIsListedOnTheMainThread() throws Exception {
        Pens.init();
        opened = Robolectric.buildActivity(PtPenConnectActivity.class).setup();
        screen = opened.get();
        Throwable[] failure = {null};
        // Discovery is reported from a plain thread; any exception it throws is caught by the
        // handler set below.
        Thread scan = new Thread(() -> manager.getBbbPenManager().didDiscoverWithPen(new Pen("BiBi_03", BIBI), -60));
        scan.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        scan.start();
        scan.join();
        assertNull(failure[0]);
        // Right after the thread ends, the list is still empty because the update was posted to
        // the main looper, not applied on the scan thread.
        assertEquals(0, list().getAdapter().getItemCount());

        Pens.idle();
        // Idling runs the posted update, and the pen appears.
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("BiBi_03", text(list().getChildAt(0), R.id.tv_pt_pen_name));
    }
}

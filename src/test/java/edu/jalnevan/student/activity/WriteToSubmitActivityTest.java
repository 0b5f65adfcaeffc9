package edu.jalnevan.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static edu.jalnevan.student.InClass.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import classroom.console.ClassroomConsole;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.smart.edu.whiteboard.WhiteBoard;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import cn.renrador.pen.service.RobotRemotePenService;
import edu.jalnevan.pt_pen_lib.Pens;
import edu.jalnevan.pt_pen_lib.PtPenInputFragment;
import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.WebPages;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.result.StudentInfoResult;

import the.flash.protocol.command.CommandAble;
import the.flash.udp.UdpPacket;
import the.flash.util.GsonUtils;

/**
 * Native graphics mode renders real pixels, which the red pixel count in the first test depends
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WriteToSubmitActivityTest {
    /** The cloud and storage stand-ins, the student signed in. */
    @Rule
    public WebPages cloud = new WebPages();
    /**
     * Set by connectPen and fed points by stroke, so connectPen must run first.
     */
    private RobotRemotePenService.PenBinder pen;

    @After
    public void tearDown() {
        // Undoes Pens.init so each test starts with no pen.
        Pens.deInit();
    }

    private void connectPen() throws Exception {
        Pens.init();
        // The pen must be seen in range before connectRobot can connect to it by address.
        Pens.inRange("AA:BB:CC:DD:EE:01", "T8Pro_01");
        pen = Pens.connectRobot("AA:BB:CC:DD:EE:01");
    }

    private void stroke() {
        // Fifteen points, x from 2000 to 16000 in steps of 1000 at y 7400, with 40 and true; the
        // last point with 0 and false ends the stroke, and Pens.idle lets the points reach the
        // board.
        for (int x = 2000; x <= 16000; x += 1000) pen.feedPoint(x, 7400, 40, true);
        pen.feedPoint(16000, 7400, 0, false);
        Pens.idle();
    }

    @Test
    public void padBrushUndoClearAndConfirmReturnsTheImage() throws Exception {
        connectPen();
        Activity asker = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Started for result from a plain activity so the request code and intent can be read from
        // its shadow.
        new WriteToSubmitActivity.Builder(asker).setCode(97).saveToPath(dir.getPath()).start();
        ShadowActivity.IntentForResult asked = shadowOf(asker).getNextStartedActivityForResult();
        assertEquals(97, asked.requestCode);
        // Built from the asked intent so the pad gets the code and save folder as extras.
        WriteToSubmitActivity pad = Robolectric.buildActivity(WriteToSubmitActivity.class, asked.intent).setup().get();
        Pens.idle();
        WhiteBoard board = ((PtPenInputFragment) pad.getSupportFragmentManager()
                .findFragmentById(R.id.fcv_panel_container)).getDrawView();

        // Brush: first row red, third column the widest.
        pad.findViewById(R.id.ll_brush).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(2).performClick();
        // The first brush row is red, 0xFFE51C23.
        assertEquals(0xFFE51C23, board.getPaintColor());
        stroke();
        // Checked right after the first stroke, while the board has content.
        assertEquals(0xFF0357E2, ((TextView) pad.findViewById(R.id.tv_confirm)).getCurrentTextColor());
        pad.findViewById(R.id.ll_undo).performClick();
        // Undo removes the only stroke, leaving the board empty.
        assertFalse(board.havingContents());
        stroke();
        pad.findViewById(R.id.ll_clear).performClick();
        assertFalse(board.havingContents());
        // This last stroke is the drawing that confirm saves.
        stroke();

        pad.findViewById(R.id.tv_confirm).performClick();
        assertTrue(pad.isFinishing());
        assertEquals(999, shadowOf(pad).getResultCode());
        // The result's "saveTo" path must lie in the folder given to saveToPath.
        File saved = new File(shadowOf(pad).getResultIntent().getStringExtra("saveTo"));
        assertEquals(dir, saved.getParentFile());
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        int red = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Counts pixels whose red exceeds green by more than 30: brush red 0xE5 against
                // 0x1C gives 229 - 28 = 201 and counts, while white gives 255 - 255 = 0 and does
                // not.
                if (Color.red(image.getPixel(x, y)) - Color.green(image.getPixel(x, y)) > 30) red++;
            }
        }
        assertTrue(red > 100);
    }

    @Test
    public void confirmIntoAMissingFolderStaysWithoutAResult() throws Exception {
        connectPen();
        Activity asker = Robolectric.buildActivity(Activity.class).setup().get();
        // Never created, so saving into it cannot succeed.
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "no-such-folder");
        new WriteToSubmitActivity.Builder(asker).setCode(97).saveToPath(missing.getPath()).start();
        WriteToSubmitActivity pad = Robolectric.buildActivity(WriteToSubmitActivity.class,
                shadowOf(asker).getNextStartedActivityForResult().intent).setup().get();
        Pens.idle();
        stroke();

        pad.findViewById(R.id.tv_confirm).performClick();
        // The pad stays open, and with no result set the code stays RESULT_CANCELED.
        assertFalse(pad.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pad).getResultCode());
    }

    @Test
    public void submitModeSendsThePadToAShowBoard() throws Exception {
        // One class (id 1, type 1), one student s1 named Ann, and one show board b1 called "Draw",
        // which the board list below shows.
        ClassroomConsole console = new ClassroomConsole(JsonParser.parseString("{classListResult:{id:1,type:1},"
                + "allStudents:[{id:'s1',name:'Ann'}],boardBeanList:[{showId:'b1',showName:'Draw'}]}").getAsJsonObject(), null, 0, 0);
        console.start();
        SocketClient client = SocketClient.getInstance();
        boolean[] inClass = {false};
        // The one-element array lets the callback record what it sees; |= keeps it true once
        // LOGINSUCCESS has arrived.
        Handler work = new Handler(Looper.getMainLooper(), msg -> inClass[0] |= msg.what == SocketClient.LOGINSUCCESS);
        try {
            // In class as the student joins it (WorkActivity's handler hears the login answer).
            client.setUserInfo(GsonUtils.getGsonInstance().fromJson("{id:'s1',studentName:'Ann',"
                    + "classInfoList:[{classId:1,classType:1,className:'Class 1'}]}", StudentInfoResult.class));
            client.regHandler(work);
            // Points the socket client at the console's host and port.
            UdpPacket master = new UdpPacket();
            master.host = "127.0.0.1";
            master.setPort(console.port());
            client.connectSocket(master, null, false);
            // The pen is connected only after the login answer has come back.
            until(() -> inClass[0]);
            connectPen();

            // As the float submit dialog opens the pad.
            App app = App.getInstance();
            // Started from the Application context, not for result, so getNextStartedActivity on
            // the app finds it.
            new WriteToSubmitActivity.Builder(app).setTitle("手写上传").isSubmit(true).start();
            WriteToSubmitActivity pad = Robolectric.buildActivity(WriteToSubmitActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            stroke();
            pad.findViewById(R.id.ll_personal_submit).performClick();
            RecyclerView boards = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
            Pens.idle();
            TextView board = boards.getChildAt(0).findViewById(R.id.select_item);
            assertEquals("Draw", board.getText().toString());
            board.performClick();
            // The pad finishes after the board is chosen and the drawing is sent, which happens
            // asynchronously.
            until(pad::isFinishing);

            // The first COMMITSHOW message the console received, parsed as JSON.
            JsonObject commit = JsonParser.parseString(console.received(CommandAble.RQ.COMMITSHOW, 1, 0).get(0)).getAsJsonObject();
            assertEquals("b1", commit.get("boardId").getAsString());
            assertEquals("s1", commit.get("userId").getAsString());
            try (InputStream in = new URL(commit.getAsJsonObject("fileInfoBean").get("fileUrl").getAsString()).openStream()) {
                assertTrue(BitmapFactory.decodeStream(in).getWidth() > 0);
            }
        } finally {
            // The client is a singleton, so its handler, connection and user are undone before the
            // console stops, even when a check fails.
            client.unRegHandler(work);
            client.handDisConnect();
            client.logout();
            console.stop();
        }
    }
}

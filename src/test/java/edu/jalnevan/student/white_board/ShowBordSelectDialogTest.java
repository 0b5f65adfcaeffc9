/*
 * Drives the white-board submit flow inside a class that InClass opens with two boards, Draw and a
 * second one that is not receiving. A drawing submitted for the team, a crop submitted personally,
 * and a photo passed from TakePhotoActivity through TakePhotoResultActivity all end in the
 * board-select dialog. submitToDraw picks Draw there, reads the matching message the console
 * received, and downloads the image that message points at. The last test opens the photo editor
 * alone to check the tool labels after a clear. leave() in @After closes any class a test opened.
 */
package edu.jalnevan.student.white_board;

import static edu.jalnevan.student.InClass.idle;
import static edu.jalnevan.student.InClass.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import edu.jalnevan.student.App;
import edu.jalnevan.student.InClass;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.ClassActivity;
import edu.jalnevan.student.activity.TakePhotoResultActivity;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.fragment.ShowFragmentNewTest;
import edu.jalnevan.view_lib.activity.TakePhotoActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowBordSelectDialogTest {
    /**
     * Adds a board list to ShowFragmentNewTest.TWO. The second board has receiving:false, and
     * submitToDraw checks the label the dialog gives it.
     */
    private static final String BOARDS = "{" + ShowFragmentNewTest.TWO + ",boardBeanList:[{showId:'b1',showName:'Draw'},{showId:'b2',showName:'Poem',receiving:false}]}";

    private InClass in;

    @After
    public void leave() {
        // Null when a test never opened a class, as in the photo-clearing test.
        if (in != null) in.leave();
    }

    /** Picks the board Draw in the open submit dialog; gives the n-th CommitShow the console received. */
    private JsonObject submitToDraw(int n) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView boards = dialog.findViewById(R.id.rv_list);
        // The list fills after layout, so the test polls until both board rows exist.
        until(() -> boards.getChildCount() == 2);
        assertEquals("已停止", ((TextView) boards.getChildAt(1).findViewById(R.id.select_item)).getText().toString());
        // Clicks Draw's row. The dialog closing is then the signal that the submit went out.
        boards.getChildAt(0).findViewById(R.id.select_item).performClick();
        until(() -> !dialog.isShowing());
        // received returns the messages in order, so get(n - 1) is the n-th. A second submit in
        // the same test therefore reads the later commit.
        JsonObject commit = JsonParser.parseString(in.console.received(2100019, n, 5000).get(n - 1)).getAsJsonObject();
        assertEquals("b1", commit.get("boardId").getAsString());
        assertEquals("s18", commit.get("userId").getAsString());
        // Fetching fileUrl and decoding a bitmap of positive width shows the image really sits in
        // storage, not only in the message.
        try (InputStream image = new URL(commit.getAsJsonObject("fileInfoBean").get("fileUrl").getAsString()).openStream()) {
            assertTrue(BitmapFactory.decodeStream(image).getWidth() > 0); // in storage
        }
        return commit;
    }

    @Test
    public void theBoardForMyTeamAndACropForMyselfGoToStorageAndTheConsole() throws Exception {
        in = new InClass(BOARDS);
        ClassActivity activity = in.activity;
        activity.findViewById(R.id.ctv_board).performClick();
        idle(50);
        View board = activity.getSupportFragmentManager().findFragmentByTag("boardFragment").requireView();
        View wb = ((ViewGroup) board.findViewById(R.id.fl_container)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Eleven events 16 ms apart: i 0 is ACTION_DOWN (0), i 10 is ACTION_UP (1), and the rest
        // are ACTION_MOVE (2). They draw a horizontal stroke at y 100 from x 20 to x 220.
        for (int i = 0; i <= 10; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 16, i == 0 ? 0 : i == 10 ? 1 : 2, 20 + i * 20, 100, 0);
            wb.dispatchTouchEvent(e);
            e.recycle();
        }
        board.findViewById(R.id.ll_agent_submit).performClick();
        // The first commit comes from the board's team submit, so it carries leader true and the
        // team id.
        JsonObject forTeam = submitToDraw(1);
        assertTrue(forTeam.get("leader").getAsBoolean());
        assertEquals("t1", forTeam.get("teamId").getAsString());
        View show = activity.getSupportFragmentManager().findFragmentByTag("showFragment").requireView();
        TextView commit = show.findViewById(R.id.tv_commit);
        until(() -> show.isShown() && commit.getText().toString().equals("重新提交")); // the console shows it on the board

        // A solid 400 by 300 bitmap serves as the cropped image. Posting EventWhiteBoardCrop opens
        // ShowCreateFragmentDialog inside the board fragment, where the commit button is then
        // clicked.
        Bitmap capture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        capture.eraseColor(0xFF3366CC);
        EventBus.getDefault().post(new MyEvent(EventTag.EventWhiteBoardCrop, capture));
        idle(50);
        View crop = activity.getSupportFragmentManager().findFragmentByTag("boardFragment")
                .getChildFragmentManager().findFragmentByTag("ShowCreateFragmentDialog").requireView();
        crop.findViewById(R.id.ll_commmit).performClick();
        // The crop is sent as the second commit and is personal, so leader is false.
        assertFalse(submitToDraw(2).get("leader").getAsBoolean());
    }

    @Test
    public void aPhotoForMyselfGoesToStorageAndTheConsole() throws Exception {
        App app = App.getInstance();
        // The permission is granted before the class opens, so the camera starts without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        in = new InClass(BOARDS);
        // as the float submit dialog's camera does
        TakePhotoActivity.start(app, new File(app.getCacheDir(), "photo.jpg").getPath(), TakePhotoResultActivity.class);
        // Robolectric records started activities instead of launching them. The camera is built
        // from the intent that start() recorded.
        TakePhotoActivity camera = Robolectric.buildActivity(TakePhotoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle(50);
        camera.findViewById(edu.jalnevan.view_lib.R.id.iv_shoot).performClick();
        idle(50);
        camera.findViewById(edu.jalnevan.view_lib.R.id.iv_confirm).performClick();
        idle(50);
        // Confirming in the camera started the result screen, which is again built from the
        // recorded intent.
        TakePhotoResultActivity result = Robolectric.buildActivity(TakePhotoResultActivity.class,
                shadowOf(camera).getNextStartedActivity()).setup().get();
        idle(50);
        result.findViewById(R.id.cll_submit_by_personal).performClick();
        assertFalse(submitToDraw(1).get("leader").getAsBoolean());
        // A personal submit also finishes the result screen.
        assertTrue(result.isFinishing());
    }

    @Test
    public void clearingThePhotoKeepsTheToolInUseHighlighted() throws Exception {
        App app = App.getInstance();
        // The photo is written as a PNG and passed through the "path" extra. This test needs no
        // class, because only the editor's tools are checked.
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TakePhotoResultActivity result = Robolectric.buildActivity(TakePhotoResultActivity.class,
                new Intent(app, TakePhotoResultActivity.class).putExtra("path", photo.getPath())).setup().get();
        idle(50);
        // pen type, line width, colour, eraser, clear
        ViewGroup tools = result.findViewById(R.id.ll_tools);
        // Clicks the eraser, the fourth tool in the order listed above. Clear follows.
        tools.getChildAt(3).performClick();
        idle(600);
        tools.getChildAt(4).performClick();
        idle(50);
        // clear is one-shot: the eraser stays the tool in use, so a rebind does not clear again
        assertEquals(0xff0357e2, ((TextView) tools.getChildAt(3).findViewById(R.id.tv_label)).getCurrentTextColor());
        // Clear's label ends in a different colour from the eraser's, so clearing did not take
        // over as the tool in use.
        assertEquals(0xff232a35, ((TextView) tools.getChildAt(4).findViewById(R.id.tv_label)).getCurrentTextColor());
    }
}

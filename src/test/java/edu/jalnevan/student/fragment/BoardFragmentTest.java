/*
 * Exercises ClassActivity's whiteboard tab with native graphics, so the board's panel bitmap holds
 * real pixels. One test draws, erases and undoes on a page and pages through the thumbnails. One
 * saves, exports and collects, then counts FileTable rows per type for lesson L15. One places a
 * picked picture and a camera photo and pushes a background onto a new page. Each test opens the
 * tab the same way and finds the fragment's view by the tag boardFragment; board reads the current
 * page, and stroke draws a horizontal line on it.
 */
package edu.jalnevan.student.fragment;

import static edu.jalnevan.student.InClass.idle;
import static edu.jalnevan.student.InClass.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.edu.whiteboard.WhiteBoard;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import edu.jalnevan.student.InClass;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.ClassActivity;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.db.GreenDaoUtils;
import edu.jalnevan.student.db.greendao.FileTableDao;
import edu.jalnevan.view_lib.activity.TakePhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardFragmentTest {
    private InClass in;

    @After
    public void leave() {
        if (in != null) in.leave();
    }

    /**
     * The container holds the current page's WhiteBoard as its first child, and changing pages
     * swaps it, so tests compare instances to tell pages apart.
     */
    private static WhiteBoard board(View root) {
        return (WhiteBoard) ((ViewGroup) root.findViewById(R.id.fl_container)).getChildAt(0);
    }

    /**
     * Eleven events 16 ms apart: DOWN at i = 0, UP at i = 10 and MOVE in between, with x running
     * from 20 to 220 in steps of 20, so the point x = 120 that the tests sample is the MOVE at i =
     * 5; each event is recycled once dispatched.
     */
    private static void stroke(View wb, float y) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 16, action, 20 + i * 20, y, 0);
            wb.dispatchTouchEvent(e);
            e.recycle();
        }
        idle(50);
    }

    @Test
    public void drawEraseUndoAndPagesThroughTheThumbnails() throws Exception {
        in = new InClass("{lessonId:'L15'}");
        ClassActivity activity = in.activity;
        activity.findViewById(R.id.ctv_board).performClick();
        idle(50);
        View root = activity.getSupportFragmentManager().findFragmentByTag("boardFragment").requireView();
        ViewGroup tools = root.findViewById(R.id.sll_tool_container);
        TextView pageNum = root.findViewById(R.id.tv_page_num);
        WhiteBoard first = board(root);
        // The pixel at (120, 100) before any stroke is the blank paper colour the later checks
        // compare against.
        int paper = first.getPanelBitmap().getPixel(120, 100);
        stroke(first, 100);
        assertNotEquals(paper, first.getPanelBitmap().getPixel(120, 100));
        // The eraser sits at tool index 1 and undo at index 2: erasing along the same line
        // restores the paper colour, and undo brings the stroke back.
        tools.getChildAt(1).performClick(); // eraser
        stroke(first, 100);
        assertEquals(paper, first.getPanelBitmap().getPixel(120, 100));
        tools.getChildAt(2).performClick(); // undo
        idle(50);
        assertNotEquals(paper, first.getPanelBitmap().getPixel(120, 100));

        // Adding a page puts a new, empty WhiteBoard in the container.
        root.findViewById(R.id.ll_add_page).performClick();
        until(() -> board(root) != first);
        assertEquals("1/2", pageNum.getText().toString()); // the new page comes before the current one
        assertFalse(board(root).havingContents());

        root.findViewById(R.id.ll_page_num).performClick();
        RecyclerView thumbs = root.findViewById(R.id.srv_list);
        // Once the list shows both pages, index 1 is the first, drawn page, since the new page was
        // put before it.
        until(() -> thumbs.getChildCount() == 2);
        thumbs.getChildAt(1).performClick();
        until(() -> board(root) == first);
        assertEquals("2/2", pageNum.getText().toString());
        // Deleting the blank page at index 0 leaves the drawn page as page 1 of 1, still with its
        // contents.
        thumbs.getChildAt(0).findViewById(R.id.iv_item_board_thumb_delete).performClick();
        until(() -> thumbs.getChildCount() == 1);
        assertEquals("1/1", pageNum.getText().toString());
        assertTrue(board(root).havingContents());
        // deleting the only page puts a blank one in its place
        thumbs.getChildAt(0).findViewById(R.id.iv_item_board_thumb_delete).performClick();
        until(() -> board(root) != first);
        assertEquals("1/1", pageNum.getText().toString());
        assertFalse(board(root).havingContents());
    }

    /** The colour in the middle of the board. */
    private static int middle(WhiteBoard wb) {
        Bitmap panel = wb.getPanelBitmap();
        return panel.getPixel(panel.getWidth() / 2, panel.getHeight() / 2);
    }

    /**
     * Counts FileTable rows of the given type whose class id is L15, the lesson id each class in
     * these tests is opened with.
     */
    private static long files(int type) {
        return GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao().queryBuilder()
                .where(FileTableDao.Properties.Type.eq(type), FileTableDao.Properties.ClassId.eq("L15")).count();
    }

    @Test
    public void savePagesExportAPdfAndCollectIntoTheLocalFiles() throws Exception {
        in = new InClass("{lessonId:'L15'}");
        ClassActivity activity = in.activity;
        activity.findViewById(R.id.ctv_board).performClick();
        idle(50);
        View root = activity.getSupportFragmentManager().findFragmentByTag("boardFragment").requireView();
        // A stroke first, so the page has something to save.
        stroke(board(root), 100);
        root.findViewById(R.id.ll_save_current).performClick();
        // Saving the current page adds one row of type 5, and saving all adds a second one, since
        // the board has one page; exporting then adds one row of type 6, and collecting at tool
        // index 4 adds one of type 7.
        until(() -> files(5) == 1);
        root.findViewById(R.id.ll_save_all).performClick();
        until(() -> files(5) == 2);
        root.findViewById(R.id.ll_export_by_pdf).performClick();
        until(() -> files(6) == 1);
        ((ViewGroup) root.findViewById(R.id.sll_tool_container)).getChildAt(4).performClick(); // collect
        until(() -> files(7) == 1);
    }

    @Test
    public void pictureAndPhotoOnTheBoardAndAPushedBackgroundOnANewPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera permission is granted up front so the tool at index 6 can start the camera
        // activity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A 40 by 30 red PNG in the cache dir is used first as the picked picture and later as the
        // pushed background.
        File picture = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        in = new InClass("{lessonId:'L15'}");
        ClassActivity activity = in.activity;
        activity.findViewById(R.id.ctv_board).performClick();
        idle(50);
        View root = activity.getSupportFragmentManager().findFragmentByTag("boardFragment").requireView();
        root.findViewById(R.id.ll_open_picture).performClick();
        // The pick is launched for a result, so the test answers it through the activity result
        // registry with the same request code and the file's URI.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        activity.getActivityResultRegistry().dispatchResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ViewGroup tools = root.findViewById(R.id.sll_tool_container);
        tools.getChildAt(0).performClick(); // taking the pen again sets the picture down
        idle(50);
        // Once set down, the picture covers the board's middle.
        assertEquals(Color.RED, middle(board(root)));

        tools.getChildAt(6).performClick(); // camera
        // The camera activity is built from the intent the board started, its shoot and confirm
        // buttons are clicked, and the main looper is run for a second so the photo can come back.
        TakePhotoActivity camera = Robolectric.buildActivity(TakePhotoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        idle(50);
        camera.findViewById(edu.jalnevan.view_lib.R.id.iv_shoot).performClick();
        idle(50);
        camera.findViewById(edu.jalnevan.view_lib.R.id.iv_confirm).performClick();
        idle(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tools.getChildAt(0).performClick();
        idle(50);
        // The middle's red channel must be 0x80 within 3, the grey of the photo the camera
        // activity takes; the photo is also stored as one row of type 2.
        assertEquals(0x80, Color.red(middle(board(root))), 3); // the stand-in camera's grey
        until(() -> files(2) == 1);

        WhiteBoard photoPage = board(root);
        // The event carries the file path, and the board answers with a new page that has the
        // picture as background: it has contents but none beyond the background, and it becomes
        // page 1 of 2.
        EventBus.getDefault().post(new MyEvent(EventTag.EventPushBgFileToWhiteBoard, picture.getPath()));
        until(() -> board(root) != photoPage && board(root).havingContents());
        assertFalse(board(root).havingContentsWithoutBg());
        assertEquals("1/2", ((TextView) root.findViewById(R.id.tv_page_num)).getText().toString());
    }
}

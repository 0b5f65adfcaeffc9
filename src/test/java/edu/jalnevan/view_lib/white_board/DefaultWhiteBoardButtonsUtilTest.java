/*
 * Drives DefaultWhiteBoardButtonsUtil's toolbar against a real WhiteBoard. The pen popup's colour
 * and width rows change later strokes, and after the eraser popup a stroke removes the ink it
 * crosses. Touches are dispatched straight to views, and the main looper is run after each step so
 * posted work lands before the board's bitmap is read.
 */
package edu.jalnevan.view_lib.white_board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.smart.edu.whiteboard.WhiteBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedHashMap;

import edu.jalnevan.view_lib.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefaultWhiteBoardButtonsUtilTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
    private final WhiteBoard wb = new WhiteBoard(activity);
    private final LinearLayout bar = new LinearLayout(activity);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps item i of a pop window row, the way the row's own touch listener finds it. */
    private static void tapItem(int rowId, int i) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A rowId of 0 means the popup's content view is itself the row, as with the eraser popup.
        ViewGroup row = rowId == 0 ? (ViewGroup) content : content.findViewById(rowId);
        int[] at = new int[2];
        row.getChildAt(i).getLocationOnScreen(at);
        // Only ACTION_DOWN is sent, at a point 2 px inside the item's on-screen corner.
        touch(row, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2);
    }

    private void stroke(float x0, float y0, float x1, float y1) {
        touch(wb, MotionEvent.ACTION_DOWN, x0, y0);
        // Ten moves split the stroke into equal steps; from x 50 to 350, each step is 30 px.
        for (int i = 1; i <= 10; i++) touch(wb, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        touch(wb, MotionEvent.ACTION_UP, x1, y1);
        idle();
    }

    /** Rows of pen colour across a horizontal stroke at x = 200. */
    private static int thickness(Bitmap b, int y) {
        int n = 0;
        // Counts, over the 20 rows y-10 to y+9 at x = 200, the pixels matching the pixel at y.
        for (int i = y - 10; i < y + 10; i++) if (b.getPixel(200, i) == b.getPixel(200, y)) n++;
        return n;
    }

    @Test
    public void toolbarPopupsSetPenColourWidthAndEraserOnTheBoard() {
        FrameLayout root = new FrameLayout(activity);
        root.addView(bar, new FrameLayout.LayoutParams(-2, -2));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(400, 300);
        lp.topMargin = 200;
        root.addView(wb, lp);
        activity.setContentView(root);
        LinkedHashMap<Integer, DefaultIconButtonItem> tools = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, which the test expects to put the pen button at bar
        // child 0 and the eraser at child 1.
        for (int key : new int[]{3, 5}) {
            DefaultIconButtonItem item = new DefaultIconButtonItem();
            item.setKey(key);
            tools.put(key, item);
        }
        DefaultWhiteBoardButtonsUtil util = new DefaultWhiteBoardButtonsUtil(activity, tools, bar) {
            @Override
            protected WhiteBoard getWhiteBoard() {
                return wb;
            }
        };
        idle();

        // Drawn before any popup choice, so it uses the board's default pen, which the test
        // expects to equal palette colour 4.
        stroke(50, 60, 350, 60);
        bar.getChildAt(0).performClick();
        idle();
        assertTrue(util.getPenPopWindow().isShowing());
        tapItem(R.id.pen_colors, 1);
        tapItem(R.id.wb_pen_lines, 2);
        util.dismissAllPop();
        idle();
        assertEquals(PenPopWindow.getColor(1), wb.getPaintColor());
        stroke(50, 100, 350, 100);

        Bitmap before = wb.getPanelBitmap();
        assertEquals(PenPopWindow.getColor(4), before.getPixel(200, 60));
        assertEquals(PenPopWindow.getColor(1), before.getPixel(200, 100));
        assertTrue(thickness(before, 100) > thickness(before, 60));

        bar.getChildAt(1).performClick();
        idle();
        assertTrue(util.getEraserPopWindow().isShowing());
        tapItem(0, 0);
        util.dismissAllPop();
        idle();
        // The diagonal passes (200,100) at its midpoint but crosses y = 60 near x = 167, so the
        // check at (200,60) relies on the eraser's width. Point (100,100) lies well off the path
        // and keeps its ink.
        stroke(150, 40, 250, 160);
        Bitmap after = wb.getPanelBitmap();
        // Pixel (0,0) of the earlier bitmap serves as the untouched background colour.
        assertEquals(before.getPixel(0, 0), after.getPixel(200, 60));
        assertEquals(before.getPixel(0, 0), after.getPixel(200, 100));
        assertEquals(PenPopWindow.getColor(1), after.getPixel(100, 100));
    }
}

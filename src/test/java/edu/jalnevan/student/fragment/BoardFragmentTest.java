package edu.jalnevan.student.fragment;

import static edu.jalnevan.student.BoardsInClass.idle;
import static edu.jalnevan.student.BoardsInClass.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.edu.whiteboard.WhiteBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import edu.jalnevan.student.BoardsInClass;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.ClassActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardFragmentTest {

    private static WhiteBoard board(View root) {
        return (WhiteBoard) ((ViewGroup) root.findViewById(R.id.fl_container)).getChildAt(0);
    }

    private static void stroke(View wb, float y) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 16, action, 20 + i * 20, y, 0);
            wb.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    @Test
    public void drawUndoAndPagesThroughTheThumbnails() throws Exception {
        try (BoardsInClass in = new BoardsInClass("{}", null)) {
            ClassActivity activity = in.openClass();
            activity.findViewById(R.id.ctv_board).performClick();
            idle();
            View root = activity.getSupportFragmentManager().findFragmentByTag("boardFragment").requireView();
            ViewGroup tools = root.findViewById(R.id.sll_tool_container);
            TextView pageNum = root.findViewById(R.id.tv_page_num);
            WhiteBoard first = board(root);
            stroke(first, 100);
            assertTrue(first.havingContents());
            tools.getChildAt(2).performClick(); // undo
            idle();
            assertFalse(first.havingContents());
            stroke(first, 120);

            root.findViewById(R.id.ll_add_page).performClick();
            until(() -> board(root) != first);
            assertEquals("1/2", pageNum.getText().toString()); // the new page comes before the current one
            assertFalse(board(root).havingContents());

            root.findViewById(R.id.ll_page_num).performClick();
            RecyclerView thumbs = root.findViewById(R.id.srv_list);
            until(() -> thumbs.getChildCount() == 2);
            thumbs.getChildAt(1).performClick();
            until(() -> board(root) == first);
            assertEquals("2/2", pageNum.getText().toString());
            thumbs.getChildAt(0).findViewById(R.id.iv_item_board_thumb_delete).performClick();
            until(() -> thumbs.getChildCount() == 1);
            assertEquals("1/1", pageNum.getText().toString());
            assertTrue(board(root).havingContents());
        }
    }
}

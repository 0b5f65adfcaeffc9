/*
 * Popup for choosing a stroke width from the rows inside wb_pen_lines. A touch-down stores the
 * touched row's position in lineIndex and repaints the rows with PenPopWindow.setLineWidthActive.
 * On dismiss, or on initWb, the width is applied through PenPopWindow.setWbLineParams, but only
 * when a WhiteBoard is set.
 */
package edu.jalnevan.view_lib.white_board;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.smart.edu.whiteboard.WhiteBoard;

import edu.jalnevan.view_lib.R;
import edu.jalnevan.view_lib.core.BasePopWindow;

public class LineWidthPopWindow extends BasePopWindow {

    /**
     * Starts at 1, which setWbLineParams turns into width 3.
     */
    private int lineIndex = 1;
    private ViewGroup lines;
    @Nullable private WhiteBoard wb;

    public LineWidthPopWindow(Context context) {
        super(context);
        init();
    }

    public LineWidthPopWindow(Context context, @Nullable WhiteBoard wb) {
        super(context);
        this.wb = wb;
        init();
    }

    public void setWb(@Nullable WhiteBoard wb) {
        this.wb = wb;
    }

    @Override public int onRequireLayout() {
        return R.layout.view_lib_pop_wb_pen_width;
    }

    @SuppressLint("ClickableViewAccessibility") private void init() {

        contentView.setBackgroundResource(R.drawable.view_lib_bg_wb_pop_window);
        lines = contentView.findViewById(R.id.wb_pen_lines);
        lines.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A negative index means no row was hit, so the touch is left unconsumed.
                final int i = findClickIndex(lines, event);
                if (i < 0) {
                    return false;
                }
                lineIndex = i;
                setPop();
                return true;
            } else {
                return false;
            }
        });
    }

    /**
     * Applies the current lineIndex to the board without showing the popup.
     */
    public void initWb() {
        setWb();
    }

    /**
     * Does not repaint the rows. The new highlight appears on the next onShow.
     */
    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    private void setPop() {
        for (int i = 0; i < lines.getChildCount(); ++i) {
            PenPopWindow.setLineWidthActive(lines.getChildAt(i), i == lineIndex);
        }
    }

    private void setWb() {
        if (wb == null) {
            return;
        }
        PenPopWindow.setWbLineParams(wb, lineIndex);
    }

    @Override @SuppressLint("RtlHardcoded")
    protected void doShow(View view, int x, int y, int gravity) {
        // Places the popup at half the anchor's measured width: an anchor 120 wide gives x = 60.
        // Gravity is fixed at top-left.
        x = view.getMeasuredWidth() / 2;
        super.doShow(view, x, y, Gravity.TOP | Gravity.LEFT);
    }

    @Override protected void onShow() {
        super.onShow();
        setPop();
    }

    @Override protected void onDismiss() {
        super.onDismiss();
        // The board gets the width only after the base dismissal runs.
        setWb();
    }
}

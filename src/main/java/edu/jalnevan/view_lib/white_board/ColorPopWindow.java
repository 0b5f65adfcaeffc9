/*
 * Pop-up colour picker for the whiteboard pen. A touch on the colour row picks the index of the
 * touched child, and the row highlights that child. The chosen index reaches the WhiteBoard only
 * when the window is dismissed or initWb is called. The board reference is optional; without one
 * the picker only tracks colorIndex.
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

public class ColorPopWindow extends BasePopWindow {
    private ViewGroup colors;
    /**
     * Index into the children of the pen_colors row; it starts at 4 until setColorIndex or a touch
     * changes it.
     */
    private int colorIndex = 4;
    private final Context mContext;
    @Nullable
    private WhiteBoard wb;

    public ColorPopWindow(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public ColorPopWindow(Context context, @Nullable WhiteBoard wb) {
        super(context);
        this.wb = wb;
        this.mContext = context;
        init();
    }

    public void setWb(@Nullable WhiteBoard wb) {
        this.wb = wb;
    }

    @Override
    public int onRequireLayout() {
        return R.layout.view_lib_pop_wb_color;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        contentView.setBackgroundResource(R.drawable.view_lib_bg_wb_pop_window);
        colors = contentView.findViewById(R.id.pen_colors);
        // Only ACTION_DOWN is handled. The listener returns false for a miss (negative index) and
        // for every other action, which leaves those events to the rest of the view tree.
        colors.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int index = findClickIndex(colors, event);
                if (index < 0) return false;
                colorIndex = index;
                setPop();
                return true;
            } else {
                return false;
            }
        });
    }

    public void initWb() {
        setWb();
    }

    /**
     * Changes only the stored index: the highlight refreshes on the next onShow, and the board is
     * updated on the next dismiss or initWb.
     */
    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    private void setPop() {
        for (int i = 0; i < colors.getChildCount(); i++) {
            // Marks as active at most one child, the one whose position equals colorIndex; with an
            // out-of-range index no child is marked.
            PenPopWindow.setColorActive(colors.getChildAt(i), i == colorIndex, i);
        }
    }

    private void setWb() {
        if (wb == null) return;
        PenPopWindow.setWbColorParams(wb, colorIndex);
    }

    @Override
    @SuppressLint("RtlHardcoded")
    protected void doShow(View anchor, int xOff, int yOff, int gravity) {
        int xMov = anchor.getMeasuredWidth() / 2;
        super.doShow(anchor, xMov, yOff, Gravity.LEFT | Gravity.TOP);
    }

    @Override
    protected void onShow() {
        super.onShow();
        setPop();
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        setWb();
    }
}

/*
 * Lets the user pick the area or the path eraser on a whiteboard from a pop-up with one child view
 * per type. A touch-down on a child only moves the highlight, which setPop redraws. The chosen
 * type reaches the whiteboard only when the pop-up is dismissed. The selected index stays the same
 * between showings.
 */
package edu.jalnevan.view_lib.white_board;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.smart.edu.whiteboard.WhiteBoard;
import com.smart.edu.whiteboard.modules.eraser.EraserParams;

import edu.jalnevan.view_lib.R;
import edu.jalnevan.view_lib.core.BasePopWindow;

public class EraserPopWindow extends BasePopWindow {
    private static final int
            textNormalColor = 0xFF232A35,
            textActiveColor = 0xFF0357E2;
    private static final int[]
            eraserNormalIcons = {
            R.mipmap.view_lib_ic_eraser_type_area_normal,
            R.mipmap.view_lib_ic_eraser_type_small_normal,
    },
            eraserActiveIcons = {
                    R.mipmap.view_lib_ic_eraser_type_area_active,
                    R.mipmap.view_lib_ic_eraser_type_small_active,
            };
    private final ViewGroup root;
    @Nullable
    private WhiteBoard wb;
    /**
     * 0 selects the area eraser and 1 selects the path eraser. It also indexes the two icon
     * arrays.
     */
    private int index = 0;

    public EraserPopWindow(Context c) {
        super(c);
        root = (ViewGroup) contentView;
        init();
    }

    public EraserPopWindow(Context c, @Nullable WhiteBoard wb) {
        super(c);
        this.wb = wb;
        root = (ViewGroup) contentView;
        init();
    }

    public void setWb(@Nullable WhiteBoard wb) {
        this.wb = wb;
    }

    @Override
    public int onRequireLayout() {
        return R.layout.view_lib_pop_wb_eraser;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        root.setOnTouchListener((v, event) -> {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_DOWN) {
                // A negative index means the touch landed on no child, so the event is left
                // unconsumed.
                int i = findClickIndex(root, event);
                if (i < 0) {
                    return false;
                }

                index = i;
                setPop();
                return true;
            }

            return false;
        });
    }

    /**
     * v must be a ViewGroup with an ImageView at child 0 and a TextView at child 1. index must be
     * 0 or 1 to fit the icon arrays.
     */
    public static void setEraserTypeActive(View v, boolean active, int index) {
        v.setActivated(active);
        ViewGroup vg = (ViewGroup) v;
        ImageView iv = (ImageView) vg.getChildAt(0);
        TextView tv = (TextView) vg.getChildAt(1);
        if (active) {
            iv.setImageResource(eraserActiveIcons[index]);
            tv.setTextColor(textActiveColor);
        } else {
            iv.setImageResource(eraserNormalIcons[index]);
            tv.setTextColor(textNormalColor);
        }
    }

    /**
     * Indices other than 0 and 1 leave the whiteboard's eraser type unchanged.
     */
    public static void setWbEraserType(WhiteBoard wb, int index) {
        if (wb == null) {
            return;
        }

        switch (index) {
            case 0:
                wb.selectEraserType(EraserParams.Type.AREA);
                break;
            case 1:
                wb.selectEraserType(EraserParams.Type.PATH);
                break;
        }
    }

    private void setPop() {
        // Each child's position is its eraser-type index, so the pop-up layout may hold no more
        // children than the icon arrays have entries.
        for (int i = 0; i < root.getChildCount(); ++i) {
            setEraserTypeActive(root.getChildAt(i), i == index, i);
        }
    }

    private void setWb() {
        if (wb == null) {
            return;
        }

        setWbEraserType(wb, index);
    }

    @Override
    @SuppressLint("RtlHardcoded")
    protected void doShow(View anchor, int xoff, int yoff, int gravity) {
        // The caller's x offset and gravity are replaced by 5.5 dp and left-top, and only yoff is
        // passed through.
        xoff = dip2px(5.5f);
        super.doShow(anchor, xoff, yoff, Gravity.LEFT | Gravity.TOP);
    }

    @Override
    protected void onShow() {
        super.onShow();

        setPop();
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();

        // A selection is applied to the whiteboard here, so the choice takes effect only once the
        // pop-up closes.
        setWb();
    }

}

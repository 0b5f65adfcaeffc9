/*
 * Popup for choosing among pencil, fluorescent and twinkle pen types. The types are child
 * positions 0 to 2 of wb_pen_types, which match the Type ordinals. A touch-down selects a type and
 * repaints the row through PenPopWindow.setPenTypeActive. The board is updated through
 * PenPopWindow.setWbTypeParams on dismiss or initWb. disable hides a type, and if that type was
 * selected it moves the selection to another type and applies it to the board at once; enable only
 * makes a type visible again.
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

public class PenTypePopWindow extends BasePopWindow {

    // 画笔类型pencil, fluorescent, flash
    private int           typeIndex = 0;
    private ViewGroup     types;
    @Nullable private WhiteBoard wb;

    public PenTypePopWindow(Context context) {
        super(context);
        init();
    }

    public PenTypePopWindow(Context context, @Nullable WhiteBoard wb) {
        super(context);
        this.wb = wb;
        init();
    }

    public void setWb(@Nullable WhiteBoard wb) {
        this.wb = wb;
    }

    @Override public int onRequireLayout() {
        return R.layout.view_lib_pop_wb_pen_type;
    }

    @SuppressLint("ClickableViewAccessibility") private void init() {
        contentView.setBackgroundResource(R.drawable.view_lib_bg_wb_pop_window);
        types = contentView.findViewById(R.id.wb_pen_types);
        types.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A negative index means no type was hit, so the event is not consumed.
                final int i = findClickIndex(types, event);
                if (i < 0) {
                    return false;
                }
                typeIndex = i;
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
     * Only hides the type. Use enable to show it again.
     */
    public void disable(Type type) {
        setView(type, View.GONE);
    }

    public void setTypeIndex(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    // 画笔类型pencil, fluorescent, flash
    private void setView(Type type, int visibility) {
        // When the hidden type was selected, a fallback is chosen, repainted and sent to the board
        // right away instead of waiting for dismiss. For example, disabling PENCIL while typeIndex
        // is 0 moves it to 1, or to 2 if fluorescent is already hidden.
        switch (type) {
            case PENCIL:
                types.getChildAt(0).setVisibility(visibility);
                if (typeIndex == 0) {
                    typeIndex = 1;
                    if (types.getChildAt(1).getVisibility() == View.GONE) {
                        typeIndex = 2;
                    }
                    setPop();
                    setWb();
                }
                break;
            case FLUORESCENT:
                types.getChildAt(1).setVisibility(visibility);
                // Hiding fluorescent while it is selected falls back to pencil, or to twinkle if
                // pencil is already hidden.
                if (typeIndex == 1) {
                    typeIndex = 0;
                    if (types.getChildAt(0).getVisibility() == View.GONE) {
                        typeIndex = 2;
                    }
                    setPop();
                    setWb();
                }
                break;
            // Hiding twinkle while it is selected falls back to fluorescent, or to pencil if
            // fluorescent is already hidden.
            case TWINKLE:
                types.getChildAt(2).setVisibility(visibility);
                if (typeIndex == 2) {
                    typeIndex = 1;
                    if (types.getChildAt(1).getVisibility() == View.GONE) {
                        typeIndex = 0;
                    }
                    setPop();
                    setWb();
                }
        }
    }

    public void enable(Type type) {
        // Uses the ordinal as the child position and leaves typeIndex unchanged.
        types.getChildAt(type.ordinal()).setVisibility(View.VISIBLE);
    }

    private void setPop() {
        for (int i = 0; i < types.getChildCount(); ++i) {
            PenPopWindow.setPenTypeActive(types.getChildAt(i), i == typeIndex, i);
        }
    }

    private void setWb() {
        if (wb == null) {
            return;
        }
        PenPopWindow.setWbTypeParams(wb, typeIndex);
    }

    @Override @SuppressLint("RtlHardcoded")
    protected void doShow(View view, int x, int y, int gravity) {
        // The x offset is half the anchor's measured width, and the gravity is fixed at top-left.
        x = view.getMeasuredWidth() / 2;
        super.doShow(view, x, y, Gravity.TOP | Gravity.LEFT);
    }

    @Override protected void onShow() {
        super.onShow();
        setPop();
    }

    @Override protected void onDismiss() {
        super.onDismiss();
        setWb();
    }

    /**
     * The declaration order must match the child order in wb_pen_types, because enable relies on
     * ordinal().
     */
    public enum Type {
        PENCIL, FLUORESCENT, TWINKLE
    }
}

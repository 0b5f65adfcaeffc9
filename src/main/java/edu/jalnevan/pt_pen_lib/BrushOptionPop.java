/*
 * Popup that shows brush presets as the direct children of its inflated layout. A child's index
 * encodes both a color (index / 3) and a width (cycling 3, 5, 7 within each group of three).
 * Exactly one child is shown selected, starting at index 6. A click moves the selection and calls
 * the two protected hooks, which subclasses override to react. setDefaultIndex moves the selection
 * without calling the hooks.
 */
package edu.jalnevan.pt_pen_lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;

public class BrushOptionPop extends PopupWindow {
    /**
     * Index 6 maps to color index 2 (0xFF212121) and width index 0 (width 3).
     */
    private final int defaultIndex = 6;


    private final ViewGroup root;
    private View lastSelected;
    private int lastSelectedIndex = defaultIndex;

    public BrushOptionPop(Context context) {
        // A throwaway FrameLayout is passed as parent only so the layout's params are resolved;
        // the view is not attached to it.
        super(LayoutInflater.from(context).inflate(R.layout.pop_brush_option, new FrameLayout(context), false));
        setBackgroundDrawable(null);
        setOutsideTouchable(true);
        setFocusable(false);
        root = (ViewGroup) getContentView();
        // A measure spec of 0 is UNSPECIFIED on both axes, so the popup takes the content's
        // natural size.
        root.measure(0, 0);
        setWidth(root.getMeasuredWidth());
        setHeight(root.getMeasuredHeight());
        findView();
        initVal();
        initView();
        initListener();
    }

    private <T extends View> T findViewById(@IdRes int id) {
        return root.findViewById(id);
    }

    private void findView() {
    }

    private void initVal() {
    }

    private void initView() {
    }

    public void setDefaultIndex(int index) {
        if (index==lastSelectedIndex) return;
        // Indexes out of range, or equal to the current one, are ignored; unlike a click, this
        // does not call onItemSelected or onItemSelectedIndex.
        if (index >= 0 && index< root.getChildCount() ) {
            View child = root.getChildAt(index);
            if (!child.isSelected()) {
                lastSelected.setSelected(false);
                lastSelectedIndex = index;
                lastSelected = child;
                child.setSelected(true);
            }
        }
    }

    /**
     * Override to receive the clicked preset's ARGB color and width; the default does nothing.
     */
    protected void onItemSelected(@ColorInt int color,int size) {

    }

    /**
     * Called before onItemSelected, with the color row (index / 3) and the width position 0 to 2.
     */
    protected void onItemSelectedIndex(int colorIndex,int sizeIndex) {

    }

    public int getCurrentColor() {
        return getColorByIndex(lastSelectedIndex);
    }
    public int getCurrentWidth() {
        return getWidthByIndex(lastSelectedIndex);
    }
    public int getCurrentColorIndex() {
        return getColorIndexByIndex(lastSelectedIndex);
    }
    public int getCurrentWidthIndex() {
        return getWidthIndexByIndex(lastSelectedIndex);
    }

    public int getColorByIndex(int index) {
        // Rows 0 and 1 have their own colors, and every later row falls to the default. For
        // example, index 4 gives row 1, so 0xFFF4A522.
        int c = index / 3;
        switch (c) {
            case 0:return 0xFFE51C23;
            case 1:return 0xFFF4A522;
        }
        return 0xFF212121;
    }
    public int getWidthByIndex(int index) {
        // (index + 1) % 3 maps indexes 0, 1, 2 to 1, 2, 0, giving widths 3, 5 and 7; index 4 gives
        // 5.
        int w = (index+1) % 3;
        switch (w) {
            case 0:return 7;
            case 2:return 5;
        }
        return 3;
    }

    public int getColorIndexByIndex(int index) {
        return index / 3;
    }
    public int getWidthIndexByIndex(int index) {
        // Uses the same cycle as getWidthByIndex, returning positions 0, 1 and 2 for widths 3, 5
        // and 7.
        int w = (index+1) % 3;
        switch (w) {
            case 0:return 2;
            case 2:return 1;
        }
        return 0;
    }

    private void initListener() {
        for (int i=0;i<root.getChildCount();i++) {
            View child = root.getChildAt(i);
            if (i == defaultIndex) {
                lastSelected = child;
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
            int index=i;
            // Each listener captures its own index; clicking the already selected child does
            // nothing.
            child.setOnClickListener(v -> {
                if (v.isSelected()) return;
                lastSelected.setSelected(false);
                lastSelectedIndex=index;
                lastSelected = v;
                v.setSelected(true);
                onItemSelectedIndex(getColorIndexByIndex(index),getWidthIndexByIndex(index));
                int color = getColorByIndex(index);
                int width = getWidthByIndex(index);
                onItemSelected(color,width);
            });
        }
    }
}

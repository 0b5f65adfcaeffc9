/*
 * Resizes a RecyclerView once, after the next global layout, to fit its laid-out items. Each
 * observer method registers a listener that measures the children through getViewSize, which adds
 * margins to the size from MeasureSpecUtil. The listener then writes that size plus padding into
 * the view's layout params and unregisters itself. The layout manager must be a
 * LinearLayoutManager, or the cast in the listener throws ClassCastException.
 */
package edu.jalnevan.view_lib.util;

import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewUtil {
    /**
     * Sets only the width: left padding + widest item + right padding. With no layout manager or
     * no children, the listener returns before removing itself and so runs again on the next
     * layout.
     */
    public static void startAutoWidthObserver(RecyclerView recyclerView) {
        ViewTreeObserver.OnGlobalLayoutListener listener;
        listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;

                int maxWidth = 0;
                int childCount = recyclerView.getChildCount();

                if (childCount == 0) return;

                // Looks items up by adapter positions 0 to childCount-1. Positions that are not
                // currently laid out return null and are skipped.
                for (int i = 0; i < childCount; i++) {
                    View view = layoutManager.findViewByPosition(i);

                    if (view == null) continue;

                    int w = getViewSize(view, recyclerView).getWidth();

                    if (w > maxWidth) maxWidth = w;
                }

                ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                layoutParams.width = recyclerView.getPaddingLeft() + maxWidth + recyclerView.getPaddingRight();
                // setLayoutParams triggers another layout. Removing the listener right after keeps
                // that layout from resizing the view again.
                recyclerView.setLayoutParams(layoutParams);

                // 删除该监听器
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public static void startAutoWidthHeightObserver(RecyclerView recyclerView) {
        startAutoWidthHeightObserver(recyclerView, 0);
    }

    /**
     * A maxLayoutHeight of 0 or less means no cap. With a cap, the height is the sum of the item
     * heights clipped to the cap, but never below the tallest item. Example: items of 40, 60 and
     * 80 with a cap of 150 sum to 180 and become 150; with a cap of 70 the tallest item (80)
     * exceeds it, so the height becomes 80.
     */
    public static void startAutoWidthHeightObserver(RecyclerView recyclerView, final int maxLayoutHeight) {
        ViewTreeObserver.OnGlobalLayoutListener listener;
        listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;

                int childCount = recyclerView.getChildCount();

                if (childCount == 0) return;

                int maxWidth = 0;
                int layoutHeight = 0;
                int maxHeight = 0;
                for (int i = 0; i < childCount; i++) {
                    View view = layoutManager.findViewByPosition(i);

                    if (view == null) continue;

                    Size size = getViewSize(view, recyclerView);

                    int w = size.getWidth();
                    if (w > maxWidth) maxWidth = w;

                    int h = size.getHeight();
                    if (h > maxHeight) maxHeight = h;
                    layoutHeight += h;
                }

                if (maxLayoutHeight > 0) {
                    if (maxLayoutHeight < maxHeight) {
                        layoutHeight = maxHeight;
                    } else if (layoutHeight > maxLayoutHeight) {
                        layoutHeight = maxLayoutHeight;
                    }
                }

                ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                layoutParams.width = recyclerView.getPaddingLeft() + maxWidth + recyclerView.getPaddingRight();
                layoutParams.height = recyclerView.getPaddingTop() + layoutHeight + recyclerView.getPaddingBottom();

                recyclerView.setLayoutParams(layoutParams);

                // 删除该监听器
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * Returns the size from MeasureSpecUtil.AutoMeasurer plus the margins, when the params carry
     * margins. Example: 100x40 with margins of 8 left, 8 right, 4 top and 4 bottom gives 116x48.
     * Params without margins add nothing.
     */
    public static Size getViewSize(View view, ViewGroup parent) {
        Size size = MeasureSpecUtil.AutoMeasurer.obtainMeasuredSize(view, parent);

        int w = 0, h = 0;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            w = marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
            h = marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
        }

        return new Size(size.getWidth() + w, size.getHeight() + h);
    }
}

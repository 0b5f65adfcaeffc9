/*
 * Base for popups that inflate one layout as the content of a PopupWindow, sized from the layout
 * root's own width and height. Every public show method runs the same guards: canOpen enforces a
 * minimum delay since the last dismiss, the window must not already be showing, and the beforeShow
 * hook must agree. The method then computes offsets, positions through the overridable doShow,
 * calls onShow and posts onShowing. obtainMeasuredSize caches the content size in cw and ch for
 * the offset math. Each dismissal records the time when a delay is set and calls onDismiss, and
 * onShow and onDismiss feed the visibility listener.
 */
package edu.jalnevan.view_lib.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import edu.jalnevan.view_lib.util.MeasureSpecUtil;

/**

 * 统一管理pop的基类

 */
public abstract class BasePopWindow {
    protected final PopupWindow window;
    protected View contentView;
    protected Context mContext;
    /**
     * Content width and height in pixels; a value of zero or less means not measured yet.
     */
    protected int cw, ch;
    private OnVisibleChangeListener onVisibleChangeListener;
    /**
     * The minimum milliseconds between a dismiss and the next show; lastDismissTime is only
     * recorded while this is positive.
     */
    private int reOpenDelay = 0;
    private long lastDismissTime = 0;

    @SuppressLint("InflateParams")
    public BasePopWindow(Context context) {
        this.mContext = context;
        window = new PopupWindow(context);
        FrameLayout decorView = new FrameLayout(context);
        decorView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Inflating against a throwaway FrameLayout parent, without attaching, keeps the root's
        // layout width and height as LayoutParams; with a null parent, lp would be null.
        // onRequireLayout is called here, before subclass field initializers run.
        contentView = LayoutInflater.from(context).inflate(this.onRequireLayout(), decorView, false);
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        window.setContentView(contentView);
        // The window takes the root's width and height as given, which may be the MATCH_PARENT or
        // WRAP_CONTENT constants rather than pixels.
        window.setWidth(lp.width);
        window.setHeight(lp.height);
        window.setBackgroundDrawable(null);
        window.setOutsideTouchable(true);
        window.setFocusable(false);
        window.setOnDismissListener(() -> {
            if (reOpenDelay > 0) {
                lastDismissTime = System.currentTimeMillis();
            }
            onDismiss();
        });
    }

    @SuppressLint("InflateParams")
    public BasePopWindow(Context context, @LayoutRes int layout) {
        this.mContext = context;
        window = new PopupWindow(context);
        FrameLayout decorView = new FrameLayout(context);
        decorView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentView = LayoutInflater.from(context).inflate(layout, decorView, false);
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        window.setContentView(contentView);
        window.setWidth(lp.width);
        window.setHeight(lp.height);
        window.setBackgroundDrawable(null);
        window.setOutsideTouchable(true);
        window.setFocusable(false);
        window.setOnDismissListener(() -> {
            if (reOpenDelay > 0) {
                lastDismissTime = System.currentTimeMillis();
            }
            onDismiss();
        });
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void setReOpenDelay(boolean autoReOpenDelay) {
        if (autoReOpenDelay) {
            // true means a fixed 500 ms delay.
            setReOpenDelay(500);
        } else {
            setReOpenDelay(0);
        }
    }

    public void setReOpenDelay(int reOpenDelay) {
        this.reOpenDelay = reOpenDelay;
        // Clearing the timestamp means a later non-zero delay starts with no recorded dismiss.
        if (reOpenDelay == 0) {
            lastDismissTime = 0;
        }
    }

    /**
     * Returns the index of the first child whose on-screen rectangle strictly contains the event's
     * raw screen point, or -1; points exactly on an edge match no child.
     */
    public int findClickIndex(ViewGroup parent, MotionEvent ev) {
        float motionX = ev.getRawX();
        float motionY = ev.getRawY();
        int[] location = new int[2];
        for (int i = 0; i < parent.getChildCount(); i++) {
            View item = parent.getChildAt(i);
            item.getLocationOnScreen(location);
            if (motionX > location[0] && motionY > location[1] && motionX < location[0] + item.getWidth() && motionY < location[1] + item.getHeight()) {
                return i;
            }
        }
        return -1;
    }

    protected int dip2px(int dip) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: density 1.5 and 3 dip give 4.5 + 0.5,
        // which is 5 px.
        return (int) ((dip * scale) + 0.5f);
    }

    protected int dip2px(float dip) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) ((dip * scale) + 0.5f);
    }

    @LayoutRes
    public int onRequireLayout() {
        // Only the one-argument constructor calls this, so only subclasses using that constructor
        // must override it.
        throw new RuntimeException("当前造函数下 请重写onRequireLayout方法");
    }

    public boolean canOpen() {
        if (reOpenDelay > 0) {
            // With a delay of 500, a dismiss at t=1000 refuses a show at 1300 (300 < 500) and
            // allows one at 1500. Before any dismiss lastDismissTime is 0, so the difference is
            // huge and opening is allowed.
            return (System.currentTimeMillis() - lastDismissTime) >= reOpenDelay;
        }
        return true;
    }

    protected void obtainMeasuredSize() {
        // Measures only while either dimension is unset, so the size is computed once and reused
        // even if the content changes later; subclasses may preset cw and ch.
        if (ch <= 0 || cw <= 0) {
            Size size = MeasureSpecUtil.AutoMeasurer.obtainMeasuredSize(contentView);
            cw = size.getWidth();
            ch = size.getHeight();
        }
    }

    @SuppressLint("RtlHardcoded")
    private void doShow(View anchor, int offsetX, int offsetY) {
        doShow(anchor, offsetX, offsetY, Gravity.LEFT | Gravity.TOP);
    }

    /**
     * Every show variant positions through this method, so an override changes all of them;
     * offsets are applied as PopupWindow.showAsDropDown defines them relative to the anchor.
     */
    protected void doShow(View anchor, int offsetX, int offsetY, int gravity) {
        window.showAsDropDown(anchor, offsetX, offsetY, gravity);
    }

    public void show(View anchor) {
        if (!canOpen()) {
            return;
        }
        if (window.isShowing()) {
            return;
        }
        if (!beforeShow()) {
            return;
        }
        obtainMeasuredSize();
        // Centres horizontally: cw 200 and an anchor width of 100 give -50. Vertically, ch 80 and
        // an anchor height of 40 give -140 from below the anchor, which leaves the popup's bottom
        // half an anchor height (20 px) above the anchor's top.
        float offsetX = -(cw - anchor.getWidth()) * 0.5f;
        float offsetY = -(ch + anchor.getHeight() * 1.5f);
        doShow(anchor, (int) offsetX, (int) offsetY);
        onShow();
        // onShowing runs later through the view's message queue, not inside this call.
        contentView.post(this::onShowing);
    }

    @SuppressLint("RtlHardcoded")
    public void show(View anchor, int anchorBottom) {
        if (!canOpen()) {
            return;
        }
        if (window.isShowing()) {
            return;
        }
        if (!beforeShow()) {
            return;
        }
        obtainMeasuredSize();
        float offsetX = -(cw - anchor.getWidth()) * 0.5f;
        // Lifts the popup by its own height plus the anchor height plus anchorBottom, so its
        // bottom sits anchorBottom pixels above the anchor's top.
        float offsetY = -(ch + anchor.getHeight() + anchorBottom);
        doShow(anchor, (int) offsetX, (int) offsetY, Gravity.LEFT | Gravity.TOP);
        onShow();
        contentView.post(this::onShowing);
    }

    @SuppressLint("RtlHardcoded")
    public void showUnder(View anchor, int anchorBottom) {
        if (!canOpen()) {
            return;
        }
        if (window.isShowing()) {
            return;
        }
        if (!beforeShow()) {
            return;
        }
        obtainMeasuredSize();
        float offsetX = -(cw - anchor.getWidth()) * 0.5f;
        // Stays below the anchor, moved down by anchorBottom as given.
        doShow(anchor, (int) offsetX, anchorBottom, Gravity.LEFT | Gravity.BOTTOM);
        onShow();
        contentView.post(this::onShowing);
    }

    @SuppressLint("RtlHardcoded")
    public void showInAudio(View anchor) {
        if (!canOpen()) {
            return;
        }
        if (window.isShowing()) {
            return;
        }
        if (!beforeShow()) {
            return;
        }
        // Uses a fixed 100 x 160 dp size instead of the measured one, and the window keeps this
        // size for later shows.
        float offsetX = -(dip2px(100) - anchor.getWidth()) * 0.5f;
        window.setWidth(dip2px(100));
        window.setHeight(dip2px(160));
        doShow(anchor, (int) offsetX, 0, Gravity.LEFT | Gravity.BOTTOM);
        onShow();
        contentView.post(this::onShowing);
    }

    @SuppressLint("RtlHardcoded")
    public void show(View anchor, int offsetX, int offsetY) {
        if (!canOpen()) {
            return;
        }
        if (window.isShowing()) {
            return;
        }
        if (!beforeShow()) {
            return;
        }
        // Offsets are used as given, and nothing is measured.
        doShow(anchor, offsetX, offsetY, Gravity.LEFT | Gravity.TOP);
        onShow();
        contentView.post(this::onShowing);
    }

    @SuppressLint("RtlHardcoded")
    public void showOnLeft(View anchor, int distance) {
        if (!canOpen()) {
            return;
        }
        if (window.isShowing()) {
            return;
        }
        if (!beforeShow()) {
            return;
        }
        obtainMeasuredSize();
        // The popup's right edge ends distance pixels left of the anchor's left edge. Lifting it
        // by half of the popup height plus the anchor height from the anchor's bottom aligns their
        // vertical centres.
        float offsetX = -cw - distance;
        float offsetY = -(ch + anchor.getHeight()) * 0.5f;
        doShow(anchor, (int) offsetX, (int) offsetY, Gravity.LEFT | Gravity.TOP);
        onShow();
        contentView.post(this::onShowing);
    }

    public void dismiss() {
        window.dismiss();
    }

    /**
     * Returning false cancels a show that has already passed canOpen and the showing check.
     */
    protected boolean beforeShow() {
        return true;
    }

    @CallSuper
    protected void onShow() {
        if (onVisibleChangeListener != null) {
            onVisibleChangeListener.onChange(true);
        }
    }

    /**
     * Hook that runs after the show call has returned.
     */
    protected void onShowing() {
    }

    @CallSuper
    protected void onDismiss() {
        if (onVisibleChangeListener != null) {
            onVisibleChangeListener.onChange(false);
        }
    }

    public void setVisibleChangeListener(OnVisibleChangeListener onVisibleChangeListener) {
        this.onVisibleChangeListener = onVisibleChangeListener;
    }

    protected View findViewById(@IdRes int id) {
        return contentView.findViewById(id);
    }

    public interface OnVisibleChangeListener {
        void onChange(boolean isShowing);
    }

}

/*
 * Base for floating views that stay attached and switch their content view between VISIBLE and
 * GONE instead of being added and removed. show and hide act only on a real change of state; they
 * then notify the optional listener and call the onShowing or onHidden hook, in that order. Each
 * returns whether anything changed.
 */
package edu.jalnevan.student.float_views;

import android.content.Context;
import android.view.View;

import edu.jalnevan.view_lib.core.IActivityStackManager;
import edu.jalnevan.view_lib.float_view.BaseFloat;

public abstract class BaseAttachShowFloat extends BaseFloat {


    private OnVisibleChangeListener visibleChangeListener;

    public BaseAttachShowFloat(Context context, IActivityStackManager lifecycleManager) {
        super(context, lifecycleManager);
        // The float starts hidden, so the first show call counts as a change.
        contentView.setVisibility(View.GONE);
    }

    public void setVisibleChangeListener(OnVisibleChangeListener visibleChangeListener) {
        this.visibleChangeListener = visibleChangeListener;
    }

    public boolean isShowing() {
        return contentView.getVisibility() == View.VISIBLE;
    }

    public boolean show() {
        if (contentView.getVisibility() == View.VISIBLE) return false;
        setVisibility(View.VISIBLE);
        if (visibleChangeListener != null) visibleChangeListener.onVisibleChange(true);
        onShowing();
        return true;
    }
    protected void onShowing() {
    }

    public boolean hide() {
        // Any state other than VISIBLE, INVISIBLE included, counts as hidden here.
        if (contentView.getVisibility() != View.VISIBLE) return false;
        setVisibility(View.GONE);
        if (visibleChangeListener != null) visibleChangeListener.onVisibleChange(false);
        onHidden();
        return true;
    }

    public void onHidden() {
    }

    /**
     * Unlike show and hide, this fires neither the listener nor a hook.
     */
    public void setVisibility(int visibility) {
        if (visibility == contentView.getVisibility()) return;
        contentView.setVisibility(visibility);
    }

    public int getVisibility() {
        return contentView.getVisibility();
    }

    public void post(Runnable runnable) {
        contentView.post(runnable);
    }
}

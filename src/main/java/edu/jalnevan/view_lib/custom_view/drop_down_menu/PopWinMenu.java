/*
 * Base for drop-down menus backed by a PopupWindow. The constructor inflates the given layout as
 * the window's content; subclasses look up views in it with findViewById and report picks with
 * invokeOnSelected. Show, select and dismiss events go to the registered listeners in the order
 * they were added. Dismissal from any path, including dismiss() and touches outside, reaches
 * listeners through the window's dismiss listener.
 */
package edu.jalnevan.view_lib.custom_view.drop_down_menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

/**
 * PopWinMenu : 下拉菜单的基类, 基于PopupWindow
 */
public abstract class PopWinMenu implements IDropDownMenu {
    private final PopupWindow window;
    private final List<SimpleOnEventListener> simpleOnEventListeners = new ArrayList<>();
    private final View contentView;

    @SuppressLint("InflateParams")
    public PopWinMenu(Context context, @LayoutRes int layout) {
        window = new PopupWindow(context);
        // A transparent background is set so that, with outside touches enabled, tapping outside
        // the popup closes it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
        // Not focusable, so the view beneath the popup keeps input focus while the menu is open.
        window.setFocusable(false);

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The FrameLayout only supplies a parent so the layout root's width and height attributes
        // are resolved; it is never attached.
        contentView = LayoutInflater.from(context).inflate(layout, frameLayout, false);
        window.setContentView(contentView);

        window.setOnDismissListener(() -> invokeOnDismiss());
    }

    public View getContentView() {
        return contentView;
    }

    public PopupWindow getWindow() {
        return window;
    }

    @Override
    public void show(View v, int offsetX, int offsetY) {
        // If the window is already showing, this returns without showing it again, so onShow fires
        // once per opening.
        if (window.isShowing()) {
            return;
        }

        window.showAsDropDown(v, offsetX, offsetY);
        invokeOnShow();
    }

    @Override
    public void dismiss() {
        this.window.dismiss();
    }

    @Override
    public void addOnEventListener(IOnEventListener listener) {
        // Listeners must extend SimpleOnEventListener; other IOnEventListener implementations make
        // the cast throw.
        this.simpleOnEventListeners.add((SimpleOnEventListener) listener);
    }

    @Override
    public void removeOnEventListener(IOnEventListener listener) {
        this.simpleOnEventListeners.remove((SimpleOnEventListener) listener);
    }

    private void invokeOnShow() {
        for (SimpleOnEventListener simpleOnEventListener : this.simpleOnEventListeners) {
            simpleOnEventListener.onShow();
        }
    }

    private void invokeOnDismiss() {
        for (SimpleOnEventListener simpleOnEventListener : this.simpleOnEventListeners) {
            simpleOnEventListener.onDismiss();
        }
    }

    protected void invokeOnSelected(IMenuItem item, int pos) {
        for (SimpleOnEventListener simpleOnEventListener : this.simpleOnEventListeners) {
            simpleOnEventListener.onSelected(item, pos);
        }
    }

    protected View findViewById(@IdRes int id) {
        return contentView.findViewById(id);
    }
}

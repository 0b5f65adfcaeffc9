/*
 * Shows a row of icon buttons inside a pop-up window. The pop-up's content view is the container
 * that a DefaultIconButtonsAdapter fills from the given items, inflating each one with an item
 * layout. A click on any button goes from the adapter to the overridable onItemClick hook. Callers
 * use notifyOneChange to refresh a single button after changing its state.
 */
package edu.jalnevan.view_lib.white_board;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import edu.jalnevan.view_lib.R;
import edu.jalnevan.view_lib.core.BasePopWindow;

public class DefaultIconButtonsPopWindow extends BasePopWindow {
    private final int layoutId;
    private final DefaultIconButtonItem[] items;
    private ViewGroup toolContainer;
    private DefaultIconButtonsAdapter toolButtonsAdapter;

    public DefaultIconButtonsPopWindow(Context c, DefaultIconButtonItem[] items) {
        super(c);
        layoutId = R.layout.view_lib_default_icon_button_item;
        this.items = items;

        // The setup steps must run in this order after super: findView needs the contentView set
        // up by the superclass constructor, and initView needs both the container and the adapter
        // created before it.
        findView();
        initVal();
        initView();
        initListener();
    }

    public DefaultIconButtonsPopWindow(Context c, DefaultIconButtonItem[] items, @LayoutRes int itemLayoutRes) {
        super(c);
        layoutId = itemLayoutRes;
        this.items = items;

        findView();
        initVal();
        initView();
        initListener();
    }

    public DefaultIconButtonsPopWindow(Context c, DefaultIconButtonItem[] items,
                                       @LayoutRes int itemLayoutRes, @LayoutRes int containerLayoutRes) {
        super(c, containerLayoutRes);
        layoutId = itemLayoutRes;
        this.items = items;

        findView();
        initVal();
        initView();
        initListener();
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public int onRequireLayout() {
        return R.layout.view_lib_default_pop_icon_buttons_container;
    }

    private void findView() {
        this.toolContainer = (ViewGroup) contentView;
    }

    private void initVal() {
        // The anonymous adapter sends every item click back to this window's onItemClick, so
        // subclasses override that method instead of touching the adapter.
        toolButtonsAdapter = new DefaultIconButtonsAdapter(items, layoutId) {
            @Override
            protected void onItemClick(View v, DefaultIconButtonItem ib) {
                DefaultIconButtonsPopWindow.this.onItemClick(v, ib);
            }
        };
    }

    private void initView() {
        toolButtonsAdapter.setViewGroup(toolContainer);
    }

    private void initListener() {

    }

    public void notifyOneChange(DefaultIconButtonItem ib) {
        toolButtonsAdapter.notifyOneChange(ib);
    }

    protected void onItemClick(View v, DefaultIconButtonItem ib) {

    }
}

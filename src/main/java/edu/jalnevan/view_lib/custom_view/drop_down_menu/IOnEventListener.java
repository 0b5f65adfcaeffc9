/*
 * Callbacks a drop-down menu fires when it opens, when an item is picked, and when it closes.
 */
package edu.jalnevan.view_lib.custom_view.drop_down_menu;

/**
 * 下拉菜单监听
 */
public interface IOnEventListener {
    void onShow();

    void onSelected(IMenuItem item, int index);

    void onDismiss();
}

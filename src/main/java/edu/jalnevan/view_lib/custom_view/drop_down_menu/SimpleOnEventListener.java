/*
 * IOnEventListener whose callbacks do nothing. PopWinMenu accepts only listeners of this type, so
 * subclass it and override the callbacks you need.
 */
package edu.jalnevan.view_lib.custom_view.drop_down_menu;

public class SimpleOnEventListener implements IOnEventListener {

    @Override
    public void onShow() {
    }

    @Override
    public void onSelected(IMenuItem item, int pos) {
    }

    @Override
    public void onDismiss() {
    }
}

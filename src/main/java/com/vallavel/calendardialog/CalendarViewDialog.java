/*
 * Wraps a CalendarView in a PopupWindow held by one shared instance. init dismisses any open
 * popup, inflates calendar_view_dialog and builds a focusable popup of the given width that closes
 * on an outside touch. showAsDropDown then attaches the click listener and anchors the popup. Any
 * dismissal clears both fields, so init has to be called again before each show.
 */
package com.vallavel.calendardialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The calendar as a drop-down under a view: one shared instance, set up with init, shown with
 * showAsDropDown and closed by the caller when a day is picked.
 */
public class CalendarViewDialog {
    private static final CalendarViewDialog INSTANCE = new CalendarViewDialog();

    private PopupWindow popupWindow;
    private CalendarView calendarView;

    public static CalendarViewDialog getInstance() {
        return INSTANCE;
    }

    public CalendarViewDialog init(Context context, int width) {
        // Dismisses a popup still on screen first. Its dismiss listener runs before the fields
        // below are reassigned, so it cannot null the new ones.
        close();
        View content = LayoutInflater.from(context).inflate(R.layout.calendar_view_dialog, null);
        calendarView = content.findViewById(R.id.calendar_view);
        popupWindow = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background is set together with setOutsideTouchable so that touches
        // outside the popup close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
                calendarView = null;
            }
        });
        return this;
    }

    public void showAsDropDown(View anchor, int xoff, int yoff, CalendarView.OnCalendarClickListener listener) {
        // Fails with a NullPointerException if the popup was dismissed since the last init.
        calendarView.setOnCalendarClickListener(listener);
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    public void close() {
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
    }
}

/*
 * Robolectric test of CalendarViewDialog. It shows the singleton dialog as a drop-down popup under
 * an anchor view and clicks the day cell labelled 15. It then checks that the listener got that
 * date in the current month at hour 0, and that the popup has closed.
 */
package com.vallavel.calendardialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import android.widget.PopupWindow;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewDialogTest {
    private static PopupWindow popup() {
        // Robolectric records the most recent PopupWindow shown in the app, so the test reaches
        // the dialog's popup without a handle to it.
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void pickingADayReportsThatDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        activity.setContentView(anchor);
        // A one-element array lets the anonymous listener store the date, since captured locals
        // must be effectively final.
        Calendar[] picked = new Calendar[1];
        CalendarViewDialog.getInstance().init(activity, 600).showAsDropDown(anchor, 0, 5,
                new CalendarView.OnCalendarClickListener() {
                    @Override
                    public void onDayClick(Calendar day) {
                        picked[0] = day;
                    }

                    @Override
                    public void onDayNotMarkClick(Calendar day) {
                        // Of the two callbacks here, only this one closes the dialog, and the
                        // final assertion expects the popup to be closed.
                        picked[0] = day;
                        CalendarViewDialog.getInstance().close();
                    }
                });
        assertNotNull(popup());
        assertTrue(popup().isShowing());

        CalendarView calendar = popup().getContentView().findViewById(R.id.calendar_view);
        // Index 1 assumes the day grid is the CalendarView's second child.
        GridLayout days = (GridLayout) calendar.getChildAt(1);
        for (int i = 0; i < days.getChildCount(); i++) {
            TextView cell = (TextView) days.getChildAt(i);
            // Matches the cell by its label because the 15th's grid position shifts with the
            // weekday the month starts on.
            if ("15".contentEquals(cell.getText())) cell.performClick();
        }
        Calendar now = Calendar.getInstance();
        assertEquals(15, picked[0].get(Calendar.DAY_OF_MONTH));
        assertEquals(now.get(Calendar.MONTH), picked[0].get(Calendar.MONTH));
        // The reported day is set to the start of that day, not to the current time.
        assertEquals(0, picked[0].get(Calendar.HOUR_OF_DAY));
        assertFalse(popup().isShowing());
    }
}

/*
 * Builds a month calendar entirely in code: a header row with previous, title and next cells, then
 * a seven-column GridLayout of week-day names, leading blanks and numbered days. One Calendar
 * field, month, always sits on the first day of the shown month. showMonth moves it and rebuilds
 * every cell. Each day's tap handler clones it to report that day at midnight to the listener, and
 * it only ever calls onDayNotMarkClick.
 */
package com.vallavel.calendardialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A month of days to pick from: a title row with the previous and next month, the week-day
 * names, then the days. A tap on a day reports it with the time set to the start of that day.
 */
public class CalendarView extends LinearLayout {

    public interface OnCalendarClickListener {
        /** A marked day was tapped. */
        void onDayClick(Calendar daySelectedCalendar);

        /** A day without a mark was tapped. */
        void onDayNotMarkClick(Calendar daySelectedCalendar);
    }

    /**
     * Sunday comes first, matching the blank-cell loop that counts from Calendar.SUNDAY, so each
     * day falls under its own column name.
     */
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Held on day 1 so that DAY_OF_WEEK gives the month's first weekday and adding months never
     * clamps; stepping from a day 31 would land on 28, 29 or 30 instead.
     */
    private final Calendar month = Calendar.getInstance();
    private final TextView title;
    private final GridLayout days;
    private OnCalendarClickListener listener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout head = new LinearLayout(context);
        TextView prev = cell("<");
        title = cell("");
        TextView next = cell(">");
        prev.setOnClickListener(v -> showMonth(-1));
        next.setOnClickListener(v -> showMonth(1));
        head.addView(prev, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        head.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        head.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(head);
        days = new GridLayout(context);
        days.setColumnCount(7);
        addView(days);
        // Must happen before the first showMonth, because the blank-cell count and the month steps
        // both rely on day 1.
        month.set(Calendar.DAY_OF_MONTH, 1);
        showMonth(0);
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.listener = listener;
    }

    private TextView cell(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.DKGRAY);
        tv.setPadding(0, 12, 0, 12);
        return tv;
    }

    /**
     * A delta of 0 just redraws the current month, and ±1 steps it. Every cell is thrown away and
     * rebuilt, so old tap handlers go with it.
     */
    private void showMonth(int delta) {
        month.add(Calendar.MONTH, delta);
        title.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
        days.removeAllViews();
        for (String name : WEEK_DAYS) addDayCell(cell(name));
        // For example, a month starting on a Wednesday has DAY_OF_WEEK 4, so i runs 1 to 3. The
        // three blanks push day 1 into the fourth column.
        for (int i = Calendar.SUNDAY; i < month.get(Calendar.DAY_OF_WEEK); i++) addDayCell(cell(""));
        for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            TextView day = cell(String.valueOf(d));
            day.setTextColor(Color.BLACK);
            final int dayOfMonth = d;
            day.setOnClickListener(v -> {
                // Cloned so the shared month field stays on day 1 while the copy is moved to the
                // tapped day.
                Calendar picked = (Calendar) month.clone();
                picked.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                picked.set(Calendar.HOUR_OF_DAY, 0);
                picked.set(Calendar.MINUTE, 0);
                picked.set(Calendar.SECOND, 0);
                picked.set(Calendar.MILLISECOND, 0);
                // No day carries a mark in this calendar.
                if (listener != null) listener.onDayNotMarkClick(picked);
            });
            addDayCell(day);
        }
    }

    private void addDayCell(TextView tv) {
        // Width 0 with column weight 1 splits the row width equally over the seven columns,
        // whatever the text in each cell.
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                GridLayout.spec(GridLayout.UNDEFINED, 1f));
        lp.width = 0;
        days.addView(tv, lp);
    }
}

package edu.jalnevan.student.util;

/**
 * The app's name for view_lib's NoDoubleClickListener: a click within the interval (500 ms
 * unless given) of the last one passed on is dropped.
 */
public abstract class NoDoubleClickListener extends edu.jalnevan.view_lib.util.NoDoubleClickListener {

    public NoDoubleClickListener() {
    }

    public NoDoubleClickListener(int intervalMs) {
        super(intervalMs);
    }
}

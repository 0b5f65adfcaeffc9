/*
 * Callback given the started activity that became the new tracked top.
 */
package edu.jalnevan.view_lib.core;

import android.app.Activity;

public interface OnTopActivityChangeListener {
    void onChange(Activity topActivity);
}

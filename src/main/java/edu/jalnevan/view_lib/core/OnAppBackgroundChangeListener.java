/*
 * Callback given true when the app goes to background, false on return.
 */
package edu.jalnevan.view_lib.core;

public interface OnAppBackgroundChangeListener {
    void onChange(boolean isBackground);
}

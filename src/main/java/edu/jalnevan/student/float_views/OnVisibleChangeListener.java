/*
 * Callback interface reporting a visibility change as a boolean.
 */
package edu.jalnevan.student.float_views;

public interface OnVisibleChangeListener {
    void onVisibleChange(boolean visible);
}

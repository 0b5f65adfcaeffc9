/*
 * Callback that BaseFloat calls with true on each attach and false on close.
 */
package edu.jalnevan.view_lib.float_view;

public interface OnAttachChangeListener {
    void onAttachChange(boolean show);
}

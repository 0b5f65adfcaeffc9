/*
 * Reports a yes-or-no outcome, used by the pen manager for bind results and service state.
 */
package edu.jalnevan.pt_pen_lib;

public interface OkCallback {
    void onOk(boolean isOk);
}

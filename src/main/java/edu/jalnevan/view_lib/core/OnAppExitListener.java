/*
 * Callback fired after the delayed exit check finds the app exited.
 */
package edu.jalnevan.view_lib.core;

public interface OnAppExitListener {
    void onExit();
}

/*
 * Declares one no-argument callback with no threading annotation or result.
 */
package com.smart.edu.whiteboard.listener;

public interface OnReInitListener {
    void onReInit();
}

/*
 * Declares one no-argument callback, annotated to run on the UI thread.
 */
package com.smart.edu.whiteboard.listener;

import androidx.annotation.UiThread;

public interface OnFinishInitListener {
    @UiThread
    void onFinish();
}

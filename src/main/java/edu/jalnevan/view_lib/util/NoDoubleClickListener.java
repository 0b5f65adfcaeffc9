package edu.jalnevan.view_lib.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops clicks arriving within 500 ms of the last one it passed on.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final long INTERVAL = 500;
    private long lastClickTime = -INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL) {
            return;
        }
        lastClickTime = now;
        onNoDoubleClick(v);
    }

    protected abstract void onNoDoubleClick(View v);
}

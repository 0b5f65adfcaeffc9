package edu.jalnevan.view_lib.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes on a click only when the last one it passed on lies at least the
 * interval (500 ms unless given) behind it; clicks in between are dropped.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private final int intervalMs;
    private long lastClickTime;

    public NoDoubleClickListener() {
        this(500);
    }

    public NoDoubleClickListener(int intervalMs) {
        this.intervalMs = intervalMs;
        this.lastClickTime = -intervalMs;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < intervalMs) {
            return;
        }
        lastClickTime = now;
        onNoDoubleClick(v);
    }

    protected abstract void onNoDoubleClick(View v);
}

package cn.renrador.pen.callback;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;

import cn.renrador.pen.IRemoteRobotServiceCallback;
import cn.renrador.pen.pool.RunnableMessage;

/**
 * Receives the pen service's events and hands them to an OnUiCallback on the given handler (the
 * main thread when null), points through the RunnableMessage pool. Also the service's death
 * recipient. After onDestroy nothing more is delivered, even an event already queued.
 */
public class RenraDorServiceCallback extends IRemoteRobotServiceCallback.Stub implements IBinder.DeathRecipient {
    @Nullable
    private volatile OnUiCallback callback;
    private final Handler handler;

    public RenraDorServiceCallback(OnUiCallback callback, @Nullable Handler handler) {
        this.callback = callback;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public void onDestroy() {
        callback = null;
    }

    @Override
    public void onStateChanged(int state, String address) {
        handler.post(() -> {
            OnUiCallback cb = callback;
            if (cb != null) cb.onStateChanged(state, address);
        });
    }

    @Override
    public void onRemoteOptimalPoint(int deviceType, float x, float y, float width, float speed, int state, int angle, int time, int latticeType, long page, String md5) {
        handler.post(() -> {
            OnUiCallback cb = callback;
            if (cb != null) {
                RunnableMessage.obtainPoint(deviceType, x, y, width, speed, state, angle, time, latticeType, page, md5, cb).run();
            }
        });
    }

    @Override
    public void onRobotKeyEvent(int code) {
        handler.post(() -> {
            OnUiCallback cb = callback;
            if (cb != null) cb.onRobotKeyEvent(code);
        });
    }

    @Override
    public void binderDied() {
        handler.post(() -> {
            OnUiCallback cb = callback;
            if (cb != null) cb.onPenServiceError("pen service died");
        });
    }
}

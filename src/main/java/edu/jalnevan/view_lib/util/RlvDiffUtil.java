package edu.jalnevan.view_lib.util;

import androidx.recyclerview.widget.DiffUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs DiffUtil off the main thread. The result is handed over on the worker thread, so callers
 * post dispatchUpdatesTo to the main thread themselves.
 */
public class RlvDiffUtil {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public abstract static class Callback extends DiffUtil.Callback {
    }

    public static void calculateDiffAsync(Callback callback, Action<DiffUtil.DiffResult> onResult) {
        calculateDiffAsync(callback, EXECUTOR, onResult);
    }

    public static void calculateDiffAsync(Callback callback, Executor executor, Action<DiffUtil.DiffResult> onResult) {
        executor.execute(() -> onResult.onAction(DiffUtil.calculateDiff(callback)));
    }
}

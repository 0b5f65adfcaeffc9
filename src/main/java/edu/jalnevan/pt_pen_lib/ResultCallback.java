/*
 * Single callback carrying a success flag and an optional, possibly null payload.
 */
package edu.jalnevan.pt_pen_lib;

import androidx.annotation.Nullable;

/**
 * 通用操作结果回调
 */
public interface ResultCallback {
    void onResult(boolean success, @Nullable Object data);
}

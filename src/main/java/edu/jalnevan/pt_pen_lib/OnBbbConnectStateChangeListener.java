/*
 * Receives pen connection events; the pen manager passes the GATT status as errorCode and the
 * pen's address as msg.
 */
package edu.jalnevan.pt_pen_lib;

import androidx.annotation.Nullable;

import com.bbb.bpen.model.Pen;

public interface OnBbbConnectStateChangeListener {
    /**
     * 连接失败
     */
    void onConnectFailed(int errorCode, @Nullable String msg);

    /**
     * 连接成功
     * @param device 设备
     */
    void onConnected(Pen device);

    /**
     * 断开连接
     */
    void onDisconnected();
}

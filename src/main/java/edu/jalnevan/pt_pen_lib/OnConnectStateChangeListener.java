/*
 * Has the same three connection events as the Bbb pen listener, except that a successful
 * connection delivers a RobotDevice.
 */
package edu.jalnevan.pt_pen_lib;

import androidx.annotation.Nullable;

import cn.renrador.pen.model.RobotDevice;

public interface OnConnectStateChangeListener {
    /**
     * 连接失败
     */
    void onConnectFailed(int errorCode, @Nullable String msg);

    /**
     * 连接成功
     * @param device 设备
     */
    void onConnected(RobotDevice device);

    /**
     * 断开连接
     */
    void onDisconnected();
}

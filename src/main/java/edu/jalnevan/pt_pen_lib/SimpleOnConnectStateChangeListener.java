/*
 * No-op OnConnectStateChangeListener; callers subclass it and override only the connection events
 * they need, as the input fragment does.
 */
package edu.jalnevan.pt_pen_lib;

import androidx.annotation.Nullable;

import cn.renrador.pen.model.RobotDevice;

public class SimpleOnConnectStateChangeListener implements OnConnectStateChangeListener {

    @Override
    public void onConnected(RobotDevice device) {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnectFailed(int code, @Nullable String address) {

    }
}

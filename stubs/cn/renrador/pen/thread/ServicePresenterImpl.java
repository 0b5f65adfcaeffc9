/*
 * Stand-in for the Robot pen SDK's BLE link (GATT connection, command channel and the frame
 * handler chain) behind RbtBleManager. It talks to no pen: it keeps the connected and paired
 * pens, and a command counts as sent while a pen is connected.
 */
package cn.renrador.pen.thread;

import android.content.Context;

import cn.renrador.model.entity.DeviceEntity;
import cn.renrador.pen.IRbtDataCallback;
import cn.renrador.pen.model.DeviceDescriptor;
import cn.renrador.pen.model.RobotDevice;

import java.util.ArrayList;
import java.util.List;

class ServicePresenterImpl {
    private RobotDevice connected;
    private final List<DeviceDescriptor> paired = new ArrayList<>();

    ServicePresenterImpl(Context context) {
    }

    /**
     * Only a pen paired before can be connected by address.
     */
    void connectBlutoothDevice(String address, boolean auto) {
        for (DeviceDescriptor descriptor : paired) {
            if (descriptor.getAddress().equals(address)) {
                connected = new RobotDevice(null, address, 0);
                return;
            }
        }
    }

    void connectBlutoothDevice(DeviceEntity entity, boolean auto) {
        connected = new RobotDevice(entity.getName(), entity.getAddress(), entity.getDeviceType().getValue());
        cancelPairedDevice(entity.getAddress());
        paired.add(new DeviceDescriptor(entity.getAddress()));
    }

    void disconnectDevice(boolean manual) {
        connected = null;
    }

    /**
     * No pen sends points, so the callback is never called.
     */
    void setDataCallback(IRbtDataCallback callback) {
    }

    void changeReportOptimalPoint(boolean optimal) {
    }

    RobotDevice getConnectedDevice() {
        return connected;
    }

    /**
     * 2 while connected, 0 otherwise; never 10 (sync mode).
     */
    int getDeviceState() {
        return connected != null ? 2 : 0;
    }

    boolean execCommand(byte cmd) {
        return connected != null;
    }

    DeviceDescriptor getLastPairedDevice() {
        return paired.isEmpty() ? null : paired.get(paired.size() - 1);
    }

    List<DeviceDescriptor> getPairedDeviceList() {
        return new ArrayList<>(paired);
    }

    void cancelPairedDevice(String address) {
        for (int i = paired.size() - 1; i >= 0; i--) {
            if (paired.get(i).getAddress().equals(address)) paired.remove(i);
        }
    }

    void cancelAllPairedDevices() {
        paired.clear();
    }
}

package edu.jalnevan.pt_pen_lib.adapter;

import cn.renrador.model.entity.DeviceEntity;

/**
 * One row of the pen list: name, address, pen family and connection state. State codes are
 * PtPenConnectActivity's: 1 disconnected, 2 connecting, 4 connect failed, 8 connected,
 * 16 disconnecting, 32 disconnect failed.
 */
public class DeviceInfo {
    /**
     * Pen families: 1 a Robot pen (the entity names a Robot model), 2 a BiBi pen.
     */
    private static final int DEVICE_TYPE_ROBOT = 1;
    private static final int DEVICE_TYPE_BBB = 2;

    private final String name;
    private final String address;
    private final int deviceType;
    private int state = 1;

    private DeviceInfo(String name, String address, int deviceType) {
        this.name = name;
        this.address = address;
        this.deviceType = deviceType;
    }

    public static DeviceInfo fromDeviceEntity(DeviceEntity entity) {
        return new DeviceInfo(entity.getName(), entity.getAddress(),
                entity.getDeviceType() != null ? DEVICE_TYPE_ROBOT : DEVICE_TYPE_BBB);
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

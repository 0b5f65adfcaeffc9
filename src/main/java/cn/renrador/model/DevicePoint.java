package cn.renrador.model;

import cn.renrador.model.symbol.DeviceType;

/**
 * Geometry of a pen's writing area and the meaning of point states. Pens report points in 0.01 mm
 * on an A5 area; a point in state 0 has left the area.
 */
public class DevicePoint {
    private static final float AREA_LONG = 21000, AREA_SHORT = 14800;

    private DeviceType deviceType = DeviceType.TOUCH;
    private boolean isHorizontal = true;

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setIsHorizontal(boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    public static boolean isLeave(byte state) {
        return state == 0;
    }

    /**
     * Width of the writing area as the pen lies: the long side when horizontal, the short side
     * otherwise (which is the height of a horizontal area).
     */
    public static float getWidth(DeviceType deviceType, boolean isHorizontal) {
        return isHorizontal ? AREA_LONG : AREA_SHORT;
    }
}

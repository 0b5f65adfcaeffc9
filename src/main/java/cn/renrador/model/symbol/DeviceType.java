package cn.renrador.model.symbol;

/**
 * Pen models and the numeric id each reports as its device type (also the device version of a
 * connected RobotDevice). Dot-matrix pens are numbered from 100 up.
 */
public enum DeviceType {
    TOUCH(1),
    X10_B(2),
    T8X(3),
    T8Pro(4),
    A10(5),
    DM6(6);

    public final int value;

    private DeviceType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static boolean isMatrixPen(int value) {
        return value >= 100;
    }

    /**
     * Unknown codes give null.
     */
    public static DeviceType toDeviceType(int value) {
        for (DeviceType type : DeviceType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }

}

/*
 * Maps the device rotations 0, 90, 180, 270 and 360 degrees to constants;
 * toRenraDorDeviceRotationAngle resolves an int by range check and search, defaulting to ANGLE_0.
 */
package cn.renrador.model.symbol;

public enum RenraDorDeviceRotationAngle {
    ANGLE_0(0),
    ANGLE_90(90),
    ANGLE_180(180),
    ANGLE_270(270),
    ANGLE_360(360);

    public final int value;

    private RenraDorDeviceRotationAngle(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static RenraDorDeviceRotationAngle toRenraDorDeviceRotationAngle(int value) {
        RenraDorDeviceRotationAngle[] values = RenraDorDeviceRotationAngle.values();

        // Values outside 0 to 360 and unlisted values inside it, such as 45, both yield ANGLE_0
        // rather than null.
        if (value < 0 || value > values[values.length-1].getValue()) {
            return RenraDorDeviceRotationAngle.ANGLE_0;
        }

        for (RenraDorDeviceRotationAngle type : values) {
            if (type.getValue() == value) {
                return type;
            }
        }

        return RenraDorDeviceRotationAngle.ANGLE_0;
    }

}

/*
 * Maps integer codes 0 to 4 to coordinate-origin constants and back; toRenraDorCoordinateSystem
 * range-checks an int and then searches the constants, falling back to NULL.
 */
package cn.renrador.model.symbol;

public enum RenraDorCoordinateSystem {

    NULL(0x00000000),
    TOP_LEFT(0x00000001),
    TOP_RIGHT(0x00000002),
    BOTTOM_LEFT(0x00000003),
    BOTTOM_RIGHT(0x00000004);

    public final int value;

    private RenraDorCoordinateSystem(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static RenraDorCoordinateSystem toRenraDorCoordinateSystem(int value) {
        RenraDorCoordinateSystem[] values = RenraDorCoordinateSystem.values();

        // The upper bound is the last constant's value (4), so -1 or 7 returns NULL without
        // scanning; this relies on constants staying in ascending value order.
        if (value < 0x00000000 || value > values[values.length-1].getValue()) {
            return RenraDorCoordinateSystem.NULL;
        }

        for (RenraDorCoordinateSystem type : values) {
            if (type.getValue() == value) {
                return type;
            }
        }

        return RenraDorCoordinateSystem.NULL;
    }

}

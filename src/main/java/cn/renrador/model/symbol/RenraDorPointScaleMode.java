/*
 * Maps the codes 0 to 4 to point scale modes; toRenraDorPointScaleMode resolves an int by range
 * check and search, defaulting to FIT_CENTER.
 */
package cn.renrador.model.symbol;

public enum RenraDorPointScaleMode {
    CENTER_CROP(0),
    FIT_XY(1),
    FIT_START(2),
    FIT_CENTER(3),
    FIT_END(4);

    public final int value;

    private RenraDorPointScaleMode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static RenraDorPointScaleMode toRenraDorPointScaleMode(int value) {
        RenraDorPointScaleMode[] values = RenraDorPointScaleMode.values();

        // Both -1 and 9 fall outside 0 to 4 and return FIT_CENTER (value 3), as does any unmatched
        // code.
        if (value < 0 || value > values[values.length-1].getValue()) {
            return RenraDorPointScaleMode.FIT_CENTER;
        }

        for (RenraDorPointScaleMode type : values) {
            if (type.getValue() == value) {
                return type;
            }
        }

        return RenraDorPointScaleMode.FIT_CENTER;
    }

}

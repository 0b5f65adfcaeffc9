package cn.renrador.pen.model.dmpen;

/**
 * Units of a dot-matrix coordinate: matrix dots or physical length.
 */
public enum DMpenValueUnits {
    MATRIX,
    PHYSICS
}

package cn.renrador.pen.model.dmpen;

/**
 * How page numbers are worked out from dot-matrix coordinates.
 */
public enum DMpenPageLogic {
    PRESET
}

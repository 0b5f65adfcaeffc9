package cn.renrador.pen.model.dmpen;

/**
 * The paper a dot-matrix point was found on.
 */
public enum DMpenPaperType {
    UNKNOWN,
    A3,
    A4,
    A5,
    B5,
    RBT_A5
}

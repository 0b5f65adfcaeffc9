package cn.renrador.pen.model.matrix;

/**
 * Dot-matrix code the pen's camera decodes.
 */
public enum MatrixDecodeType {
    TypeA,
    TypeB
}

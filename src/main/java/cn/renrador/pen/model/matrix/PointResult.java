package cn.renrador.pen.model.matrix;

/**
 * A point corrected by the native library, which builds and reads it.
 */
public class PointResult {
}

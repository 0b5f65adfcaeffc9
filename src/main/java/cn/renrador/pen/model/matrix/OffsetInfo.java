/*
 * Holds the shift, rotation and zoom of the pen's coordinate system as mutable doubles.
 */
package cn.renrador.pen.model.matrix;

/**
 * Offset of the pen's coordinates: shift, rotation (degrees) and zoom (1 when unscaled).
 */
public class OffsetInfo {
    /**
     * offset_zoom starts at 1, so an untouched instance means no scaling, and it has no setter, so
     * it stays 1. The other three start at 0.
     */
    private double offset_x, offset_y, offset_angle, offset_zoom = 1;

    public double getOffset_x() {
        return offset_x;
    }

    public void setOffset_x(double offset_x) {
        this.offset_x = offset_x;
    }

    public double getOffset_y() {
        return offset_y;
    }

    public void setOffset_y(double offset_y) {
        this.offset_y = offset_y;
    }

    public double getOffset_angle() {
        return offset_angle;
    }

    public void setOffset_angle(double offset_angle) {
        this.offset_angle = offset_angle;
    }

    public double getOffset_zoom() {
        return offset_zoom;
    }

    @Override
    public String toString() {
        return "OffsetInfo{x=" + offset_x + ", y=" + offset_y + ", angle=" + offset_angle + ", zoom=" + offset_zoom + '}';
    }
}

/*
 * A mutable x/y pair in device units; both are 0 until set, and it is used as a calibration point.
 */
package cn.renrador.pen.model.matrix;

/**
 * A position in device units.
 */
public class OriginalPosition {
    private int x, y;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "OriginalPosition{x=" + x + ", y=" + y + '}';
    }
}

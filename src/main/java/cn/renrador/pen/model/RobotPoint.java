package cn.renrador.pen.model;

/**
 * A raw pen point in device units.
 */
public class RobotPoint {
    private final int x, y;

    public RobotPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}

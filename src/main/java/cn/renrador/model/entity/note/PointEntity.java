/*
 * Mutable holder for one pen point: position as doubles, state and time as ints, width and speed
 * as floats, each set by its own setter with no range checks.
 */
package cn.renrador.model.entity.note;

/**
 * One point of a stroke.
 */
public class PointEntity {
    private double x, y;
    private int state, time;
    private float width, speed;

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setTime(int time) {
        this.time = time;
    }
}

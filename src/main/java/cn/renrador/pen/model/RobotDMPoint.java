package cn.renrador.pen.model;

/**
 * A dot-matrix pen point. state is 17 while the pen is down and 16 or 0 when it is up; page and
 * latticeType are filled in once the page is known.
 */
public class RobotDMPoint {
    public int state;
    public double dx;
    public double dy;
    public long page;
    public int latticeType;
}

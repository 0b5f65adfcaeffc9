package cn.renrador.views.adapter;

/**
 * Output of the stroke smoother: smoothed points, original points, and how many repeated points
 * were dropped.
 */
public interface BezierPointCallback {
    void onOutputPoint(double x, double y, double w, double s, int state);

    void onOutputOriginPoint(double x, double y, double press, int state, int angle, int time);

    void onRepeatedPointCount(int count);
}

/*
 * Receives each pen point with its page size; the pen manager passes a smoothed line width as
 * pressure and tilt as 0.
 */
package edu.jalnevan.pt_pen_lib;

public interface OnInputListener {
    void onMove(float x, float y, boolean isDown, float mmWidth, float mmHeight, float pressure, float tilt);
}

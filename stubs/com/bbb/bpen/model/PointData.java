/*
 * Stand-in for the BiBi pen SDK (com.bbb.bpen, not on Maven Central): one point a pen sends, in
 * mm on its paper, with its line width and whether it starts or ends a stroke.
 */
package com.bbb.bpen.model;

public class PointData {
    private final float x, y, lineWidth;
    private final int paperType;
    private final boolean strokeStart, strokeEnd;

    public PointData(float x, float y, float lineWidth, int paperType, boolean strokeStart, boolean strokeEnd) {
        this.x = x;
        this.y = y;
        this.lineWidth = lineWidth;
        this.paperType = paperType;
        this.strokeStart = strokeStart;
        this.strokeEnd = strokeEnd;
    }

    public float get_x() {
        return x;
    }

    public float get_y() {
        return y;
    }

    public float getlinewidth() {
        return lineWidth;
    }

    public int getPaper_type() {
        return paperType;
    }

    public boolean isStroke_start() {
        return strokeStart;
    }

    public boolean isStroke_end() {
        return strokeEnd;
    }
}

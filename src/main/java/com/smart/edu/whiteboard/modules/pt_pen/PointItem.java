package com.smart.edu.whiteboard.modules.pt_pen;

import java.io.Serializable;

/**
 * One pen sample: its position on the panel and the stroke width taken from its pressure.
 */
public class PointItem implements Serializable {
    private final float x;
    private final float y;
    private final float width;

    public PointItem(float x, float y, float width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }
}

/*
 * A single recorded point of a path eraser stroke. It is Serializable so Operation can write its
 * step list and rebuild its Path from it on read.
 */
package com.smart.edu.whiteboard.modules.eraser;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * 橡皮轨迹点位
 */
public class OperationStep implements Serializable {
    private float pointX;
    private float pointY;

    public float getX() {
        return pointX;
    }

    public float getY() {
        return pointY;
    }

    public void setPoint(float pointX, float pointY) {
        this.pointX = pointX;
        this.pointY = pointY;
    }

    @NonNull
    @Override
    public String toString() {
        return "{ x: " + pointX + "," + "y: " + pointY + " }";
    }
}

/*
 * Holds one touch sample for an Operation: its coordinates and the gesture phase it came from. It
 * is Serializable so that Operation's step list can be written with writeObject.
 */
package com.smart.edu.whiteboard.modules.pen;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class OperationStep implements Serializable {
    private StepType stepType;
    private float pointX;
    private float pointY;

    /**
     * Operation sets only DOWN and MOVE; its up call also records a MOVE step.
     */
    public enum StepType{
        DOWN,
        MOVE,
        UP
    }

    public StepType getStepType() {
        return stepType;
    }

    public void setStepType(StepType stepType) {
        this.stepType = stepType;
    }

    public float getX() {
        return pointX;
    }

    public float getY() {
        return pointY;
    }

    public void setPoint(float x, float y) {
        this.pointX = x;
        this.pointY = y;
    }

    @NonNull
    @Override
    public String toString() {
        return "{ type: " + stepType + ",x: " + pointX + ",y: " + pointY + " }";
    }
}

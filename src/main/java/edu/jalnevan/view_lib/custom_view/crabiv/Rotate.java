/*
 * Mutable holder for a rotation angle in degrees with an optional pivot point, where a null
 * centerX or centerY means no pivot was given. NONE() returns a fresh zero-angle instance on each
 * call.
 */
package edu.jalnevan.view_lib.custom_view.crabiv;

import androidx.annotation.Nullable;

public class Rotate {
    public static Rotate NONE() {
        return new Rotate(0);
    }

    private float angle;
    @Nullable
    private Float centerX;
    @Nullable
    private Float centerY;

    public Rotate(float angle) {
        this.angle = angle;
    }

    public Rotate(float angle, float centerX, float centerY) {
        this.angle = angle;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        // Only this setter reduces the angle: 450 becomes 90 and -450 becomes -90, while 360 and
        // -360 are kept. The constructors store the angle as given.
        this.angle = angle > 360 || angle < -360 ? angle % 360 : angle;
    }

    @Nullable
    public Float getCenterX() {
        return centerX;
    }

    public void setCenterX(@Nullable Float centerX) {
        this.centerX = centerX;
    }

    @Nullable
    public Float getCenterY() {
        return centerY;
    }

    public void setCenterY(@Nullable Float centerY) {
        this.centerY = centerY;
    }
}

/*
 * Zooms and pans by changing the view's own scale, pivot and translation properties rather than
 * the image matrix. Every touch goes first to a ScaleGestureDetector, whose listener sets the
 * scale. onTouchEvent then drags the view with one finger when the scale is above 1. lastX and
 * lastY carry the previous raw finger position between events, and setImageDrawable resets both
 * scale and translation.
 */
package edu.jalnevan.student.weiget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that the user zooms with two fingers (1x to 5x, around the fingers) and drags with
 * one while zoomed. A new image starts unzoomed.
 */
public class ZoomImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 5f;
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new scale to between 1 and 5: at 4x, a factor of 1.5 would give 6, so
                // the scale stops at 5.
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0f);
        setTranslationY(0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() == 1 && getScaleX() > 1f) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Raw screen coordinates are used because translation moves the view, and
                // view-local positions would shift along with the finger.
                setTranslationX(getTranslationX() + event.getRawX() - lastX);
                setTranslationY(getTranslationY() + event.getRawY() - lastY);
            }
            lastX = event.getRawX();
            lastY = event.getRawY();
            return true;
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        // When the first finger lifts, the raw position would jump to the other finger, so the
        // stored point moves by their gap: fingers at x 100 and 300 at 2x shift lastX by 400.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0) {
            lastX += (event.getX(1) - event.getX(0)) * getScaleX();
            lastY += (event.getY(1) - event.getY(0)) * getScaleY();
        }
        // Claiming ACTION_DOWN keeps the later events of the gesture coming to this view even when
        // the image view itself would not take them.
        return scaleDetector.isInProgress() || super.onTouchEvent(event)
                || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}

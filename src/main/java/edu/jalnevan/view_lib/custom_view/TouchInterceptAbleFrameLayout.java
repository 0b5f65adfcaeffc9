package edu.jalnevan.view_lib.custom_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * FrameLayout that can hold back all touches from its children, e.g. while they are animated.
 */
public class TouchInterceptAbleFrameLayout extends FrameLayout {
    private boolean interceptTouch = false;

    public TouchInterceptAbleFrameLayout(Context context) {
        super(context);
    }

    public TouchInterceptAbleFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While true, touches are taken from the children and consumed here.
     */
    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouch || super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return interceptTouch || super.onTouchEvent(event);
    }
}

/*
 * Turns touches on a view into zoom, click, double-click and long-press callbacks. Every event
 * goes to a scale detector, and to a gesture detector only while no pinch is in progress. Each
 * gesture calls the optional TouchActionListener first and then the matching protected no-op
 * method, so callers can set a listener, subclass, or both. onTouch always returns true, so the
 * view gets no default handling.
 */
package edu.jalnevan.view_lib.activity.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 为某个 View 赋触摸功能代理, 将触摸/点击/双击转为回调事件
 */
public class TakePhotoGestureHelper implements View.OnTouchListener {
    /**
     * Field initializers run before the constructor body, so both listeners exist when the
     * detectors are built.
     */
    ScaleGestureDetector.OnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Ratio of the finger span to its span at the previous scale event: 1.05 means the
            // fingers spread 5% since the last call.
            float delta = detector.getScaleFactor() /* >1 是放大事件*/;
            if (mCustomTouchListener != null) {
                mCustomTouchListener.zoom(delta);
            }
            zoom(delta);
            return true;
        }
    };
    GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            if (mCustomTouchListener != null) {
                mCustomTouchListener.longClick(e.getX(), e.getY());
            }
            longClick(e.getX(), e.getY());
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mCustomTouchListener != null) {
                mCustomTouchListener.click(e.getX(), e.getY());
            }
            click(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mCustomTouchListener != null) {
                mCustomTouchListener.doubleClick(e.getX(), e.getY());
            }
            doubleClick(e.getX(), e.getY());
            return true;
        }
    };

    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;
    private TouchActionListener mCustomTouchListener;

    public TakePhotoGestureHelper(Context context) {
        mGestureDetector = new GestureDetector(context, onGestureListener);
        mScaleGestureDetector = new ScaleGestureDetector(context, onScaleGestureListener);
    }

    /**
     * 不需要改写, 监听事件会通过回调方式并重写此方法
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // The scale detector sees each event first, so isInProgress already reflects this event.
        mScaleGestureDetector.onTouchEvent(event);
        //双指操作（捏）的时候阻止单击
        if (!mScaleGestureDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }

        // Returning true for ACTION_DOWN keeps the move and up events coming, which the detectors
        // need.
        return true;
    }


    /**
     * 设置事件代理,通过接口代理方式回调事件内容
     */
    public void setCustomTouchListener(TouchActionListener customTouchListener) {
        mCustomTouchListener = customTouchListener;
    }

    /**
     * Protected hooks with empty bodies, called after the listener; override them to handle
     * gestures by subclassing.
     */
    protected void zoom(float delta) {
    }

    protected void click(float x, float y) {
    }

    protected void doubleClick(float x, float y) {
    }

    protected void longClick(float x, float y) {
    }

    public interface TouchActionListener {
        /**
         * >1 是放大 <1 是缩小
         */
        void zoom(float delta);

        void click(float x, float y);

        void doubleClick(float x, float y);

        void longClick(float x, float y);
    }
}

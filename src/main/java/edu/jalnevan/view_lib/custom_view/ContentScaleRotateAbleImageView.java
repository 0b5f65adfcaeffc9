/*
 * Adds pinch-zoom, drag, optional fling, double-tap reset and click handling on top of the
 * parent's rotated, fit-scaled drawing. onTouchEvent sends events with more than one pointer to a
 * ScaleGestureDetector and the rest to a GestureDetector; both listeners write into optionMatrix,
 * which onDraw concatenates before the parent's padding, image matrix, rotation and fit scale.
 * scaledValue mirrors the total pinch scale in optionMatrix, and when a pinch ends outside
 * minScale..maxScale a 200 ms animation pulls it back about the last pinch focus. The scaling flag
 * keeps single-pointer gestures from acting during a pinch.
 */
package edu.jalnevan.view_lib.custom_view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * show image rotate and scale effect
 */
public class ContentScaleRotateAbleImageView extends ContentRotateAbleImageView {

  /**
   * Holds the user's accumulated zoom and pan in view coordinates; handed out live by
   * getOptionMatrix.
   */
  private final Matrix optionMatrix = new Matrix();
  /**
   * Focus of the latest onScale call, reused as the pivot when scaleAnimationTo springs back.
   */
  private float lastScaleFocusX;
  private float lastScaleFocusY;
  private ScaleGestureDetector scaleGestureDetector;
  private GestureDetector gestureDetector;
  private ValueAnimator scaleAnimator;
  private ValueAnimator translateAnimator;
  /**
   * Product of every scale factor posted to optionMatrix since the last reset.
   */
  private float scaledValue = 1.0F;
  /**
   * The limits are checked only in onScaleEnd, so a pinch can pass them, and new values from the
   * setters take effect when the next pinch ends.
   */
  private float maxScale = 2.0f;
  private float minScale = 0.5f;
  /**
   * When false, a fling is still consumed but starts no translate animation.
   */
  private boolean enableFlip = false;
  /**
   * Set once more than one pointer is seen and cleared on ACTION_UP or a cancel. While set, tap, double
   * tap, scroll and fling are ignored.
   */
  private boolean scaling = false;

  public ContentScaleRotateAbleImageView(@NonNull Context context) {
    super(context);
    init(context);
  }

  public ContentScaleRotateAbleImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public ContentScaleRotateAbleImageView(@NonNull Context context, @Nullable AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * Called from every constructor after super, so both detectors exist before any touch arrives.
   */
  private void init(Context context) {
    scaleGestureDetector = new ScaleGestureDetector(context,
        new ScaleGestureDetector.OnScaleGestureListener() {
          @Override
          public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // Factors multiply: steps of 1.2 then 1.5 from 1 leave scaledValue at 1.8.
            scaledValue *= scaleFactor;
            lastScaleFocusX = detector.getFocusX();
            lastScaleFocusY = detector.getFocusY();
            optionMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(),
                detector.getFocusY());
            invalidate();
            return true;
          }

          @Override
          public boolean onScaleBegin(ScaleGestureDetector detector) {
            // A new pinch stops a running spring-back so both do not post scales at once;
            // returning true lets the detector go on delivering onScale.
            if (scaleAnimator != null && scaleAnimator.isRunning()) {
              scaleAnimator.cancel();
            }
            return true;
          }

          @Override
          public void onScaleEnd(ScaleGestureDetector detector) {
            // Example: with maxScale 2, a pinch ending at 2.6 animates back to 2; a value between
            // the limits is left as is.
            if (scaledValue > maxScale) {
              scaleAnimationTo(maxScale);
            } else if (scaledValue < minScale) {
              scaleAnimationTo(minScale);
            }
          }
        });
    gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        // A new touch stops a running fling; returning true reports the down as handled.
        if (translateAnimator != null && translateAnimator.isRunning()) {
          translateAnimator.cancel();
        }
        return true;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
        if (scaling) {
          return false;
        }
        resetScaleAndTranslate();
        return true;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        if (scaling) {
          return false;
        }
        performClick();
        return true;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (scaling) {
          return false;
        }
        // Scroll distances are previous minus current position, so they are negated to move the
        // content with the finger.
        optionMatrix.postTranslate(-distanceX, -distanceY);
        invalidate();
        return true;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (scaling) {
          return false;
        }
        if (enableFlip) {
          translateAnimationTo(velocityX, velocityY);
        }
        return true;
      }
    });
  }


  private void scaleAnimationTo(float value) {
    // Animates from the current scaledValue to the target; each frame posts only the ratio of the
    // new value to the previous one, so the matrix's total scale ends at the target. Example: from
    // 2.5 toward 2, a frame at 2.3 posts 2.3/2.5 = 0.92.
    scaleAnimator = ValueAnimator.ofFloat(this.scaledValue, value);
    scaleAnimator.setDuration(200);
    scaleAnimator.addUpdateListener(animation -> {
      float scale = (float) animation.getAnimatedValue();
      float diff = scale / this.scaledValue;
      this.optionMatrix.postScale(diff, diff, this.lastScaleFocusX, this.lastScaleFocusY);
      this.scaledValue = scale;
      invalidate();
    });
    scaleAnimator.start();
  }

  private void translateAnimationTo(float vx, float vy) {
    // value rises from 0 to 1 over 200 ms and each update adds vx*value and vy*value to the
    // translation, so the content keeps moving in the fling direction until the animation ends.
    translateAnimator = ValueAnimator.ofFloat(0, 1);
    translateAnimator.setDuration(200);
    translateAnimator.addUpdateListener(animation -> {
      float value = (float) animation.getAnimatedValue();
      this.optionMatrix.postTranslate(vx * value, vy * value);
      invalidate();
    });
    translateAnimator.start();
  }

  /**
   * 响应用户交互
   */
  @Override
  @SuppressLint("ClickableViewAccessibility")
  public boolean onTouchEvent(MotionEvent event) {
    // getAction is not masked, so pointer-down and pointer-up events keep their index bits and
    // fall into the default branch.
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN: {
      // The down goes to both detectors so either can start tracking; the method then returns true
      // to receive the rest of the gesture.
      scaleGestureDetector.onTouchEvent(event);
      gestureDetector.onTouchEvent(event);
      break;
    }
    // The last lift ends any pinch, so scaling is cleared whichever detector took the event.
    case MotionEvent.ACTION_UP: {
      boolean ret = false;
      if (event.getPointerCount() > 1) {
        ret = scaleGestureDetector.onTouchEvent(event);
      } else {
        ret = gestureDetector.onTouchEvent(event);
      }
      scaling = false;
      return ret;
    }
    default:
      // With two or more pointers only the scale detector sees the event, and scaling stays set so
      // taps, scrolls and flings are ignored until the up.
      if (event.getPointerCount() > 1) {
        scaling = event.getAction() != MotionEvent.ACTION_CANCEL;
        return scaleGestureDetector.onTouchEvent(event);
      }
      return gestureDetector.onTouchEvent(event);
    }
    return true;
  }

  public float getMaxScale() {
    return maxScale;
  }

  public void setMaxScale(float maxScale) {
    this.maxScale = maxScale;
  }

  public float getMinScale() {
    return minScale;
  }

  public void setMinScale(float minScale) {
    this.minScale = minScale;
  }

  public boolean isEnableFlip() {
    return enableFlip;
  }

  public void setEnableFlip(boolean enableFlip) {
    this.enableFlip = enableFlip;
  }

  /**
   * Clears zoom and pan; scaledValue goes back to 1 to match the identity matrix. Double tap calls
   * this.
   */
  public void resetScaleAndTranslate() {
    optionMatrix.reset();
    scaledValue = 1.0F;
    invalidate();
  }

  /**
   * Changes made through this reference show only on the next redraw, since nothing here
   * invalidates.
   */
  public Matrix getOptionMatrix() {
    return optionMatrix;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    Drawable drawable = getDrawable();
    if (drawable == null) {
      return;
    }
    Rect bounds = drawable.getBounds();
    if (bounds.width() == 0 || bounds.height() == 0) {
      return;
    }

    int saveCount = canvas.save();

    if (getCropToPadding()) {
      int scrollX = getScrollX();
      int scrollY = getScrollY();
      canvas.clipRect(scrollX + getPaddingLeft(), scrollY + getPaddingTop(),
          getRight() + scrollX - getLeft() - getPaddingRight(), getBottom() + scrollY - getTop()
              - getPaddingBottom());
    }

    // Concatenated first, so its translations and pivots stay in view (touch) coordinates.
    // Rotation and fit-scale are applied before it.
    canvas.concat(optionMatrix);
    canvas.translate(getPaddingLeft(), getPaddingTop());
    canvas.concat(getImageMatrix());

    // Pivot and fit scale are worked out as in the parent, from the drawable bounds in drawable
    // coordinates.
    float px = contentRotate.getCenterX() == null ? bounds.centerX() : contentRotate.getCenterX();
    float py = contentRotate.getCenterY() == null ? bounds.centerY() : contentRotate.getCenterY();
    float scale = getScale(bounds, contentRotate.getAngle());

    canvas.rotate(contentRotate.getAngle(), px, py);
    canvas.scale(scale, scale, px, py);

    drawable.draw(canvas);
    canvas.restoreToCount(saveCount);
  }
}

/*
 * Draws the image drawable rotated by the angle in contentRotate and shrunk just enough that its
 * rotated outline fits back inside the drawable's own bounds. onDraw repeats the ImageView steps
 * of padding clip, padding offset and image matrix, then rotates about the Rotate centre (or the
 * bounds centre when that is null) and applies the factor from getScale. getScale rotates the four
 * corners of the bounds through adjustBoxWithRotate and rotatePoint and compares the resulting box
 * with the bounds. The subclass below reads the protected field and getScale directly.
 */
package edu.jalnevan.view_lib.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import edu.jalnevan.view_lib.custom_view.crabiv.Rotate;

public class ContentRotateAbleImageView extends AppCompatImageView {

  /**
   * Read on each draw; when getCenterX or getCenterY returns null, onDraw pivots on the drawable
   * bounds centre instead.
   */
  protected Rotate contentRotate = Rotate.NONE();

  public ContentRotateAbleImageView(@NonNull Context context) {
    super(context);
  }

  public ContentRotateAbleImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public ContentRotateAbleImageView(@NonNull Context context, @Nullable AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Invalidates so the new rotation shows on the next frame without any other call.
   */
  public void setContentRotate(Rotate contentRotate) {
    this.contentRotate = contentRotate;
    invalidate();
  }

  public Rotate getContentRotate() {
    return contentRotate;
  }

  /**
   * Returns the axis-aligned box around the rectangle after its four corners are rotated by radian
   * about (centerX, centerY); each edge is the min or max of the four rotated coordinates. For a
   * 100x50 rect turned 90 degrees about its centre the box is 50 wide and 100 tall.
   */
  private static RectF adjustBoxWithRotate(Rect position, double radian, float centerX,
      float centerY) {
    PointF lt = rotatePoint(new Point(position.left, position.top), radian, centerX, centerY);
    PointF rt = rotatePoint(new Point(position.right, position.top), radian, centerX, centerY);
    PointF lb = rotatePoint(new Point(position.left, position.bottom), radian, centerX, centerY);
    PointF rb = rotatePoint(new Point(position.right, position.bottom), radian, centerX, centerY);

    float x1 = lt.x;
    x1 = Math.min(x1, rt.x);
    x1 = Math.min(x1, lb.x);
    x1 = Math.min(x1, rb.x);

    float y1 = lt.y;
    y1 = Math.min(y1, rt.y);
    y1 = Math.min(y1, lb.y);
    y1 = Math.min(y1, rb.y);

    float x2 = rb.x;
    x2 = Math.max(x2, lt.x);
    x2 = Math.max(x2, rt.x);
    x2 = Math.max(x2, lb.x);

    float y2 = rb.y;
    y2 = Math.max(y2, lt.y);
    y2 = Math.max(y2, rt.y);
    y2 = Math.max(y2, lb.y);

    return new RectF(x1, y1, x2, y2);
  }

  /**
   * 计算点（x0，y0）,绕中心点(centerX, centerY )旋转任意角后的坐标
   * x1 = (x0 - centerX)*cosA -  (y0- centerY)*sinA + centerX;
   * y1 = (x0 - centerX)*sinA +  (y0- centerY)*cosA + centerY;
   */
  private static PointF rotatePoint(Point point, double radian, float centerX, float centerY) {
    float dx = point.x - centerX;
    float dy = point.y - centerY;
    // The offset from the centre is turned into a distance and an angle, the angle is advanced by
    // radian, and the point is rebuilt; the distance is kept, which gives the same result as the
    // formula above.
    double line = Math.sqrt(dx * dx + dy * dy);
    double angleSrc = Math.atan2(dy, dx);
    double angleNew = angleSrc + radian;
    // x = r*cos(B), y = r*sin(B)
    float nDx = (float) (line * Math.cos(angleNew));
    float nDy = (float) (line * Math.sin(angleNew));
    return new PointF(centerX + nDx, centerY + nDy);
  }

  /**
   * Returns the factor that makes the rotated bounds fit inside the unrotated ones; angle is in
   * degrees, and the side of the rotated box that is relatively longer limits the fit. Example:
   * 100x50 at 90 degrees gives a 50x100 box; 0.5 is not greater than 2, so the result is 50/100 =
   * 0.5, shrinking the box to 25x50. At 0 degrees the box equals the bounds and the result is 1.
   */
  protected static float getScale(Rect bounds, float angle) {
    RectF rectF = adjustBoxWithRotate(bounds, Math.toRadians(angle), bounds.centerX(),
        bounds.centerY());
    float width = bounds.width();
    float height = bounds.height();
    float scaledWidth = rectF.width();
    float scaledHeight = rectF.height();
    if (scaledWidth / scaledHeight > width / height) {
      // 此时width方向溢出，需要在width方向上使其满足
      return width / scaledWidth;
    } else {
      // 此时height方向溢出，需要在height方向上使其满足
      return height / scaledHeight;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // With no drawable nothing is drawn at all.
    Drawable drawable = getDrawable();
    if (drawable == null) {
      return;
    }
    Rect bounds = drawable.getBounds();
    // An empty bounds is skipped too, which also keeps getScale from dividing by a zero size.
    if (bounds.width() == 0 || bounds.height() == 0) {
      return;
    }

    // Saved so the clip and every transform below are undone by restoreToCount and do not reach
    // later drawing on the same canvas.
    int saveCount = canvas.save();

    if (getCropToPadding()) {
      int scrollX = getScrollX();
      int scrollY = getScrollY();
      canvas.clipRect(scrollX + getPaddingLeft(), scrollY + getPaddingTop(),
          getRight() + scrollX - getLeft() - getPaddingRight(), getBottom() + scrollY - getTop()
              - getPaddingBottom());
    }

    canvas.translate(getPaddingLeft(), getPaddingTop());
    canvas.concat(getImageMatrix());

    float px = contentRotate.getCenterX() == null ? bounds.centerX() : contentRotate.getCenterX();
    float py = contentRotate.getCenterY() == null ? bounds.centerY() : contentRotate.getCenterY();
    float scale = getScale(bounds, contentRotate.getAngle());

    // Canvas calls act on the drawable in reverse order: it is first scaled, then rotated about
    // (px, py), then mapped by the image matrix and the padding offset.
    canvas.rotate(contentRotate.getAngle(), px, py);
    canvas.scale(scale, scale, px, py);

    drawable.draw(canvas);
    canvas.restoreToCount(saveCount);
  }

}

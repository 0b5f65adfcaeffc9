/*
 * Wraps a layer bitmap in a Canvas whose draw overrides first work out the bitmap-space box each
 * primitive will touch, merge it into a running work area, and then draw. The rotated helpers save
 * the canvas, rotate it about the shape's centre, draw through those same overrides and restore,
 * so the tracking sees the rotation through the current matrix. eraseColor clears both the pixels
 * and the work area, and getWorkArea hands out a copy. The static helpers normalise, grow, rotate
 * and test rectangles.
 */
package com.smart.edu.whiteboard.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A Canvas over one layer bitmap that keeps the bounding box of what was drawn on it (its work
 * area) and draws primitives rotated about their own centre.
 */
public class DrawTool extends Canvas {
    private final Bitmap bitmap;
    private final boolean trackWorkArea;
    /**
     * Null until the first tracked draw that lands on the bitmap. It grows only by union and is
     * reset only by eraseColor.
     */
    private Rect workArea;

    public DrawTool(@NonNull Bitmap bitmap) {
        this(bitmap, 0);
    }

    /**
     * @param workAreaFlag a negative value turns the work-area tracking off.
     */
    public DrawTool(@NonNull Bitmap bitmap, int workAreaFlag) {
        super(bitmap);
        this.bitmap = bitmap;
        // The one-argument constructor passes 0, so tracking is on by default.
        this.trackWorkArea = workAreaFlag >= 0;
    }

    /** Fills the layer with the colour and forgets the work area. */
    public void eraseColor(int color) {
        bitmap.eraseColor(color);
        workArea = null;
    }

    /** A copy of the bounding box of the drawn content, or null when nothing was drawn. */
    @Nullable
    public Rect getWorkArea() {
        // Returned as a copy, so callers cannot change the tracked box.
        return workArea == null ? null : new Rect(workArea);
    }

    private void track(RectF bounds, @Nullable Paint paint) {
        if (!trackWorkArea) return;
        // Normalised first, so a rectangle with right < left or bottom < top still gives a valid
        // box.
        RectF r = adjustDirection(bounds);
        if (paint != null && paint.getStyle() != Paint.Style.FILL) {
            // A stroke paints half its width outside the geometry, plus a 1-pixel margin. For
            // example, width 6 grows each side by 4.
            float half = paint.getStrokeWidth() / 2 + 1;
            r.inset(-half, -half);
        }
        // getMatrix includes any translate or rotate in effect, such as the one set by
        // rotateAbout, so the box ends up in bitmap pixels. mapRect yields the axis-aligned bounds
        // of the rotated rectangle.
        Matrix matrix = getMatrix();
        matrix.mapRect(r);
        // Rounds outward so a fractional edge is not cut off: left 2.3 becomes 2 and right 7.1
        // becomes 8.
        Rect add = new Rect((int) Math.floor(r.left), (int) Math.floor(r.top),
                (int) Math.ceil(r.right), (int) Math.ceil(r.bottom));
        // intersect clips add to the bitmap and returns false when the two do not overlap, so
        // drawing fully off the bitmap leaves the work area unchanged.
        if (!add.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) return;
        if (workArea == null) workArea = add;
        else workArea.union(add);
    }

    @Override
    public void drawPath(@NonNull Path path, @NonNull Paint paint) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        track(bounds, paint);
        super.drawPath(path, paint);
    }

    @Override
    public void drawRect(@NonNull RectF rect, @NonNull Paint paint) {
        track(rect, paint);
        super.drawRect(rect, paint);
    }

    @Override
    public void drawRect(float left, float top, float right, float bottom, @NonNull Paint paint) {
        track(new RectF(left, top, right, bottom), paint);
        super.drawRect(left, top, right, bottom, paint);
    }

    @Override
    public void drawRoundRect(@NonNull RectF rect, float rx, float ry, @NonNull Paint paint) {
        track(rect, paint);
        super.drawRoundRect(rect, rx, ry, paint);
    }

    @Override
    public void drawCircle(float cx, float cy, float radius, @NonNull Paint paint) {
        track(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), paint);
        super.drawCircle(cx, cy, radius, paint);
    }

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, @NonNull Paint paint) {
        // Lines and points add the stroke margin here, whatever the paint's style, and then pass
        // null so it is not added twice. A line from (0,0) to (10,10) with width 4 tracks
        // (-3,-3,13,13).
        track(adjustDirection(new RectF(startX, startY, stopX, stopY), paint.getStrokeWidth() / 2 + 1), null);
        super.drawLine(startX, startY, stopX, stopY, paint);
    }

    @Override
    public void drawPoint(float x, float y, @NonNull Paint paint) {
        track(adjustDirection(new RectF(x, y, x, y), paint.getStrokeWidth() / 2 + 1), null);
        super.drawPoint(x, y, paint);
    }

    @Override
    public void drawArc(@NonNull RectF oval, float startAngle, float sweepAngle, boolean useCenter, @NonNull Paint paint) {
        track(oval, paint);
        super.drawArc(oval, startAngle, sweepAngle, useCenter, paint);
    }

    @Override
    public void drawBitmap(@NonNull Bitmap bitmap, float left, float top, @Nullable Paint paint) {
        track(new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight()), null);
        super.drawBitmap(bitmap, left, top, paint);
    }

    @Override
    public void drawBitmap(@NonNull Bitmap bitmap, @Nullable Rect src, @NonNull RectF dst, @Nullable Paint paint) {
        track(dst, null);
        super.drawBitmap(bitmap, src, dst, paint);
    }

    @Override
    public void drawBitmap(@NonNull Bitmap bitmap, @Nullable Rect src, @NonNull Rect dst, @Nullable Paint paint) {
        track(new RectF(dst), null);
        super.drawBitmap(bitmap, src, dst, paint);
    }

    @Override
    public void drawText(@NonNull String text, float x, float y, @NonNull Paint paint) {
        Rect b = new Rect();
        paint.getTextBounds(text, 0, text.length(), b);
        // getTextBounds is relative to the baseline origin, so the box is moved by x and y, which
        // are truncated to int.
        b.offset((int) x, (int) y);
        track(new RectF(b), null);
        super.drawText(text, x, y, paint);
    }

    /** Draws the path rotated by radian about the centre of bounds. */
    public void drawPath(Path path, RectF bounds, double radian, Paint paint) {
        int count = rotateAbout(bounds, radian);
        // This goes through the overriding drawPath, so the rotated content is still tracked.
        drawPath(path, paint);
        restoreToCount(count);
    }

    public void drawRect(RectF rect, double radian, Paint paint) {
        int count = rotateAbout(rect, radian);
        drawRect(rect, paint);
        restoreToCount(count);
    }

    public void drawArc(RectF oval, float startAngle, float sweepAngle, double radian, Paint paint) {
        int count = rotateAbout(oval, radian);
        drawArc(oval, startAngle, sweepAngle, false, paint);
        restoreToCount(count);
    }

    public void drawText(String text, float x, float y, RectF area, double radian, Paint paint) {
        int count = rotateAbout(area, radian);
        drawText(text, x, y, paint);
        restoreToCount(count);
    }

    public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, double radian, Paint paint) {
        int count = rotateAbout(dst, radian);
        drawBitmap(bitmap, src, dst, paint);
        restoreToCount(count);
    }

    /**
     * The save count is returned so the caller's restoreToCount removes this rotation along with
     * anything the draw saved after it.
     */
    private int rotateAbout(RectF rect, double radian) {
        int count = save();
        // Canvas.rotate takes degrees, so radian is converted; Math.PI/2 turns the canvas 90
        // degrees about the rectangle's centre.
        rotate((float) Math.toDegrees(radian), rect.centerX(), rect.centerY());
        return count;
    }

    public static PointF scalePoint(PointF p, PointF center, float sx, float sy) {
        return scalePoint(p.x, p.y, center, sx, sy);
    }

    public static PointF scalePoint(float x, float y, PointF center, float sx, float sy) {
        // Scales the offset from center: x=4, center.x=2 and sx=3 give 2 + 2*3 = 8.
        return new PointF(center.x + (x - center.x) * sx, center.y + (y - center.y) * sy);
    }

    /** A copy with left <= right and top <= bottom. */
    public static RectF adjustDirection(RectF rect) {
        return new RectF(Math.min(rect.left, rect.right), Math.min(rect.top, rect.bottom),
                Math.max(rect.left, rect.right), Math.max(rect.top, rect.bottom));
    }

    /** A normalised copy grown by grow on each side (a negative value shrinks it). */
    public static RectF adjustDirection(RectF rect, float grow) {
        RectF r = adjustDirection(rect);
        r.inset(-grow, -grow);
        return r;
    }

    /** The axis-aligned box around the rect turned by the rotation. */
    public static RectF adjustBoxWithRotate(RectF rect, Rotate rotate) {
        // All four corners are rotated, because the extremes of a rotated rectangle can come from
        // any corner.
        float[] corners = {rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom, rect.left, rect.bottom};
        Matrix m = new Matrix();
        m.setRotate((float) Math.toDegrees(rotate.radian), rotate.centerX(), rotate.centerY());
        m.mapPoints(corners);
        // The box starts as the first corner and grows by union with the other three.
        RectF box = new RectF(corners[0], corners[1], corners[0], corners[1]);
        for (int i = 2; i < corners.length; i += 2) box.union(corners[i], corners[i + 1]);
        return box;
    }

    public static PointF getCenter(RectF rect) {
        return new PointF(rect.centerX(), rect.centerY());
    }

    public static boolean isInner(RectF rect, PointF p) {
        // A null rect or point counts as outside.
        return rect != null && p != null && adjustDirection(rect).contains(p.x, p.y);
    }

    public static boolean isInner(RectF[] rects, PointF p) {
        // Returns true at the first rect that contains p; an empty array gives false.
        for (RectF r : rects) if (isInner(r, p)) return true;
        return false;
    }

    /** Whether obj lies wholly inside area. */
    public static boolean isContain(RectF obj, RectF area) {
        // Both rectangles are normalised, so either may be passed with reversed edges.
        return adjustDirection(area).contains(adjustDirection(obj));
    }

    /** The angle in degrees brought into [0, 360). */
    public static float getMathAngle(float degrees) {
        // Java's % keeps the sign of the dividend: -30 % 360 is -30, which becomes 330, and 725
        // becomes 5.
        float a = degrees % 360;
        return a < 0 ? a + 360 : a;
    }
}

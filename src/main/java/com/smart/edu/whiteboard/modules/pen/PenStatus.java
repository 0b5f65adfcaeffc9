/*
 * Holds the current pen settings and turns them into an Android Paint for the drawing code.
 * getPaint builds a paint from the tool, pencil variant, width and color and caches it in
 * holdPaint. Each setter that changes the paint's look clears that cache. startFlash puts a copied
 * paint in cachePaint, which getPaint returns first while it is set, and a background task then
 * animates its alpha and asks the panel to redraw. stopFlash and the task's identity checks end
 * the animation, and the task clears cachePaint so getPaint falls back to the normal paint.
 */
package com.smart.edu.whiteboard.modules.pen;

import android.graphics.Paint;

import androidx.annotation.ColorInt;

import com.smart.edu.whiteboard.core.DrawPanel;
import com.smart.edu.whiteboard.util.ScreenUtil;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;

public class PenStatus implements Serializable {
    private PenParams.Type type = PenParams.Type.PENCIL;
    private PenParams.PencilType pencilType = PenParams.PencilType.NORMAL;
    private PenParams.LineType lineType = PenParams.LineType.NORMAL;
    private PenParams.EllipseType ellipseType = PenParams.EllipseType.NORMAL;
    private PenParams.RectangleType rectangleType = PenParams.RectangleType.NORMAL;
    private PenParams.TriangleType triangleType = PenParams.TriangleType.ISOSCELES;
    /**
     * Stored in pixels: the constructor and setPenWidth convert from dp, so getPenWidth returns
     * pixels and setPenWidth expects dp.
     */
    private int penWidth = PenParams.DefaultPenWidth;
    private int penColor = PenParams.DefaultPenColor;

    public PenStatus(){
        penWidth = ScreenUtil.dp2px(penWidth);
    }

    public PenParams.Type getType() {
        return type;
    }

    /**
     * Clearing holdPaint makes the next getPaint rebuild with the new tool; the line, ellipse,
     * rectangle and triangle variant setters below skip this because getPaint does not read those
     * fields.
     */
    public void setType(PenParams.Type type) {
        this.type = type;
        holdPaint = null;
    }

    public PenParams.PencilType getPencilType() {
        return pencilType;
    }

    public void setPencilType(PenParams.PencilType pencilType) {
        this.pencilType = pencilType;
        holdPaint = null;
    }

    public PenParams.LineType getLineType() {
        return lineType;
    }

    public void setLineType(PenParams.LineType lineType) {
        this.lineType = lineType;
    }

    public PenParams.EllipseType getEllipseType() {
        return ellipseType;
    }

    public void setEllipseType(PenParams.EllipseType ellipseType) {
        this.ellipseType = ellipseType;
    }

    public PenParams.RectangleType getRectangleType() {
        return rectangleType;
    }

    public void setRectangleType(PenParams.RectangleType rectangleType) {
        this.rectangleType = rectangleType;
    }

    public PenParams.TriangleType getTriangleType() {
        return triangleType;
    }

    public void setTriangleType(PenParams.TriangleType triangleType) {
        this.triangleType = triangleType;
    }

    public int getPenWidth() {
        return penWidth;
    }

    public void setPenWidth(int penWidth) {
        // Widths below 1 dp are clamped to 1 before the dp-to-pixel conversion, so zero or
        // negative input still gives a visible stroke.
        this.penWidth = ScreenUtil.dp2px(Math.max(penWidth, 1));
        holdPaint = null;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(@ColorInt int penColor) {
        this.penColor = penColor;
        holdPaint = null;
    }


    /**
     * Volatile because the flash task reads both fields on an executor thread while the UI thread
     * can call stopFlash or getPaint.
     */
    private volatile boolean flashing = false;
    private transient volatile Paint cachePaint = null;

    /**
     * Runs count fade-out/fade-in cycles and then one final fade-out. Each half-cycle is 10 steps
     * of 50 ms, about 500 ms. A second call while a flash runs is ignored.
     */
    public void startFlash(Operation operation, ExecutorService executorService, int count) {
        if (flashing) {
            return;
        }
        flashing = true;
        // The copy keeps the flashing alpha changes off holdPaint, so the normal paint stays
        // intact for after the flash.
        cachePaint = new Paint(getPaint());
        // The captured reference lets the task tell whether cachePaint still belongs to this run;
        // if stopFlash is followed by a new startFlash, the old task sees a different paint and
        // stops.
        final Paint flashPaint = cachePaint;

        // RGB part of the paint color, alpha is animated separately
        int color = (cachePaint.getColor() | 0xff000000) - 0xff000000;
        DrawPanel panel = operation.getSubModule().getDrawPanel();
        executorService.execute(() -> {
            try {
                for (int i = 0; i < count; i++) {
                    for (int x = 50; x <= 500; x += 50) {
                        Thread.sleep(50);
                        if (!flashing || cachePaint != flashPaint) {
                            break;
                        }
                        // Alpha falls from 229 at x=50 to 0 at x=500 (255 - x/500*255, truncated),
                        // so the stroke fades out.
                        int pre = (int) ((255 - ((x / 500.0f) * 255)));
                        flashPaint.setColor((pre << 24) | color);
                        // Stops animating once the operation is no longer drawable, without
                        // triggering another redraw.
                        if (!operation.getDrawAble()) {
                            break;
                        }
                        panel.updateCurrentDraw();
                    }
                    for (int x = 50; x <= 500; x += 50) {
                        Thread.sleep(50);
                        if (!flashing || cachePaint != flashPaint) {
                            break;
                        }
                        // Alpha rises from 25 at x=50 to 255 at x=500, bringing the stroke back
                        // in.
                        int pre = (int) (((x / 500.0f) * 255));
                        flashPaint.setColor((pre << 24) | color);
                        if (!operation.getDrawAble()) {
                            break;
                        }
                        panel.updateCurrentDraw();
                    }
                    if (!flashing || cachePaint != flashPaint) {
                        break;
                    }
                }
                // The final fade-out leaves the paint at alpha 0 after the last cycle, unless the
                // loop was broken early.
                for (int y = 50; y <= 500; y += 50) {
                    Thread.sleep(50);
                    if (!flashing || cachePaint != flashPaint) {
                        break;
                    }
                    int pre = (int) ((255 - ((y / 500.0f) * 255)));
                    flashPaint.setColor((pre << 24) | color);
                    if (!operation.getDrawAble()) {
                        break;
                    }
                    panel.updateCurrentDraw();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Runs on normal end, break or interrupt: the operation becomes undrawable and
                // done.
                operation.setDrawAble(false);
                operation.setDone(true);
                // Clears the shared state only if no newer flash has replaced this paint, so it
                // never resets another run's cachePaint or flashing flag.
                if (cachePaint == flashPaint) {
                    cachePaint = null;
                    flashing = false;
                }
            }
        });
    }

    public void stopFlash() {
        flashing = false;
    }


    /**
     * Transient, like cachePaint, because Paint is rebuilt on demand and is not part of the
     * serialized state.
     */
    private transient Paint holdPaint = null;

    public Paint getPaint() {
        // Each volatile field is read once into a local, so a concurrent reset between the null
        // check and the return cannot yield null.
        Paint cachePaint = this.cachePaint;
        if (cachePaint != null) {
            return cachePaint;
        }
        Paint holdPaint = this.holdPaint;
        if (holdPaint != null) {
            return holdPaint;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        switch (type) {
            // With default placed before PENCIL, any type without its own case is drawn with
            // pencil settings.
            default:
            case PENCIL:
                switch (pencilType) {
                    default:
                    case NORMAL: {
                        paint.setColor(penColor);
                        break;
                    }
                    case TWINKLE: {
                        // TWINKLE ignores penColor and always starts from opaque red.
                        paint.setColor(0xffff0000);
                        break;
                    }
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(penWidth);
                break;
            case LINE:
            case TRIANGLE:
            case RECTANGLE: {
                paint.setColor(penColor);
                paint.setStyle(Paint.Style.STROKE);
                // Miter joins with a miter limit equal to the width and square caps give sharp
                // corners and closed-looking ends on straight-edged shapes.
                paint.setStrokeJoin(Paint.Join.MITER);
                paint.setStrokeMiter(penWidth);
                paint.setStrokeCap(Paint.Cap.SQUARE);
                paint.setStrokeWidth(penWidth);
                break;
            }
            case ELLIPSE: {
                paint.setColor(penColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(penWidth);
                break;
            }
            case MOSAIC: {
                // Mosaic strokes are drawn opaque black and 2.5 times as wide; with penWidth 30 px
                // the stroke is 75 px. Bitmap filtering is off.
                paint.setColor(0xff000000);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setFilterBitmap(false);
                paint.setStrokeWidth(penWidth * 2.5f);
                break;
            }
            case FLUORESCENT: {
                // Keeps the pen's RGB and forces alpha to 0x66 (about 40% opacity), drawn 1.5
                // times as wide with flat caps, like a highlighter.
                paint.setColor((penColor & 0x00ffffff) + 0x66000000);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setStrokeWidth(penWidth * 1.5f);
                break;
            }
        }
        this.holdPaint = paint;
        return paint;
    }

}

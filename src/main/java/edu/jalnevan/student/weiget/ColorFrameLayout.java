/*
 * Draws a rounded-rectangle fill and, when a border width is set, a stroked outline as the
 * background of a FrameLayout, behind its children. Colours, corner radius and border width come
 * from XML attributes in the constructor or from setters; the colour and width setters rebuild
 * both paints through init() and then request a redraw. onSizeChanged sizes the shared rectangles,
 * which onDraw uses with the corner radius for both the fill and the border.
 */
package edu.jalnevan.student.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import edu.jalnevan.student.R;

public class ColorFrameLayout extends FrameLayout {

    /**
     * paint fills the background; paint2 strokes the border at the border width.
     */
    Paint paint;
    Paint paint2;

    private int mCornerSize;//矩形的圆角弧度
    /**
     * 背景颜色
     */
    private int cflBackgroundColor;
    /**
     * 边界颜色
     */
    private int cflBorderColor;
    /**
     * 边界宽度    默认为0
     */
    private int cflBorderWidth;

    /**
     * A Paint keeps the colour it was given, so init() rebuilds both paints before the redraw can
     * show a new value.
     */
    public void setCflBorderColor(int cllBorderColor) {
        this.cflBorderColor = cllBorderColor;
        init();
        postInvalidate();
    }

    public void setCflBackgroundColor(int cflBackgroundColor) {
        this.cflBackgroundColor = cflBackgroundColor;
        init();
        postInvalidate();
    }

    public void setCflBorderWidth(int cllBorderWidth) {
        this.cflBorderWidth = cllBorderWidth;
        init();
        if (rec != null) {
            // Updated in place once the view has been sized, because a width change alone does not
            // rerun onSizeChanged; before the first layout rec is null and onDraw builds it.
            rec.set(cflBorderWidth * 1.0F / 2, cflBorderWidth * 1.0F / 2, getMeasuredWidth() - cflBorderWidth * 1.0F / 2, getMeasuredHeight() - cflBorderWidth * 1.0F / 2);
            rec2.set(cflBorderWidth * 1.0F / 2, cflBorderWidth * 1.0F / 2, getMeasuredWidth() - cflBorderWidth * 1.0F / 2, getMeasuredHeight() - cflBorderWidth * 1.0F / 2);
        }
        postInvalidate();
    }

    public void setCornerSize(int mCornerSize) {
        // The radius is passed straight to drawRoundRect, so the paints need no rebuild.
        this.mCornerSize = mCornerSize;
        postInvalidate();
    }

    private Rect mtitleBound;
    private Paint mtitlePaint;

    public ColorFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorFrameLayout(Context context) {
        this(context, null);
    }

    public ColorFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A ViewGroup skips onDraw by default; without this call nothing below would be drawn.
        setWillNotDraw(false);
        //获得xml中set的属性值
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorFrameLayout, defStyle, 0);
        // Only attributes actually present are visited, so the getColor fallbacks are never
        // reached and an unset colour stays 0, which is fully transparent.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.ColorFrameLayout_cflBackgroundColor) {
                cflBackgroundColor = a.getColor(attr, 0xffffffff);
            } else if (attr == R.styleable.ColorFrameLayout_cflCornerSize) {
                mCornerSize = a.getDimensionPixelSize(attr, 0);
            }
            if (attr == R.styleable.ColorFrameLayout_cflBorderColor) {
                cflBorderColor = a.getColor(attr, 0xffffffff);
            }
            if (attr == R.styleable.ColorFrameLayout_cflBorderWidth) {
                cflBorderWidth = a.getDimensionPixelSize(attr,
                        0);
            }

        }
        a.recycle();
        {
            mtitleBound = new Rect();
        }

        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(cflBackgroundColor);

        paint2 = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint2.setColor(cflBorderColor);
        paint2.setAntiAlias(true);
        paint2.setStrokeWidth(cflBorderWidth);
        paint2.setStyle(Paint.Style.STROKE);
    }

    private void init() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(cflBackgroundColor);

        paint2 = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint2.setColor(cflBorderColor);
        paint2.setAntiAlias(true);
        paint2.setStrokeWidth(cflBorderWidth);
        paint2.setStyle(Paint.Style.STROKE);
    }

    RectF rec;
    RectF rec2;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset by half the border width so the stroke, centred on the edge, stays inside the
        // view: a border of 4 on a 200×100 view gives (2, 2, 198, 98), and on the left the stroke
        // covers x 0 to 4.
        rec = new RectF(cflBorderWidth * 1.0F / 2, cflBorderWidth * 1.0F / 2, getMeasuredWidth() - cflBorderWidth * 1.0F / 2, getMeasuredHeight() - cflBorderWidth * 1.0F / 2);
        rec2 = new RectF(cflBorderWidth * 1.0F / 2, cflBorderWidth * 1.0F / 2, getMeasuredWidth() - cflBorderWidth * 1.0F / 2, getMeasuredHeight() - cflBorderWidth * 1.0F / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rec == null) {
            rec = new RectF(cflBorderWidth * 1.0F / 2, cflBorderWidth * 1.0F / 2, getMeasuredWidth() - cflBorderWidth * 1.0F / 2, getMeasuredHeight() - cflBorderWidth * 1.0F / 2);
            rec2 = new RectF(cflBorderWidth * 1.0F / 2, cflBorderWidth * 1.0F / 2, getMeasuredWidth() - cflBorderWidth * 1.0F / 2, getMeasuredHeight() - cflBorderWidth * 1.0F / 2);
        }
        // The fill is drawn first and the border second, so the outline lies over the fill's edge;
        // with a zero width only the fill is drawn.
        if (this.cflBorderWidth != 0) {
            canvas.drawRoundRect(rec, mCornerSize, mCornerSize, paint);
            canvas.drawRoundRect(rec2, mCornerSize, mCornerSize, paint2);
        } else {
            canvas.drawRoundRect(rec, mCornerSize, mCornerSize, paint);
        }

        super.onDraw(canvas);
    }

}

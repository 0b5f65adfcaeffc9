/*
 * Draws a rounded-rectangle fill, plus a stroked border when the border width is not zero, as the
 * background of a LinearLayout behind its children. The constructor reads colours, corner radius
 * and border width from styled attributes; the setters update those fields, rebuild the two paints
 * through init() where colour or width changed, and post a redraw. onSizeChanged builds the
 * rectangles inset by half the border width, and onDraw draws the fill and then the border on
 * them.
 */
package edu.jalnevan.student.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import edu.jalnevan.student.R;

public class ColorLinearLayout extends LinearLayout {

    /**
     * paint holds the fill colour; paint2 is a stroke paint carrying the border colour and width.
     */
    Paint paint;
    Paint paint2;

    private int mCornerSize;//矩形的圆角弧度
    /**
     * 背景颜色
     */
    private int ctvBackgroundColor;
    /**
     * 边界颜色
     */
    private int cllBorderColor;
    /**
     * 边界宽度    默认为0
     */
    private int cllBorderWidth;

    /**
     * Paints copy colour and width when created, so init() must run before the redraw or the old
     * values would still be drawn.
     */
    public void setCllBorderColor(int cllBorderColor) {
        this.cllBorderColor = cllBorderColor;
        init();
        postInvalidate();
    }

    /**
     * Writes the same field as setCtvBackgroundColor; both rebuild the paints and redraw.
     */
    public void setCllBackgroundColor(int cllBackgroundColor) {
        this.ctvBackgroundColor = cllBackgroundColor;
        init();
        postInvalidate();
    }

    public void setCllBorderWidth(int cllBorderWidth) {
        this.cllBorderWidth = cllBorderWidth;
        init();
        if (rec != null) {
            // Reshapes the existing rectangles, because onSizeChanged does not run again when only
            // the border width changes; if no layout has happened yet, onDraw builds them later.
            rec.set(cllBorderWidth * 1.0F / 2, cllBorderWidth * 1.0F / 2, getMeasuredWidth() - cllBorderWidth * 1.0F / 2, getMeasuredHeight() - cllBorderWidth * 1.0F / 2);
            rec2.set(cllBorderWidth * 1.0F / 2, cllBorderWidth * 1.0F / 2, getMeasuredWidth() - cllBorderWidth * 1.0F / 2, getMeasuredHeight() - cllBorderWidth * 1.0F / 2);
        }
        postInvalidate();
    }

    /**
     * Only drawRoundRect reads the radius, so a redraw is enough and the paints stay as they are.
     */
    public void setmCornerSize(int mCornerSize) {
        this.mCornerSize = mCornerSize;
        postInvalidate();
    }

    private Rect mtitleBound;
    private Paint mtitlePaint;

    public ColorLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorLinearLayout(Context context) {
        this(context, null);
    }

    public void setCtvBackgroundColor(int ctvBackgroundColor) {
        this.ctvBackgroundColor = ctvBackgroundColor;
        init();
        postInvalidate();
    }

    public ColorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Clears the ViewGroup default that skips onDraw, which would otherwise hide the
        // background and border.
        setWillNotDraw(false);
        //获得xml中set的属性值
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorLinearLayout, defStyle, 0);
        // The loop visits only attributes that are set, so an unset colour or width stays 0 and a
        // 0 colour draws transparent.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.ColorLinearLayout_cllBackgroundColor) {
                ctvBackgroundColor = a.getColor(attr, 0xffffffff);
            } else if (attr == R.styleable.ColorLinearLayout_cllCornerSize) {
                mCornerSize = a.getDimensionPixelSize(attr, 0);
            }
            if (attr == R.styleable.ColorLinearLayout_cllBorderColor) {
                cllBorderColor = a.getColor(attr, 0xffffffff);
            }
            if (attr == R.styleable.ColorLinearLayout_cllBorderWidth) {
                cllBorderWidth = a.getDimensionPixelSize(attr,
                        0);
            }

        }
        a.recycle();
        {
            mtitleBound = new Rect();
        }

        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(ctvBackgroundColor);

        paint2 = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint2.setColor(cllBorderColor);
        paint2.setAntiAlias(true);
        paint2.setStrokeWidth(cllBorderWidth);
        paint2.setStyle(Paint.Style.STROKE);
    }

    private void init() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(ctvBackgroundColor);

        paint2 = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint2.setColor(cllBorderColor);
        paint2.setAntiAlias(true);
        paint2.setStrokeWidth(cllBorderWidth);
        paint2.setStyle(Paint.Style.STROKE);
    }

    RectF rec;
    RectF rec2;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the border width is inset on each side because the stroke is centred on the edge:
        // width 6 on a 300×120 view gives (3, 3, 297, 117), so the outline stays exactly inside
        // the bounds.
        rec = new RectF(cllBorderWidth * 1.0F / 2, cllBorderWidth * 1.0F / 2, getMeasuredWidth() - cllBorderWidth * 1.0F / 2, getMeasuredHeight() - cllBorderWidth * 1.0F / 2);
        rec2 = new RectF(cllBorderWidth * 1.0F / 2, cllBorderWidth * 1.0F / 2, getMeasuredWidth() - cllBorderWidth * 1.0F / 2, getMeasuredHeight() - cllBorderWidth * 1.0F / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Covers a draw that comes before any onSizeChanged, using the measured size at that
        // moment.
        if (rec == null) {
            rec = new RectF(cllBorderWidth * 1.0F / 2, cllBorderWidth * 1.0F / 2, getMeasuredWidth() - cllBorderWidth * 1.0F / 2, getMeasuredHeight() - cllBorderWidth * 1.0F / 2);
            rec2 = new RectF(cllBorderWidth * 1.0F / 2, cllBorderWidth * 1.0F / 2, getMeasuredWidth() - cllBorderWidth * 1.0F / 2, getMeasuredHeight() - cllBorderWidth * 1.0F / 2);
        }
        // The fill goes down before the border so the border is not hidden; a width of 0 draws the
        // fill alone.
        if (this.cllBorderWidth != 0) {
            canvas.drawRoundRect(rec, mCornerSize, mCornerSize, paint);
            canvas.drawRoundRect(rec2, mCornerSize, mCornerSize, paint2);
        } else {
            canvas.drawRoundRect(rec, mCornerSize, mCornerSize, paint);
        }

        super.onDraw(canvas);
    }

}

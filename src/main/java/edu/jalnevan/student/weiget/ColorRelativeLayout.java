/*
 * Gives a RelativeLayout a drawn background: a rounded fill and, when a border width is set, a
 * stroked outline. Colours, border width and corner radius are read from crl-prefixed styled
 * attributes; the radius can only come from XML, while colours and width also have setters that
 * rebuild the paints with init() and post a redraw. onSizeChanged computes the rectangles, and
 * onDraw draws the fill and then the border before the children.
 */
package edu.jalnevan.student.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import edu.jalnevan.student.R;

public class ColorRelativeLayout extends RelativeLayout {

    /**
     * paint fills with the background colour; paint2 is the stroke paint for the border colour and
     * width.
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
     * init() recreates both paints so the new colour reaches the next draw; the old paints keep
     * the old colour.
     */
    public void setCrlBorderColor(int cllBorderColor) {
        this.cllBorderColor = cllBorderColor;
        init();
        postInvalidate();
    }

    public void setCrlBorderWidth(int cllBorderWidth) {
        this.cllBorderWidth = cllBorderWidth;
        init();
        if (rec != null) {
            // The rectangles are updated in place after the first layout, since changing only the
            // width does not trigger onSizeChanged again.
            rec.set(cllBorderWidth * 1.0F / 2, cllBorderWidth * 1.0F / 2, getMeasuredWidth() - cllBorderWidth * 1.0F / 2, getMeasuredHeight() - cllBorderWidth * 1.0F / 2);
            rec2.set(cllBorderWidth * 1.0F / 2, cllBorderWidth * 1.0F / 2, getMeasuredWidth() - cllBorderWidth * 1.0F / 2, getMeasuredHeight() - cllBorderWidth * 1.0F / 2);
        }
        postInvalidate();
    }

    private Rect mtitleBound;
    private Paint mtitlePaint;

    public ColorRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorRelativeLayout(Context context) {
        this(context, null);
    }

    /**
     * The fill paint stores the colour when it is built, which is why init() runs before the
     * redraw.
     */
    public void setCtvBackgroundColor(int ctvBackgroundColor) {
        this.ctvBackgroundColor = ctvBackgroundColor;
        init();
        postInvalidate();
    }

    public ColorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Without this a ViewGroup skips onDraw, and neither fill nor border would appear.
        setWillNotDraw(false);
        //获得xml中set的属性值
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorRelativeLayout, defStyle, 0);
        // Only attributes present in XML or the style come up in this loop, so missing colours
        // stay 0 (transparent) and a missing border width stays 0.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.ColorRelativeLayout_crlBackgroundColor) {
                ctvBackgroundColor = a.getColor(attr, 0xffffffff);
            } else if (attr == R.styleable.ColorRelativeLayout_crlCornerSize) {
                mCornerSize = a.getDimensionPixelSize(attr, 0);
            }
            if (attr == R.styleable.ColorRelativeLayout_crlBorderColor) {
                cllBorderColor = a.getColor(attr, 0xffffffff);
            }
            if (attr == R.styleable.ColorRelativeLayout_crlBorderWidth) {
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
        // Both rectangles are inset by half the stroke width: border 2 on a 100×50 view gives (1,
        // 1, 99, 49), keeping the centred stroke within the view.
        rec = new RectF(cllBorderWidth * 1.0F / 2, cllBorderWidth * 1.0F / 2, getMeasuredWidth() - cllBorderWidth * 1.0F / 2, getMeasuredHeight() - cllBorderWidth * 1.0F / 2);
        rec2 = new RectF(cllBorderWidth * 1.0F / 2, cllBorderWidth * 1.0F / 2, getMeasuredWidth() - cllBorderWidth * 1.0F / 2, getMeasuredHeight() - cllBorderWidth * 1.0F / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each rectangle is checked on its own, so a draw before onSizeChanged still has both,
        // sized from the measured size at that moment.
        if (rec == null) {
            rec = new RectF(cllBorderWidth * 1.0F / 2, cllBorderWidth * 1.0F / 2, getMeasuredWidth() - cllBorderWidth * 1.0F / 2, getMeasuredHeight() - cllBorderWidth * 1.0F / 2);
        }
        if (rec2 == null) {
            rec2 = new RectF(cllBorderWidth * 1.0F / 2, cllBorderWidth * 1.0F / 2, getMeasuredWidth() - cllBorderWidth * 1.0F / 2, getMeasuredHeight() - cllBorderWidth * 1.0F / 2);
        }
        // The fill comes first and the border second so the stroke lies on top; a zero width draws
        // only the fill.
        if (this.cllBorderWidth != 0) {
            canvas.drawRoundRect(rec, mCornerSize, mCornerSize, paint);
            canvas.drawRoundRect(rec2, mCornerSize, mCornerSize, paint2);
        } else {
            canvas.drawRoundRect(rec, mCornerSize, mCornerSize, paint);
        }

        super.onDraw(canvas);
    }

}

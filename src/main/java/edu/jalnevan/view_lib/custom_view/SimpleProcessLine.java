/*
 * Custom view that draws a progress bar: a full rounded rectangle in the background color, with a
 * second rounded rectangle in the foreground color covering the part of the track the current
 * value has reached. Settings come from XML attributes in the constructor or from the setters, and
 * every setter schedules a redraw. Each time onDraw runs, it clamps the value and works out the
 * filled fraction from min and max.
 */
package edu.jalnevan.view_lib.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import edu.jalnevan.view_lib.R;

public class SimpleProcessLine extends View {
    /**
     * Any value other than LinearLayout.HORIZONTAL selects the vertical layout in onDraw.
     */
    private int orientation = LinearLayout.HORIZONTAL;
    private int bgColor = Color.GRAY;
    private int fgColor = Color.GREEN;
    private float min = 0;
    private float max = 100;
    private float current = 0;
    private int radius = 0;
    private final Paint bgPaint = new Paint();
    private final Paint fgPaint = new Paint();

    public SimpleProcessLine(Context context) {
        super(context);
        initPaint();
    }

    public SimpleProcessLine(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attribute values replace the field defaults only when attrs is present. The paints are set
     * up afterwards so they pick up the parsed colors.
     */
    public SimpleProcessLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SimpleProcessLine, defStyleAttr, 0);
            orientation = ta.getInteger(R.styleable.SimpleProcessLine_orientation, LinearLayout.HORIZONTAL);
            bgColor = ta.getColor(R.styleable.SimpleProcessLine_bg_color, Color.GRAY);
            fgColor = ta.getColor(R.styleable.SimpleProcessLine_fg_color, Color.GREEN);
            min = ta.getFloat(R.styleable.SimpleProcessLine_min, 0F);
            max = ta.getFloat(R.styleable.SimpleProcessLine_max, 100F);
            current = ta.getFloat(R.styleable.SimpleProcessLine_current, 0F);
            radius = ta.getDimensionPixelSize(R.styleable.SimpleProcessLine_radius, 0);
            ta.recycle();
        }

        initPaint();
    }

    /**
     * 设置背景色
     */
    public void setBgColor(@ColorInt int color) {
        this.bgColor = color;
        this.bgPaint.setColor(color);
        postInvalidate();
    }

    /**
     * 设置前景色
     */
    public void setFgColor(@ColorInt int color) {
        this.fgColor = color;
        this.fgPaint.setColor(color);
        postInvalidate();
    }

    /**
     * 设置进度值（min <= current <= max）
     */
    public void setCurrent(float current) {
        // Stored unclamped, so getCurrent returns exactly what was set; the clamp to [min, max] is
        // applied only when drawing.
        this.current = current;
        postInvalidate();
    }

    /**
     * 获取当前的进度值
     */
    public float getCurrent() {
        return this.current;
    }

    private void initPaint() {
        bgPaint.setAntiAlias(true);
        bgPaint.setDither(true);
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);

        fgPaint.setAntiAlias(true);
        fgPaint.setDither(true);
        fgPaint.setColor(fgColor);
        fgPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Clamps current into [min, max] so the bar never overshoots or goes negative; e.g. min 0,
        // max 100, current 130 draws as 100.
        float c = Math.max(min, Math.min(max, current));

        // Fraction of the range reached: min 0, max 200, current 50 gives 0.25, so on a 400 px
        // wide horizontal bar the fill ends at x = 100.
        float percent = (c - min) / (max - min);
        if (orientation == LinearLayout.HORIZONTAL) {
            float dw = w * percent;
            // The background is drawn first so the foreground paints over it.
            canvas.drawRoundRect(0, 0, w, h, radius, radius, bgPaint);
            canvas.drawRoundRect(0, 0, dw, h, radius, radius, fgPaint);
        } else {
            // The vertical fill grows from the top edge downward.
            float dh = h * percent;
            canvas.drawRoundRect(0, 0, w, h, radius, radius, bgPaint);
            canvas.drawRoundRect(0, 0, w, dh, radius, radius, fgPaint);
        }
    }
}

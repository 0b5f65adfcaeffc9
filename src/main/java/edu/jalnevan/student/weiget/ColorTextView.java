package edu.jalnevan.student.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import edu.jalnevan.student.R;

/**
 * TextView on a rounded filled background with, when ctvBorderWidth is non-zero, a stroked border
 * over it; values come from the ctv* attributes or the setters. Without a ctvBackgroundColor the
 * fill is clear, so the view's own background shows.
 */
public class ColorTextView extends AppCompatTextView {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int cornerSize;

    public ColorTextView(Context context) {
        this(context, null);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorTextView, defStyleAttr, 0);
        fill.setColor(a.getColor(R.styleable.ColorTextView_ctvBackgroundColor, 0));
        cornerSize = a.getDimensionPixelSize(R.styleable.ColorTextView_ctvCornerSize, 0);
        border.setColor(a.getColor(R.styleable.ColorTextView_ctvBorderColor, 0xffffffff));
        border.setStrokeWidth(a.getDimensionPixelSize(R.styleable.ColorTextView_ctvBorderWidth, 0));
        border.setStyle(Paint.Style.STROKE);
        a.recycle();
    }

    public void setCtvBackgroundColor(int color) {
        fill.setColor(color);
        invalidate();
    }

    public void setCllBorderColor(int color) {
        border.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rect is inset by half the border width so the centred stroke is not clipped.
        float half = border.getStrokeWidth() / 2;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawRoundRect(rect, cornerSize, cornerSize, fill);
        if (border.getStrokeWidth() != 0) {
            canvas.drawRoundRect(rect, cornerSize, cornerSize, border);
        }
        super.onDraw(canvas);
    }
}

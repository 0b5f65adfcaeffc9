/*
 * Draws an edit text with a filled rounded background behind its text and a rounded border on top
 * of it. While focused it uses a separate border colour and width. Colours, widths and radius come
 * from XML attributes, and the focus colour falls back to the theme's colorPrimary.
 * checkDrawParams turns these values into cached rectangles and paint settings; it runs on every
 * size change and from every setter. onDraw only reads its results, so any part without a
 * rectangle is simply not drawn.
 */
package edu.jalnevan.view_lib.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import edu.jalnevan.view_lib.R;

public class BorderEditText extends AppCompatEditText {
    private int backgroundColor = Color.TRANSPARENT;
    private Paint paintBackground;
    @Nullable
    private RectF rectBackground;

    private int borderColor = Color.TRANSPARENT;
    private Paint paintBorder;
    @Nullable
    private RectF rectBorder;

    /**
     * Order of precedence for the focus colour: this literal, then the theme's colorPrimary, then
     * the borderFocusColor attribute.
     */
    private int borderFocusColor = 0xFF338433;
    private Paint paintBorderFocus;
    @Nullable
    private RectF rectBorderFocus;

    private int borderRadius = 0;
    private int borderWidth = 0;
    private int borderFocusWidth = 1;

    public BorderEditText(@NonNull Context context) {
        this(context, null);
    }

    public BorderEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Passing the platform editTextStyle keeps the default edit text look as the base style,
        // which the attributes then extend.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public BorderEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        TypedValue typedValue = new TypedValue();
        try {
            // With resolveRefs set to true, references are followed, so data holds the final
            // colour value and not a resource id.
            if (context.getTheme().resolveAttribute(android.R.attr.colorPrimary, typedValue, true)) {
                borderFocusColor = typedValue.data;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.BorderEditText,
                    defStyleAttr,
                    0
            );

            backgroundColor = typedArray.getColor(R.styleable.BorderEditText_backgroundColor, backgroundColor);
            borderColor = typedArray.getColor(R.styleable.BorderEditText_borderColor, borderColor);
            borderFocusColor = typedArray.getColor(R.styleable.BorderEditText_borderFocusColor, borderFocusColor);
            borderRadius = typedArray.getDimensionPixelSize(R.styleable.BorderEditText_borderRadius, borderRadius);
            borderWidth = typedArray.getDimensionPixelSize(R.styleable.BorderEditText_borderWidth, borderWidth);
            borderFocusWidth = typedArray.getDimensionPixelSize(R.styleable.BorderEditText_borderFocusWidth, borderFocusWidth);

            typedArray.recycle();
        }

        initPaint();
    }

    private void initPaint() {
        paintBackground = new Paint();
        paintBackground.setAntiAlias(true);
        paintBackground.setStyle(Paint.Style.FILL);

        paintBorder = new Paint();
        paintBorder.setAntiAlias(true);
        paintBorder.setStyle(Paint.Style.STROKE);

        paintBorderFocus = new Paint();
        paintBorderFocus.setAntiAlias(true);
        paintBorderFocus.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        checkDrawParams();
    }

    /**
     * Does nothing until the view has a size, so a setter called earlier only stores its value;
     * the rectangles are built on the first onSizeChanged. Only the RGB bits decide whether a
     * colour is drawn, because alpha is masked off: 0x80FF0000 is drawn, but black with any alpha,
     * such as 0xFF000000, counts as no colour.
     */
    private void checkDrawParams() {
        float fullWidth = getWidth();
        float fullHeight = getHeight();

        if (fullWidth <= 0 || fullHeight <= 0)
            return;

        if ((backgroundColor & 0xFFFFFF) != 0) {
            rectBackground = new RectF(0, 0, fullWidth, fullHeight);
        } else {
            rectBackground = null;
        }

        if (borderWidth > 0 && (borderColor & 0xFFFFFF) != 0) {
            // A stroke is centred on its path, so the rectangle is inset by half the stroke to
            // keep the whole line inside the view. A width of 4 on a 100×40 view gives (2, 2, 98,
            // 38).
            float offset = 0.5f * borderWidth;
            rectBorder = new RectF(offset, offset, fullWidth - offset, fullHeight - offset);
        } else {
            rectBorder = null;
        }

        if (borderFocusWidth > 0 && (borderFocusColor & 0xFFFFFF) != 0) {
            float offset = 0.5f * borderFocusWidth;
            rectBorderFocus = new RectF(offset, offset, fullWidth - offset, fullHeight - offset);
        } else {
            rectBorderFocus = null;
        }

        paintBackground.setColor(backgroundColor);
        paintBorder.setColor(borderColor);
        paintBorder.setStrokeWidth(borderWidth);
        paintBorderFocus.setColor(borderFocusColor);
        paintBorderFocus.setStrokeWidth(borderFocusWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rectBackground != null) {
            canvas.save();
            // Translating by the scroll offset pins the background to the view while the text
            // content scrolls beneath it.
            canvas.translate(getScrollX(), getScrollY());
            canvas.drawRoundRect(rectBackground, borderRadius, borderRadius, paintBackground);
            canvas.restore();
        }

        // The background is drawn before the text and the border after it, so the border overlays
        // any text that reaches the edge.
        super.onDraw(canvas);

        canvas.save();
        canvas.translate(getScrollX(), getScrollY());

        // When the view is focused but the focus border has no rectangle, the normal border is
        // drawn instead.
        if (isFocused() && rectBorderFocus != null) {
            canvas.drawRoundRect(rectBorderFocus, borderRadius, borderRadius, paintBorderFocus);
        } else if (rectBorder != null) {
            canvas.drawRoundRect(rectBorder, borderRadius, borderRadius, paintBorder);
        }
        canvas.restore();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Does not call super, so the view's own background drawable is left as it is; the colour only
     * feeds the rounded fill drawn in onDraw.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        checkDrawParams();
        postInvalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        checkDrawParams();
        postInvalidate();
    }

    public int getBorderRadius() {
        return borderRadius;
    }

    /**
     * The radius needs no new rectangles, but it goes through checkDrawParams like the other
     * setters.
     */
    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
        checkDrawParams();
        postInvalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        checkDrawParams();
        postInvalidate();
    }

    public int getBorderFocusColor() {
        return borderFocusColor;
    }

    public void setBorderFocusColor(int borderFocusColor) {
        this.borderFocusColor = borderFocusColor;
        checkDrawParams();
        postInvalidate();
    }

    public int getBorderFocusWidth() {
        return borderFocusWidth;
    }

    public void setBorderFocusWidth(int borderFocusWidth) {
        this.borderFocusWidth = borderFocusWidth;
        checkDrawParams();
        postInvalidate();
    }
}

/*
 * Replaces a run of text with a box: a rounded fill and an optional border, with the text drawn
 * inside at a chosen gravity. Spanned text calls getSize to reserve width and line height, then
 * draw to paint. Both apply the span's text size and style to the shared paint first, so measuring
 * and drawing agree. Width, height, paddings, style and size use -1 for unset; sizes then come
 * from the measured text and the paint's own settings. The dip and sp setters convert through the
 * context's display metrics.
 */
package edu.jalnevan.view_lib.custom_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;
import android.view.Gravity;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 带边框的文本局部填充
 */
public class BorderTextSpan extends ReplacementSpan {
    public static final int TEXT_STYLE_NORMAL = Typeface.NORMAL;
    public static final int TEXT_STYLE_BOLD = Typeface.BOLD;
    public static final int TEXT_STYLE_ITALIC = Typeface.ITALIC;
    public static final int TEXT_STYLE_BOLD_ITALIC = Typeface.BOLD_ITALIC;

    public @interface TextStyle {
    }

    public static final int GRAVITY_CENTER = Gravity.CENTER;
    public static final int GRAVITY_TOP = Gravity.TOP;
    public static final int GRAVITY_BOTTOM = Gravity.BOTTOM;
    public static final int GRAVITY_CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;
    public static final int GRAVITY_CENTER_VERTICAL = Gravity.CENTER_VERTICAL;

    @SuppressLint("RtlHardcoded")
    public static final int GRAVITY_LEFT = Gravity.LEFT;
    @SuppressLint("RtlHardcoded")
    public static final int GRAVITY_RIGHT = Gravity.RIGHT;

    public @interface GravityFlags {
    }

    private final Context mContext;
    /**
     * -1 means unset. getSize then measures the text plus the side paddings, and draw fits the box
     * height to the font metrics plus the top and bottom paddings.
     */
    private float width = -1;
    private float height = -1;
    private final int minFontSize;
    private int foregroundColor = Color.WHITE;
    private float padding = -1;
    private float paddingLeft = -1;
    private float paddingRight = -1;
    private float paddingTop = -1;
    private float paddingBottom = -1;
    private float borderWidth = 0;
    private float borderRadius = 0;
    @ColorInt
    private int backgroundColor = Color.WHITE;
    @ColorInt
    private int borderColor = Color.WHITE;
    private int textStyle = -1; // typeface
    private int textSize = -1;
    private int gravity = Gravity.BOTTOM | Gravity.LEFT;

    public BorderTextSpan(Context context) {
        mContext = context;
        // minFontSize is the lower bound for setTextSize; at a scaledDensity of 2, 9sp gives 18px.
        minFontSize = sp2px(9);
    }

    public BorderTextSpan(Context context, float width, float height) {
        mContext = context;
        minFontSize = sp2px(9);
        this.width = width;
        this.height = height;
    }

    public float getPadding() {
        return padding < 0 ? 0 : padding;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public void setPaddingDip(float padding) {
        setPadding(dp2px(padding));
    }

    /**
     * Side paddings read through to the shared padding at call time, so a later setPadding still
     * changes any side left unset.
     */
    public float getPaddingLeft() {
        return paddingLeft < 0 ? getPadding() : paddingLeft;
    }

    public void setPaddingLeft(float paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingLeftDip(float paddingLeft) {
        setPaddingLeft(dp2px(paddingLeft));
    }

    public float getPaddingRight() {
        return paddingRight < 0 ? getPadding() : paddingRight;
    }

    public void setPaddingRight(float paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setPaddingRightDip(float paddingRight) {
        setPaddingRight(dp2px(paddingRight));
    }

    public float getPaddingTop() {
        return paddingTop < 0 ? getPadding() : paddingTop;
    }

    /**
     * Top and bottom fall back to padding when set, using the padding at that moment. If never
     * set, the getters fall back to padding when read.
     */
    public void setPaddingTop(float paddingTop) {
        this.paddingTop = paddingTop < 0 ? getPadding() : paddingTop;
    }

    public void setPaddingTopDip(float paddingTop) {
        setPaddingTop(dp2px(paddingTop));
    }

    public float getPaddingBottom() {
        return paddingBottom < 0 ? getPadding() : paddingBottom;
    }

    public void setPaddingBottom(float paddingBottom) {
        this.paddingBottom = paddingBottom < 0 ? getPadding() : paddingBottom;
    }

    public void setPaddingBottomDip(float paddingBottom) {
        setPaddingBottom(dp2px(paddingBottom));
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth < 0 ? 0 : borderWidth;
    }

    public float getBorderRadius() {
        return borderRadius;
    }

    public void setBorderRadius(float borderRadius) {
        this.borderRadius = Math.max(borderRadius, 0);
    }

    public void setBorderRadiusDip(float borderRadius) {
        setBorderRadius(dp2px(borderRadius));
    }

    public @ColorInt
    int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public @ColorInt
    int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(@ColorInt int borderColor) {
        this.borderColor = borderColor;
    }

    public @ColorInt
    int getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(@ColorInt int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(@TextStyle int textStyle) {
        // Clamps to the Typeface range NORMAL (0) to BOLD_ITALIC (3), so 7 becomes 3 and -2
        // becomes 0. Once set, the style cannot go back to unset.
        this.textStyle = Math.min(TEXT_STYLE_BOLD_ITALIC, Math.max(textStyle, TEXT_STYLE_NORMAL));
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        // Applies the lower bound: with minFontSize at 18, setTextSize(10) stores 18.
        this.textSize = Math.max(textSize, minFontSize);
    }

    public void setTextSizeSp(int textSize) {
        setTextSize(sp2px(textSize));
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setWidthDip(float width) {
        setWidth(dp2px(width));
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setHeightDip(float height) {
        setHeight(dp2px(height));
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(@GravityFlags int gravity) {
        this.gravity = gravity;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // Mutates the shared paint. draw applies the same size and style, so measured and drawn
        // widths agree.
        if (textSize > 0) {
            paint.setTextSize(getTextSize());
        }
        if (textStyle >= 0) {
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, textStyle));
        }

        // Descent and bottom are set to 0, so the span asks for room above the baseline only and
        // none below it.
        if (fm != null) {
            fm.ascent = paint.getFontMetricsInt().ascent;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }

        // A fixed width is truncated to int; otherwise the width is the measured text plus the
        // left and right padding.
        if (width > 0) {
            return (int) width;
        } else {
            return (int) (paint.measureText(text, start, end) + getPaddingLeft() + getPaddingRight());
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // Metrics are read after the span's text size and style are applied, so the box height
        // follows the drawn text.
        float _y = y;

        if (textSize > 0) {
            paint.setTextSize(getTextSize());
        }

        if (textStyle >= 0) {
            Typeface typeface;
            switch (textStyle) {
                case Typeface.BOLD:
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    break;
                case Typeface.ITALIC:
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
                    break;
                case Typeface.BOLD_ITALIC:
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                    break;
                default:
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                    break;
            }
            paint.setTypeface(typeface);
        }

        float ascent = paint.ascent();
        float descent = paint.descent();
        int actualWidth = (int) paint.measureText(text, start, end);
        RectF rectF = new RectF();
        rectF.left = x;
        // A set width gives the whole box width measured from x, with no padding added to it.
        if (width >= 0) {
            rectF.right = width + x;
        } else {
            rectF.right = actualWidth + x + getPaddingRight() + getPaddingLeft();
        }
        // With a set height, the box ends at the descent below the baseline and reaches height
        // above that. Otherwise, with baseline y 100, ascent -30, descent 8 and 4 of top and
        // bottom padding, the box spans 66 to 112.
        if (height >= 0) {
            rectF.top = y - height + descent;
            rectF.bottom = y + descent;
        } else {
            rectF.top = y + ascent - getPaddingTop();
            rectF.bottom = y + descent + getPaddingBottom();
        }
        // A colour of 0, fully transparent, skips that layer. The fill is drawn with the style the
        // paint came in with.
        if (backgroundColor != 0) {
            paint.setColor(backgroundColor);
            canvas.drawRoundRect(rectF, borderRadius, borderRadius, paint);
        }
        if (borderColor != 0 && borderWidth > 0) {
            paint.setColor(borderColor);
            // The paint is switched to stroke for the border and back to FILL right after, because
            // the same paint then draws the text.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            canvas.drawRoundRect(rectF, borderRadius, borderRadius, paint);
            // the text itself is drawn filled
            paint.setStyle(Paint.Style.FILL);
        }
        if (foregroundColor != 0) {
            paint.setColor(foregroundColor);
        }

        // Gravity.RIGHT contains the bits of LEFT and CENTER_HORIZONTAL, so the full constant is
        // compared. Right gravity ends the text paddingRight inside the box. When no horizontal
        // gravity matches, including LEFT, the text starts at the span's own x.
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            x = rectF.right - actualWidth - getPaddingRight();
        } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
            x = rectF.centerX() - (actualWidth / 2.0f);
        }
        // Top gravity puts the ascent line paddingTop below the box top. Centre vertical puts the
        // text's midpoint at the box centre: a box from 66 to 112 (centre 89), with ascent -30 and
        // descent 8, gives a baseline of 89 + 11 = 100. The default BOTTOM keeps the line's
        // baseline y.
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            _y = rectF.top + getPaddingTop() - ascent;
        } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            _y = rectF.centerY() - (ascent + descent) / 2;
        }

        canvas.drawText(text, start, end, x, _y, paint);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10dp at density 2.75 is 27.5,
     * which becomes 28.
     */
    private int dp2px(float dp) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private int sp2px(float sp) {
        final float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * fontScale + 0.5f);
    }
}

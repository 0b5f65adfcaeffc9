/*
 * Holds the text style, made up of a size in pixels, a color and a font choice, and lazily builds
 * a Paint from it. Each setter clears the cached Paint so the next getPaint call reflects the
 * change. After deserialization the transient Paint is null and is rebuilt the same way.
 */
package com.smart.edu.whiteboard.modules.text;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.smart.edu.whiteboard.util.ScreenUtil;

import java.io.Serializable;

public class TextStatus implements Serializable {
    private int textSize = 24;
    private int textColor = Color.RED;
    private TypeFace typeface = TypeFace.DEFAULT;
    // Paint is not serializable; rebuilt lazily in getPaint()
    private transient Paint holdPaint = null;

    /**
     * Converts the default 24 sp to pixels. setTextSize also takes sp, so getTextSize returns
     * pixels.
     */
    public TextStatus() {
        textSize = ScreenUtil.sp2px(textSize);
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = ScreenUtil.sp2px(textSize);
        holdPaint = null;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        holdPaint = null;
    }

    public TypeFace getTypeFace() {
        return typeface;
    }

    public void setTypeFace(TypeFace typeface) {
        this.typeface = typeface;
        holdPaint = null;
    }


    /**
     * Maps the enum to a platform Typeface. DEFAULT has no case of its own and falls to the
     * default branch.
     */
    private Typeface getTypeface() {
        switch (typeface) {
            case SERIF:
                return Typeface.SERIF;
            case SANS_SERIF:
                return Typeface.SANS_SERIF;
            case MONOSPACE:
                return Typeface.MONOSPACE;
            case DEFAULT_BOLD:
                return Typeface.DEFAULT_BOLD;
            default:
                return Typeface.DEFAULT;
        }
    }

    public Paint getPaint() {
        if (holdPaint != null) {
            return holdPaint;
        }
        Paint tmpPaint = new Paint();
        tmpPaint.setAntiAlias(true);
        tmpPaint.setDither(true);
        // FILL style draws solid glyphs. The returned Paint is shared, so changes callers make to
        // it persist until a setter clears the cache.
        tmpPaint.setStyle(Paint.Style.FILL);
        tmpPaint.setTypeface(getTypeface());
        tmpPaint.setTextSize(textSize);
        tmpPaint.setColor(textColor);
        holdPaint = tmpPaint;
        return tmpPaint;
    }

    public enum TypeFace {
        DEFAULT,
        DEFAULT_BOLD,
        MONOSPACE,
        SANS_SERIF,
        SERIF
    }
}

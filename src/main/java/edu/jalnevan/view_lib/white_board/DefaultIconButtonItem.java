/*
 * Mutable description of one icon button in its normal and active states: key, label texts,
 * colours, backgrounds, icons, active and enabled flags, and an optional touch listener. The
 * adapter reads it each time it binds. Every active value is optional, and the Auto getters fall
 * back to the matching normal value when the active one is unset.
 */
package edu.jalnevan.view_lib.white_board;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

public class DefaultIconButtonItem {
    private int key;
    /**
     * Boxed so that null can mean unset. getActiveColorAuto then returns normalColor instead; for
     * example, normalColor 0xFF333333 with no active colour gives 0xFF333333.
     */
    @ColorInt
    @Nullable
    private Integer activeColor;
    /**
     * Primitive, so it is 0 if never set.
     */
    @ColorInt
    private int normalColor;
    @Nullable
    private Drawable normalBackground;
    @Nullable
    private Drawable activeBackground;
    @Nullable
    private Drawable normalIcon;
    @Nullable
    private Drawable activeIcon;
    private String text;
    @Nullable
    private String activeText;
    private boolean isActive;
    /**
     * Starts true; the adapter hides a disabled item completely instead of drawing it in a
     * disabled style.
     */
    private boolean isEnable = true;
    @Nullable
    private View.OnTouchListener onTouchListener;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Nullable
    public String getActiveText() {
        // Falls back to the normal text, so an active item shows its plain label unless a separate
        // one is given; the result is null only if both are unset.
        if (activeText == null) return text;
        return activeText;
    }

    public void setActiveText(@Nullable String activeText) {
        this.activeText = activeText;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    @Nullable
    public Integer getActiveColor() {
        return activeColor;
    }

    /**
     * Use this one for display; getActiveColor returns the raw value, so callers can tell whether
     * an active colour was set.
     */
    public int getActiveColorAuto() {
        if (activeColor == null) {
            return normalColor;
        }
        return activeColor;
    }

    public void setActiveColor(@Nullable Integer activeColor) {
        this.activeColor = activeColor;
    }

    @Nullable
    public Drawable getNormalBackground() {
        return normalBackground;
    }

    public void setNormalBackground(@Nullable Drawable normalBackground) {
        this.normalBackground = normalBackground;
    }

    @Nullable
    public Drawable getActiveBackground() {
        return activeBackground;
    }

    /**
     * Returns normalBackground when no active background is set, and that value may itself be
     * null.
     */
    @Nullable
    public Drawable getActiveBackgroundAuto() {
        if (activeBackground == null) {
            return normalBackground;
        }
        return activeBackground;
    }

    public void setActiveBackground(@Nullable Drawable activeBackground) {
        this.activeBackground = activeBackground;
    }

    @Nullable
    public Drawable getNormalIcon() {
        return normalIcon;
    }

    public void setNormalIcon(@Nullable Drawable normalIcon) {
        this.normalIcon = normalIcon;
    }

    @Nullable
    public Drawable getActiveIcon() {
        return activeIcon;
    }

    /**
     * Same fallback as for the background: an unset active icon yields the normal icon.
     */
    @Nullable
    public Drawable getActiveIconAuto() {
        if (activeIcon == null) {
            return normalIcon;
        }
        return activeIcon;
    }

    public void setActiveIcon(@Nullable Drawable activeIcon) {
        this.activeIcon = activeIcon;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    @Nullable
    public View.OnTouchListener getOnTouchListener() {
        return onTouchListener;
    }

    public void setOnTouchListener(@Nullable View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }
}

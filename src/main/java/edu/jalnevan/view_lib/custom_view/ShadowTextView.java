/*
 * A TextView whose background is painted by a ShadowParams as a rounded box with shadow and
 * border, while the text is drawn over it. A drawable set during the superclass constructor is
 * parked in the background field until the helper exists, then handed over; later backgrounds go
 * straight to the helper. Measuring goes through the helper as well.
 */
package edu.jalnevan.view_lib.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * A TextView whose background is drawn by ShadowParams: rounded, with shadow and border.
 */
public class ShadowTextView extends TextView {
    private ShadowParams shadowParams;
    /** Set by the View constructor before shadowParams exists; handed over afterwards. */
    private Drawable background;

    public ShadowTextView(Context context) {
        this(context, null);
    }

    public ShadowTextView(Context context, @Nullable AttributeSet attrs) {
        // Uses the theme's textViewStyle as the default style. That attribute also reaches
        // ShadowParams, so shadow values can come from that style too.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ShadowTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Grows the text padding by the shadow's reach, so the text stays inside the box.
        shadowParams = new ShadowParams(this, attrs, defStyleAttr);
        // A drawable stored during super() survives because the background field has no
        // initializer; null means none was set.
        shadowParams.setBackgroundDrawable(background);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        shadowParams.measure(widthMeasureSpec, heightMeasureSpec, super::onMeasure);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // This is null only during the superclass constructor.
        if (shadowParams == null) {
            this.background = background;
            return;
        }
        shadowParams.setBackgroundDrawable(background);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn by super::onDraw after the box.
        shadowParams.draw(canvas, super::onDraw);
    }
}

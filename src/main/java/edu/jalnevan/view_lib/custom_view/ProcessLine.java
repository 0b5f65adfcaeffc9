/*
 * A progress bar view that clips drawing to a rounded rectangle, paints a background drawable
 * across it, then paints a foreground drawable sized to the fraction of current within min..max.
 * Every setter and onSizeChanged call setDrawableBounds with the last known size; that call
 * rebuilds the clip paths and drawable bounds, and onDraw only paints with them. Until the view
 * has a positive size, the drawable bounds and currentLength stay unset. Orientation picks the
 * axis, and direction picks which end the fill grows from.
 */
package edu.jalnevan.view_lib.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import edu.jalnevan.view_lib.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 高度可定制的进度条控件
 */
public class ProcessLine extends View {

    @IntDef({HORIZONTAL, VERTICAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {}

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int orientation = HORIZONTAL;

    /**
     * No initializer, so a drawable stored by View's constructor through setBackgroundDrawable is
     * not cleared when this class's field initializers run afterwards.
     */
    @Nullable private Drawable background;
    @Nullable private Drawable foreground;

    private float min = 0;
    private float max = 100f;
    private float current = 0;
    private int currentLength = 0;
    private int radius = 0;
    private boolean innerRadius = false;

    /**
     * Last size seen by onSizeChanged, so setters can recompute bounds without waiting for a
     * layout pass.
     */
    private int currentWidth = 0, currentHeight = 0;

    private Path clipPath = new Path();
    private Path innerClipPath = new Path();

    @IntDef({START, END})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Direction {}

    public static final int START = 0;
    public static final int END = 1;

    private int direction = START;

    public ProcessLine(Context context) {
        this(context, null);
    }

    public ProcessLine(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProcessLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        if (attrs != null) {

            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProcessLine,
                    defStyleAttr, 0);

            orientation = ta.getInteger(R.styleable.ProcessLine_orientation,HORIZONTAL);

            foreground = ta.getDrawable(R.styleable.ProcessLine_foreground);

            min = ta.getFloat(R.styleable.ProcessLine_min,0);
            max = ta.getFloat(R.styleable.ProcessLine_max,100f);
            current = ta.getFloat(R.styleable.ProcessLine_current,0);
            // Corner radius in pixels, used for the outer clip and, with innerRadius, for the
            // filled part.
            radius = ta.getDimensionPixelSize(R.styleable.ProcessLine_radius,0);
            innerRadius = ta.getBoolean(R.styleable.ProcessLine_inner_radius,false);

            direction = ta.getInteger(R.styleable.ProcessLine_direction,START);

            ta.recycle();

        }
    }

    public void setOrientation(@Orientation int orientation) {
        this.orientation = orientation;
        setDrawableBounds(currentWidth, currentHeight);
        postInvalidate();
    }

    public void setDirection(@Direction int direction) {
        this.direction = direction;
        setDrawableBounds(currentWidth, currentHeight);
        postInvalidate();
    }

    public @Orientation
    int getOrientation() {
        return orientation;
    }

    public @Direction
    int getDirection() {
        return direction;
    }

    @Override
    public void setBackgroundDrawable(@Nullable Drawable background) {
        // Kept in this class instead of being passed to View, so onDraw paints the background
        // inside the rounded clip and getBackground returns it.
        this.background = background;
        setDrawableBounds(currentWidth,currentHeight);
        postInvalidate();
    }

    @Nullable
    @Override
    public Drawable getBackground() {
        return background;
    }

    public void setMin(float min) {
        this.min = min;
        setDrawableBounds(currentWidth, currentHeight);
        postInvalidate();
    }

    public void setMax(float max) {
        this.max = max;
        setDrawableBounds(currentWidth, currentHeight);
        postInvalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        setDrawableBounds(currentWidth, currentHeight);
        postInvalidate();
    }

    public void setInnerRadius(boolean innerRadius) {
        this.innerRadius = innerRadius;
        setDrawableBounds(currentWidth, currentHeight);
        postInvalidate();
    }

    public void setForegroundColor(@ColorInt int color) {
        setForeground(new ColorDrawable(color));
    }

    public void setForeground(@DrawableRes int drawable) {
        setForeground(AppCompatResources.getDrawable(getContext(), drawable));
    }

    @Override
    public void setForeground(@Nullable Drawable drawable) {
        this.foreground = drawable;
        setDrawableBounds(currentWidth,currentHeight);
        postInvalidate();
    }

    public void setCurrent(final float currentVal) {
        this.current = currentVal;
        setDrawableBounds(currentWidth,currentHeight);
        postInvalidate();
    }

    public float getCurrent() {
        return current;
    }

    public int getCurrentLength() {
        return currentLength;
    }

    //无padding
    public int getTotalLength() {
        if (orientation == VERTICAL) {
            return getHeight();
        } else return getWidth();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.currentWidth = w;
        this.currentHeight = h;
        setDrawableBounds(w, h);
    }

    private void setDrawableBounds(int w, int h) {

        // Skipped while the view has no size, such as when setters run before the first layout.
        if (w > 0 && h > 0) {
            clipPath = new Path();
            clipPath.addRoundRect(0,0,w,h,radius,radius, Path.Direction.CW);

            if (background != null) {
                background.setBounds(0, 0, w, h);
            }

            Drawable tmpDrawable = this.foreground;

            if (tmpDrawable != null) {

                // Fill fraction clamped to 0..1: current 30 in 0..100 gives 0.3, and 150 gives 1.
                float percent = (current - min) / (max - min);

                if (percent < 0) percent = 0;
                else if (percent > 1) percent = 1f;

                int left = 0, right, top = 0, bottom;

                int x = w, y = h;

                // Horizontal START fills from the left and END from the right; vertical START
                // fills from the bottom and END from the top. Example: w 200 at 0.3 gives x 60,
                // and END places the fill at 140..200; h 100 at 0.3 with START gives top 70,
                // bottom 100.
                if (orientation == HORIZONTAL) {
                    x = (int) (w * percent);
                    currentLength = x;
                    if (direction == END) {
                        left = w - x;
                    }
                } else {
                    y = (int) (h * percent);
                    currentLength = y;

                    if (direction == START) {
                        top = h - y;
                    }
                }

                right = left + x;
                bottom = top + y;

                tmpDrawable.setBounds(left, top, right, bottom);

                // With innerRadius the filled part gets its own rounded corners; otherwise the
                // inner path is dropped and only the outer clip shapes it.
                if (innerRadius) {
                    innerClipPath = new Path();
                    innerClipPath.addRoundRect(left,top,right,bottom,radius,radius,
                            Path.Direction.CW);
                } else innerClipPath = null;

            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {

        int w = getWidth();
        int h = getHeight();

        // Everything drawn below is clipped to the outer rounded rectangle built in
        // setDrawableBounds.
        canvas.clipPath(clipPath);

        if (background != null) {
            background.draw(canvas);
        }

        if (foreground != null) {

            // The foreground goes into its own layer so the inner clip applies only to it, and
            // restore returns to the outer clip.
            canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);

            if (innerClipPath != null) {
                canvas.clipPath(innerClipPath);
            }

            foreground.draw(canvas);
            canvas.restore();
        }

    }

}

package edu.jalnevan.view_lib.custom_view;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import edu.jalnevan.view_lib.R;
import edu.jalnevan.view_lib.util.Action;
import edu.jalnevan.view_lib.util.Action2;

/**
 * Shared drawing of the Shadow* views: a rounded box (the view's background) that casts a shadow
 * and may have a border. The shadow needs room around the box, so the host's padding is grown by
 * the shadow's reach on each side and the content stays inside the box.
 */
public class ShadowParams {
    private final View host;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final Path clip = new Path();
    @Nullable
    private Drawable background;
    private int shadowColor = 0x33000000;
    private float shadowRadius, shadowDx, shadowDy, boxRadius;
    public int boxBorderThickness;
    public int boxBorderColor = Color.TRANSPARENT;

    public ShadowParams(View host) {
        this.host = host;
        host.setWillNotDraw(false);
    }

    public ShadowParams(View host, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(host);
        TypedArray ta = host.getContext().obtainStyledAttributes(attrs, R.styleable.ShadowParams, defStyleAttr, 0);
        shadowColor = ta.getColor(R.styleable.ShadowParams_shadow_color, shadowColor);
        shadowRadius = ta.getDimension(R.styleable.ShadowParams_shadow_radius, 0);
        shadowDx = ta.getDimension(R.styleable.ShadowParams_shadow_dx, 0);
        shadowDy = ta.getDimension(R.styleable.ShadowParams_shadow_dy, 0);
        boxRadius = ta.getDimension(R.styleable.ShadowParams_box_radius, 0);
        boxBorderThickness = ta.getDimensionPixelSize(R.styleable.ShadowParams_box_border_thickness, 0);
        boxBorderColor = ta.getColor(R.styleable.ShadowParams_box_border_color, boxBorderColor);
        ta.recycle();
        if (shadowRadius > 0) {
            // Shadow layers are drawn by the software pipeline only.
            host.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            host.setPadding(host.getPaddingLeft() + reach(-shadowDx), host.getPaddingTop() + reach(-shadowDy),
                    host.getPaddingRight() + reach(shadowDx), host.getPaddingBottom() + reach(shadowDy));
        }
    }

    private int reach(float offset) {
        return (int) Math.ceil(Math.max(0, shadowRadius + offset));
    }

    public void setBackgroundDrawable(@Nullable Drawable background) {
        this.background = background;
        host.invalidate();
    }

    /**
     * The shadow room is already in the padding, so the host measures as usual.
     */
    public void measure(int widthMeasureSpec, int heightMeasureSpec, Action2<Integer, Integer> superMeasure) {
        superMeasure.onAction(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Draws shadow, background and border in the box, then the host's own content.
     */
    public void draw(Canvas canvas, Action<Canvas> superDraw) {
        box.set(reach(-shadowDx), reach(-shadowDy), host.getWidth() - reach(shadowDx),
                host.getHeight() - reach(shadowDy));
        paint.setStyle(Paint.Style.FILL);
        if (shadowRadius > 0) {
            paint.setColor(background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.WHITE);
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            canvas.drawRoundRect(box, boxRadius, boxRadius, paint);
            paint.clearShadowLayer();
        }
        if (background instanceof ColorDrawable) {
            paint.setColor(((ColorDrawable) background).getColor());
            canvas.drawRoundRect(box, boxRadius, boxRadius, paint);
        } else if (background != null) {
            int save = canvas.save();
            clip.reset();
            clip.addRoundRect(box, boxRadius, boxRadius, Path.Direction.CW);
            canvas.clipPath(clip);
            background.setBounds((int) box.left, (int) box.top, (int) box.right, (int) box.bottom);
            background.draw(canvas);
            canvas.restoreToCount(save);
        }
        if (boxBorderThickness > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(boxBorderThickness);
            paint.setColor(boxBorderColor);
            float half = boxBorderThickness / 2f;
            box.inset(half, half);
            canvas.drawRoundRect(box, boxRadius, boxRadius, paint);
        }
        superDraw.onAction(canvas);
    }
}

/*
 * Masks a text view's background with the alpha of a drawable. The drawable is drawn once into a
 * bitmap the size of the view. Each draw lays that bitmap over the background already drawn, and
 * then the text is drawn on top. resetClip owns the bitmap and runs again on a size change, when a
 * new drawable is set, and from onDraw when the drawable arrived before the view had a size. The
 * clip mode picks whether the background survives inside or outside the drawable's opaque pixels.
 */
package edu.jalnevan.view_lib.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

import edu.jalnevan.view_lib.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 可以对background设置的图片进行剪裁的文本框
 */
public class BgClipTextView extends AppCompatTextView {
    /**
     * CLIP_OUTER is the attribute's default, and also the field's value of 0 when the view is
     * built without attributes.
     */
    public static final int CLIP_OUTER = 0;
    public static final int CLIP_INNER = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ClipMode {
    }

    @Nullable
    private Drawable clipDrawable = null;
    @Nullable
    private Bitmap clipBitmap = null;
    private Paint clipPaint;

    /**
     * DST_OUT keeps the background only where the mask bitmap is transparent, and DST_IN keeps it
     * only where the mask is opaque. Text is drawn afterwards and is not masked.
     */
    private final PorterDuffXfermode innerMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private final PorterDuffXfermode outerMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    private int clipMode;

    public BgClipTextView(@NonNull Context context) {
        this(context, null);
    }

    public BgClipTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BgClipTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setWillNotDraw(false);
        // A software layer gives the view a real bitmap to draw into, so the PorterDuff modes in
        // onDraw act on the background pixels already drawn there.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.BgClipTextView,
                    defStyleAttr,
                    0
            );
            clipDrawable = typedArray.getDrawable(R.styleable.BgClipTextView_clip);
            clipMode = typedArray.getInt(R.styleable.BgClipTextView_clip_mode, CLIP_OUTER);
            typedArray.recycle();
        }

        init();
    }

    /**
     * A value other than the two constants leaves the paint's transfer mode as it was: the one
     * from the last draw, or none before any.
     */
    public void setClipMode(int clipMode) {
        this.clipMode = clipMode;
        postInvalidate();
    }

    public void setClipDrawable(@DrawableRes int id) {
        clipDrawable = AppCompatResources.getDrawable(getContext(), id);
        // Before layout the size is 0, so building the bitmap is left to onDraw.
        if (getWidth() > 0 && getHeight() > 0) {
            resetClip(getWidth(), getHeight());
            postInvalidate();
        }
    }

    public void setClipDrawable(@Nullable Drawable clipDrawable) {
        this.clipDrawable = clipDrawable;
        if (getWidth() > 0 && getHeight() > 0) {
            resetClip(getWidth(), getHeight());
            postInvalidate();
        }
    }

    private void init() {
        clipPaint = new Paint();
        clipPaint.setAntiAlias(true);
        clipPaint.setDither(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            resetClip(w, h);
        }
    }

    /**
     * Recycles any earlier bitmap before replacing it, and with no drawable only drops it. A
     * 200×50 view allocates an ARGB_8888 bitmap of 200*50*4 = 40,000 bytes.
     */
    private void resetClip(int w, int h) {
        if (clipDrawable == null) {
            if (clipBitmap != null) {
                clipBitmap.recycle();
                clipBitmap = null;
            }
            return;
        }

        if (clipBitmap != null) {
            clipBitmap.recycle();
        }

        clipBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clipBitmap);
        clipDrawable.setBounds(0, 0, w, h);
        clipDrawable.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Covers a drawable set while the view had no size, when neither the setter nor
        // onSizeChanged could build the bitmap.
        if (clipDrawable != null && clipBitmap == null) {
            resetClip(getWidth(), getHeight());
        }

        if (clipBitmap != null) {
            switch (clipMode) {
                case CLIP_INNER:
                    clipPaint.setXfermode(innerMode);
                    break;
                case CLIP_OUTER:
                    clipPaint.setXfermode(outerMode);
                    break;
            }
            canvas.drawBitmap(clipBitmap, 0.0f, 0.0f, clipPaint);
        }

        // Text is drawn after the mask, so it stays fully visible whatever the mask covers.
        super.onDraw(canvas);
    }
}

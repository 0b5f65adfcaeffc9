/*
 * A RecyclerView whose measuring, drawing and background handling are routed through a
 * ShadowParams object, which receives the superclass onMeasure and onDraw as method references.
 * The three-argument constructor builds ShadowParams from the XML attributes after super returns,
 * and the one-argument constructor builds it without attributes.
 */
package edu.jalnevan.view_lib.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import edu.jalnevan.view_lib.R;

public class ShadowRecyclerView extends RecyclerView {

    /**
     * Holds a background supplied before shadowParams exists, such as one applied by View's
     * constructor, until init passes it on.
     */
    private Drawable background;

    private ShadowParams shadowParams;

    public ShadowRecyclerView(@NonNull Context context) {
        super(context);
        shadowParams = new ShadowParams(this);
    }

    public ShadowRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.recyclerViewStyle);
    }

    public ShadowRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs,defStyleAttr);
    }

    private void init(@Nullable AttributeSet attrs, int defStyleAttr) {

        shadowParams = new ShadowParams(this,attrs,defStyleAttr);

        if (background != null) {
            shadowParams.setBackgroundDrawable(background);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measurement is handed over as a method reference instead of being called
        // here.
        shadowParams.measure(widthMeasureSpec,heightMeasureSpec,super::onMeasure);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {

        // shadowParams is still null while the superclass constructor runs, so the drawable is
        // stashed for init to pass on.
        if (shadowParams == null) {
            this.background = background;
            return;
        }

        shadowParams.setBackgroundDrawable(background);

    }

    @Override
    public void onDraw(Canvas canvas) {
        shadowParams.draw(canvas, super::onDraw);
    }
}

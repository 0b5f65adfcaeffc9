/*
 * Holds a content view, either inflated from a layout or given directly, and swaps it into a
 * container with a shrink-and-fade transition. The container is animated, not the content: it
 * fades and scales to zero, its children are replaced by the content view, and it then grows back.
 * Each of the two phases lasts animeDuration milliseconds.
 */
package edu.jalnevan.view_lib.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

/**

 * 与BasePopWindow类似

 */
public class BaseViewPart {
    protected Context mContext;
    protected View contentView;
    /**
     * The length of each phase, half of the value passed to setAnimeDuration; the default is 150
     * ms per phase.
     */
    private int animeDuration = 150;

    public BaseViewPart(Context context, @LayoutRes int layout) {
        this.mContext = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        FrameLayout decorView = new FrameLayout(context);
        // This screen-sized parent only supplies LayoutParams to the inflated root and is never
        // attached.
        decorView.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels));
        contentView = LayoutInflater.from(context).inflate(layout, decorView, false);
    }

    public BaseViewPart(View contentView) {
        this.mContext = contentView.getContext();
        this.contentView = contentView;
    }

    public void setAnimeDuration(int animeDuration) {
        // The time is split across the fade-out and fade-in phases: 300 gives 150 ms each, and
        // negative values become 0.
        this.animeDuration = Math.max(0, animeDuration / 2);
    }

    protected View findViewById(@IdRes int id) {
        return contentView.findViewById(id);
    }

    public void transitionToContainer(ViewGroup container) {
        // An empty container receives the view at once, without animation; contentView must have
        // no other parent, since addView rejects such a view.
        if (container.getChildCount() == 0) {
            container.addView(contentView);
        } else {
            View currentContainerChild = container.getChildAt(0);
            // Only the first child is compared; if it is already contentView, nothing changes.
            if (currentContainerChild == contentView) {
                return;
            }
            ObjectAnimator anime1 = ObjectAnimator.ofFloat(container, "alpha", 1.0f, 0f);
            ObjectAnimator anime2 = ObjectAnimator.ofFloat(container, "scaleX", 1.0f, 0.0f);
            ObjectAnimator anime3 = ObjectAnimator.ofFloat(container, "scaleY", 1.0f, 0.0f);
            AnimatorSet animeSet = new AnimatorSet();
            animeSet.play(anime1).with(anime2).with(anime3);
            animeSet.setDuration(animeDuration);
            animeSet.start();
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // All children are removed, not just the first, before the content view is
                    // added.
                    container.removeAllViews();
                    container.addView(contentView);
                    ObjectAnimator anime1 = ObjectAnimator.ofFloat(container, "alpha", 0.0f, 1f);
                    ObjectAnimator anime2 = ObjectAnimator.ofFloat(container, "scaleX", 0.0f, 1.0f);
                    ObjectAnimator anime3 = ObjectAnimator.ofFloat(container, "scaleY", 0.0f, 1.0f);
                    AnimatorSet animeSet = new AnimatorSet();
                    animeSet.play(anime1).with(anime2).with(anime3);
                    animeSet.setDuration(animeDuration);
                    animeSet.start();
                }
            };
            animeSet.addListener(listener);
        }
    }
}

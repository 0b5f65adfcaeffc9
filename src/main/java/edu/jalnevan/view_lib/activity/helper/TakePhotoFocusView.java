/*
 * Marks a focus point in a FrameLayout. startFocus centres the view on the point through its
 * margins, shows the in-progress image and plays an animation. onFocusSuccess or onFocusFailed
 * swaps the image and hides the view one second later through a handler. cancel hides it at once.
 * One hide runnable is shared, and it is removed before every new show or schedule so an old timer
 * cannot hide a new marker.
 */
package edu.jalnevan.view_lib.activity.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import edu.jalnevan.view_lib.R;

/**
 * 在某个位置上显示对焦的各状态
 *
 * @see TakePhotoFocusView#startFocus(float, float)   开始对焦
 * @see TakePhotoFocusView#onFocusFailed()          对焦失败
 * @see TakePhotoFocusView#onFocusSuccess()         对焦成功
 * @see TakePhotoFocusView#cancel()                 取消对焦
 */
public class TakePhotoFocusView extends AppCompatImageView {
    /**
     * Marks an image resource that was never set.
     */
    private static final int NO_ID = -1;


    private int mFocusImg = NO_ID;
    private int mFocusSucceedImg = NO_ID;
    private int mFocusFailedImg = NO_ID;


    private final Animation mAnimation;
    private final Handler mHandler;
    /**
     * A single instance, so removeCallbacks can find and drop a pending hide.
     */
    private final Runnable mHideRunnable = () -> setVisibility(View.GONE);

    public TakePhotoFocusView(Context context) {
        super(context);
        this.mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.view_lib_take_photo_focus);
        // Starts hidden and has no images, so the three setters must be called before startFocus
        // or it throws.
        setVisibility(View.GONE);
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    @SuppressLint("CustomViewStyleable")
    public TakePhotoFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.view_lib_take_photo_focus);
        // Unlike the one-argument constructor, this handler uses the constructing thread's looper,
        // and visibility is left as the XML sets it.
        this.mHandler = new Handler();

        // TypedArray is AutoCloseable only from API 31 (S), so older versions recycle it by hand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.TakePhotoFocusView);
            // 读取对焦中状态下的图标
            mFocusImg = mTypedArray.getResourceId(R.styleable.TakePhotoFocusView_focus_doing_id, NO_ID);
            // 读取对焦成功的状态的图标
            mFocusSucceedImg = mTypedArray.getResourceId(R.styleable.TakePhotoFocusView_focus_succeed_id, NO_ID);
            // 读取对焦失败状态的图标
            mFocusFailedImg = mTypedArray.getResourceId(R.styleable.TakePhotoFocusView_focus_failed_id, NO_ID);
            // 释放资源
            mTypedArray.recycle();
        } else {
            try (TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.TakePhotoFocusView)) {
                // 读取对焦中状态下的图标
                mFocusImg = mTypedArray.getResourceId(R.styleable.TakePhotoFocusView_focus_doing_id, NO_ID);
                // 读取对焦成功的状态的图标
                mFocusSucceedImg = mTypedArray.getResourceId(R.styleable.TakePhotoFocusView_focus_succeed_id, NO_ID);
                // 读取对焦失败状态的图标
                mFocusFailedImg = mTypedArray.getResourceId(R.styleable.TakePhotoFocusView_focus_failed_id, NO_ID);
            }
        }


        // Construction from XML fails at once if any of the three images is missing.
        if (mFocusImg == NO_ID || mFocusSucceedImg == NO_ID || mFocusFailedImg == NO_ID) {
            throw new RuntimeException("mFocusImg or mFocusSucceedImg or mFocusFailedImg is null");
        }
    }


    /**
     * 开始对焦, 并标记出对焦点
     */
    public void startFocus(Point point) {
        startFocus(point.x, point.y);
    }

    /**
     * 开始对焦, 并标记出对焦点
     */
    public void startFocus(float x, float y) {

        // Checked again because the one-argument constructor sets no images.
        if (mFocusImg == NO_ID || mFocusSucceedImg == NO_ID || mFocusFailedImg == NO_ID) {
            throw new RuntimeException("mFocusImg or mFocusSucceedImg or mFocusFailedImg is null");
        }

        // The parent must give FrameLayout.LayoutParams, or this cast throws.
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) getLayoutParams();
        // Centres on the point: a touch at (300, 200) on an 80x80 view gives topMargin 160 and
        // leftMargin 260. Before the first measure the size is 0, so the top-left corner sits on
        // the point.
        layout.topMargin = (int) (y - getMeasuredHeight() / 2F);
        layout.leftMargin = (int) (x - getMeasuredWidth() / 2F);

        setLayoutParams(layout);
        // Drops a hide left over from an earlier success or failure so it cannot hide this new
        // marker.
        mHandler.removeCallbacks(mHideRunnable, null);
        setVisibility(View.VISIBLE);
        setImageResource(mFocusImg);
        startAnimation(mAnimation);
    }

    /**
     * 对焦成功
     */
    public void onFocusSuccess() {
        // The focus animation is not stopped here; only cancel clears it.
        setImageResource(mFocusSucceedImg);
        toHide();
    }

    /**
     * 对焦失败
     */
    public void onFocusFailed() {
        setImageResource(mFocusFailedImg);
        toHide();
    }

    /**
     * 丢弃对焦请求
     */
    public void cancel() {
        // Stops the animation and any pending hide, then hides at once.
        clearAnimation();
        mHandler.removeCallbacks(mHideRunnable, null);
        setVisibility(View.GONE);
    }

    /**
     * 设置聚焦图标
     */
    public void setFocusImg(@DrawableRes int focus) {
        mFocusImg = focus;
    }

    /**
     * 设置聚焦成功的图标
     */
    public void setFocusSucceedImg(@DrawableRes int focusSucceed) {
        mFocusSucceedImg = focusSucceed;
    }

    /**
     * 设置聚焦失败的图标
     */
    public void setFocusFailedImg(@DrawableRes int focusFailed) {
        mFocusFailedImg = focusFailed;
    }

    private void toHide() {
        mHandler.removeCallbacks(mHideRunnable, null);
        // Any earlier pending hide is replaced, so the view goes one second after the latest
        // result.
        mHandler.postDelayed(mHideRunnable, 1000L);
    }

}

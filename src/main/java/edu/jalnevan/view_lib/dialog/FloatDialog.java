/*
 * Base for dialogs drawn as a full-screen window: a FrameLayout backdrop holds the subclass's
 * layout and is added to a WindowManager with a fade driven by one shared ValueAnimator. When the
 * overlay permission is granted, show() uses an application overlay window. Without it, show()
 * posts an attach to the top activity's window and dismisses itself when the top activity changes.
 * The flags isShowing and isHidden track three states: hidden, shown and fading out. show() acts
 * only from hidden, dismiss() starts the fade-out, and reset() brings back a dialog that is fading
 * out. Entry points marked @AnyThread repost themselves to the main looper.
 */
package edu.jalnevan.view_lib.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.AnyThread;
import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import edu.jalnevan.view_lib.R;
import edu.jalnevan.view_lib.core.IActivityStackManager;
import edu.jalnevan.view_lib.core.OnTopActivityChangeListener;
import edu.jalnevan.view_lib.util.SettingsUtil;

/**
 * 浮动对话框
 * <p>
 * dismiss方法可在任意线程调用，非ui线程调用时将post到主线程执行
 *
 * @see #onRequireLayout() 创建控制器
 */
public abstract class FloatDialog {
    /**
     * Class name of the concrete dialog, used as the window title.
     */
    public final String FloatTitle;
    /**
     * Bound to the main looper; every call made off the main thread is reposted through it.
     */
    protected final Handler handler;
    /**
     * Application context taken from the constructor's context; used for inflation, resources,
     * toasts and the loading dialog.
     */
    protected final Context mContext;
    protected final FrameLayout frameLayout;
    protected final View contentView;
    /**
     * Shared window parameters; show() and show(Activity) rewrite the type and the token before
     * each attach.
     */
    protected final WindowManager.LayoutParams params;
    /**
     * One animator serves both fades; the listener added for each show or dismiss removes itself
     * when the animation ends.
     */
    protected final ValueAnimator valueAnimator;
    private FloatLoadingDialog loadingDialog;
    private boolean outClose = true;
    private int bgColor = 0x1D000000;
    protected IActivityStackManager am;
    /**
     * The WindowManager the frame is currently attached through: overlayWm, or the top activity's
     * manager.
     */
    protected WindowManager wm;
    /**
     * WindowManager of the constructor's context, put back into wm before every overlay show.
     */
    private final WindowManager overlayWm;
    /**
     * Registered only for an activity attach; when the top activity changes, dismissal is posted
     * to the new activity's decor view.
     */
    private final OnTopActivityChangeListener onTopActivityChangeListener =
            activity -> activity.getWindow()
                    .getDecorView()
                    .post(this::dismiss);
    /**
     * Together with isHidden: hidden is false/true, shown or fading in is true/false, and fading
     * out is false/false.
     */
    private boolean isShowing = false;
    private boolean isHidden = true;
    /**
     * Set while a show through the top activity is posted; dismiss() clears it, so that show does
     * not run afterwards.
     */
    private boolean attachPending = false;

    /**
     * Create a new FloatDialog from context
     *
     * @param context 提供{@link WindowManager}服务的Context
     */
    @SuppressLint("RtlHardcoded")
    public FloatDialog(Context context, IActivityStackManager activityManager) {
        this.FloatTitle = this.getClass().getName();
        this.handler = new Handler(Looper.getMainLooper());
        this.am = activityManager;
        this.mContext = context.getApplicationContext();
        // Taken from the given context rather than the application context, so overlay windows use
        // the caller's WindowManager.
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        overlayWm = wm;
        frameLayout = new FrameLayout(mContext) {
            // Returns true for every key, so no key reaches the content; when outClose is set,
            // HOME, BACK and MENU also dismiss.
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (!outClose) return true;
                int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK || keyCode ==
                        KeyEvent.KEYCODE_MENU) {
                    dismiss();
                }
                return true;
            }
        };
        FrameLayout.LayoutParams rootViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setBackgroundColor(bgColor);
        // Backdrop taps dismiss only when outClose is set, and they call OnOtherOptionToDismiss()
        // first.
        frameLayout.setOnClickListener(v -> {
            if (outClose) {
                OnOtherOptionToDismiss();
                dismiss();
            }
        });
        frameLayout.setLayoutParams(rootViewParams);

        // onRequireLayout() runs here, inside the base constructor and before any subclass field
        // initializer; inflating against frameLayout with attachToRoot false gives contentView
        // FrameLayout params without attaching it.
        contentView = LayoutInflater.from(mContext).inflate(
                onRequireLayout(),
                frameLayout,
                false
        );
        // A clickable content view consumes its own taps, so they do not reach the backdrop's
        // dismiss listener.
        contentView.setClickable(true);
        frameLayout.addView(contentView);

        //Window参数设置
        params = new WindowManager.LayoutParams();     // 获取WindowManagerLayoutParams
        params.setTitle(FloatTitle);
        // Initial type only; show() sets it again because an activity attach replaces it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0及以上使用TYPE_APPLICATION_OVERLAY
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;  // Type就是将FloatContainer置于所有应用界面之上但状态栏之下
        }
        params.format = PixelFormat.RGBA_8888;   // 背景图，设置Format使之透明
        //窗口外的触屏消息传递给后面的窗口
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Gravity Location
        params.gravity = Gravity.LEFT | Gravity.TOP;       //调整悬浮窗口至左上角
        // 设置悬浮窗口长宽数据
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Each update writes the animated value to the frame's alpha, from 0 to 1 on show and from
        // 1 to 0 on dismiss, over 200 ms.
        valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(animation -> {
            Float val = (Float) animation.getAnimatedValue();
            frameLayout.setAlpha(val);
        });
        // Centers the content by default; subclasses and show(int) may change this.
        setGravity(Gravity.CENTER);
    }

    /**
     * 设置是否允许通过点击外部区域或按键关闭对话框
     */
    public void setOutClose(boolean outClose) {
        // Also read by the key handler, so false makes the dialog swallow keys and ignore backdrop
        // taps.
        this.outClose = outClose;
    }

    /**
     * 设置布局位置{@link #contentView}<br/>
     * 可设置为{@link Gravity#CENTER}且尺寸为wrap_content时为居中<br/>
     * 可设置为{@link Gravity#CENTER_HORIZONTAL}或{@link Gravity#CENTER_VERTICAL}+{@link Gravity#BOTTOM}并设置尺寸为wrap_content或match_parent使得浮动框处于屏幕中间或下方<p>
     *
     * @param gravity 布局位置
     * @see #show(int)
     */
    @AnyThread
    public void setGravity(int gravity) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> setGravity(gravity));
            return;
        }
        // Reuses the params from inflation when present, so the layout's width and height are kept
        // and only the gravity changes.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        params.gravity = gravity;
        contentView.setLayoutParams(params);
    }


    /**
     * Set Background color
     *
     * @param color Background color
     * @see FrameLayout#setBackgroundColor(int)
     */
    @AnyThread
    public void setBackgroundColor(@ColorInt int color) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> setBackgroundColor(color));
            return;
        }
        bgColor = color;
        if (frameLayout != null) {
            frameLayout.setBackgroundColor(color);
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    public boolean isHidden() {
        return isHidden;
    }

    /**
     * 使得对话框显示,将在有用时显示，若在ui线程调用，则会立即显示<br/>
     * 同时将会调用setGravity<br/>
     * 若需要隐藏，请使用{@link #dismiss()}方法
     *
     * @param gravity Gravity
     * @see #show()
     * @see #dismiss()
     * @see #onShowing()
     */
    @AnyThread
    public void show(int gravity) {
        // Off the main thread, both calls post to the same handler in order, so the gravity is
        // still applied before the show runs.
        setGravity(gravity);
        show();
    }

    @AnyThread
    private void show(@Nullable Activity activity) {
        // A missing top activity dismisses, which also unregisters the top-activity listener.
        if (activity == null) {
            dismiss();
            return;
        }
        // A dismiss() made between posting and running clears attachPending, so this stale show
        // stops here.
        if (!attachPending) return;
        attachPending = false;
        if (!isShowing && isHidden) {
            isShowing = true;
            isHidden = false;
            // Removes a frame still attached from an earlier window before adding it again with
            // the activity token.
            if (frameLayout.isAttachedToWindow()) {
                wm.removeView(frameLayout);
            }
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    frameLayout.setVisibility(View.VISIBLE);
                    frameLayout.setAlpha(0);
                    try {
                        // Switches wm to the activity's manager and uses its decor-view token with
                        // the attached-dialog type, so the frame is added under that activity's
                        // window.
                        wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                        params.token = activity.getWindow().getDecorView().getWindowToken();
                        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                        wm.addView(frameLayout, params);
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                        valueAnimator.removeListener(this);
                        valueAnimator.cancel();
                        isShowing = false;
                        isHidden = true;
                        if (frameLayout.isAttachedToWindow()) {
                            wm.removeView(frameLayout);
                        }
                        handler.post(() -> Toast.makeText(mContext, R.string.tip_float_toast_open_failed,
                                Toast.LENGTH_LONG).show());
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    valueAnimator.removeListener(this);
                    // onShowing() runs when the fade ends, and a fade also ends when dismiss()
                    // cancels it.
                    onShowing();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled fade-in leaves the frame opaque.
                    frameLayout.setAlpha(1f);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            valueAnimator.setFloatValues(0f, 1f);
            valueAnimator.start();
        }
    }

    /**
     * 使得对话框显示,将在有用时显示，若在ui线程调用，则会立即显示<br/>
     * 若需要隐藏，请使用{@link #dismiss()}方法
     *
     * @see #show(int)
     * @see #dismiss()
     * @see #onShowing()
     */
    @AnyThread
    public void show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::show);
            return;
        }
        // Only a hidden dialog starts showing; calls made while it is shown or fading out do
        // nothing, and reset() covers the fading-out case.
        if (!isShowing && isHidden) {
            // Without the overlay permission, the dialog attaches to the top activity's window,
            // and the listener dismisses it once another activity comes to the top.
            if (!SettingsUtil.canDrawOverlays(mContext)) {
                Activity top = am.getTopActivity();
                if (top != null) {
                    attachPending = true;
                    // Posted to the decor view's queue, so the attach runs after this call
                    // returns; isShowing stays false until then.
                    top.getWindow().getDecorView().post(() -> show(top));
                    am.addOnTopActivityChangeListener(onTopActivityChangeListener);
                } else {
                    handler.post(() -> Toast.makeText(mContext, R.string.tip_float_toast_open_failed,
                            Toast.LENGTH_LONG).show());
                }
                return;
            }
            isShowing = true;
            isHidden = false;
            // Restores the overlay manager, a null token and the overlay type in case an earlier
            // show used an activity window.
            wm = overlayWm;
            params.token = null;
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    frameLayout.setVisibility(View.VISIBLE);
                    frameLayout.setAlpha(0);
                    try {
                        wm.addView(frameLayout, params);
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                        valueAnimator.removeListener(this);
                        valueAnimator.cancel();
                        isShowing = false;
                        isHidden = true;
                        if (frameLayout.isAttachedToWindow()) {
                            wm.removeView(frameLayout);
                        }
                        handler.post(() -> Toast.makeText(mContext, R.string.tip_float_toast_open_failed,
                                Toast.LENGTH_LONG).show());
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    valueAnimator.removeListener(this);
                    onShowing();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    frameLayout.setAlpha(1f);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.setFloatValues(0f, 1f);
            valueAnimator.start();
        }
    }

    @AnyThread
    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::dismiss);
            return;
        }
        // Unregisters and clears attachPending even when not showing, which calls off a pending
        // activity attach.
        am.removeOnTopActivityChangeListener(onTopActivityChangeListener);
        attachPending = false;
        if (!isShowing) {
            return;
        }
        isShowing = false;
        // Cancelling first ends any running fade-in before the fade-out listener is added, so that
        // listener does not see this cancel.
        valueAnimator.cancel();
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // reset() sets isShowing before it cancels, so a revived dialog skips the removal
                // here.
                if (isShowing) {
                    valueAnimator.removeListener(this);
                    return;
                }
                frameLayout.setVisibility(View.GONE);
                valueAnimator.removeListener(this);
                if (frameLayout.isAttachedToWindow()) {
                    wm.removeView(frameLayout);
                }
                // isHidden becomes true only after removal, so show() waits until the fade-out has
                // finished.
                isHidden = true;
                onDismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // reset() sets the alpha back to 1 after this runs.
                frameLayout.setAlpha(0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Fades from 1 to 0 whatever alpha a cancelled fade-in had reached.
        valueAnimator.setFloatValues(1f, 0f);
        valueAnimator.start();
    }

    /**
     * Hook that runs before a backdrop tap dismisses; dismissals by key skip it.
     */
    protected void OnOtherOptionToDismiss() {
    }

    /**
     * Runs after the frame is removed and isHidden is true.
     */
    protected void onDismiss() {
    }

    protected void onShowing() {
    }

    @AnyThread
    public void reset() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::reset);
            return;
        }
        // Acts only while fading out. Cancelling keeps the frame, and it is shown again at full
        // opacity.
        if (!isShowing && !isHidden) {
            // Set before cancel(), so the dismiss listener's end handler sees a showing dialog and
            // leaves the frame attached.
            isShowing = true;
            valueAnimator.cancel();
            frameLayout.setVisibility(View.VISIBLE);
            frameLayout.setAlpha(1);
            try {
                if (!frameLayout.isAttachedToWindow()) {
                    // Re-adds the frame only if the fade-out already removed it.
                    wm.addView(frameLayout, params);
                }
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
                // If the add fails, the dialog falls back to hidden.
                isShowing = false;
                isHidden = true;
            }
        }
    }

    /**
     * With density 2.0, dip 10 gives (int)(10 * 2.0 + 0.5) = 20.
     */
    protected int dp2px(float dip) {
        // 获取其他基本比例
        float scale = mContext.getResources().getDisplayMetrics().density;
        // dp转px
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Get view from dialog contentView
     *
     * @param id matching id in the {@link #contentView}
     * @param <T> 实现
     * @return the view with given id
     * @see #contentView
     */
    protected <T extends View> T findViewById(@IdRes int id) {
        // Searches only contentView, which the base constructor has already inflated; the cast to
        // T is unchecked.
        return contentView.findViewById(id);
    }

    protected String getString(@StringRes int str) {
        return mContext.getString(str);
    }

    @LayoutRes
    protected abstract int onRequireLayout();

    /**
     * Built lazily on first use and then reused by every loading helper of this dialog.
     */
    private void checkLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new FloatLoadingDialog(mContext, am);
        }
    }

    @AnyThread
    protected void toastMsg(String msg) {
        FloatToastDialog.Toast(mContext, am, msg).show();
    }

    @AnyThread
    protected void toastMsg(@StringRes int res) {
        FloatToastDialog.Toast(mContext, am, res).show();
    }

    @AnyThread
    protected boolean showLoading(String msg) {
        checkLoadingDialog();
        // Returns false and leaves the message unchanged while the loading dialog is showing.
        if (loadingDialog.isShowing()) {
            return false;
        }
        return loadingDialog.show(msg);
    }

    @AnyThread
    protected boolean showLoading(@StringRes int res) {
        checkLoadingDialog();
        if (loadingDialog.isShowing()) {
            return false;
        }
        return loadingDialog.show(getString(res));
    }

    @AnyThread
    protected void hideLoading() {
        // The cast selects the String overload, and null means no toast.
        hideLoading((String) null);
    }

    @AnyThread
    protected void hideLoading(@Nullable String msg) {
        checkLoadingDialog();
        // The toast is shown before the loading dialog starts to fade out.
        if (msg != null) {
            FloatToastDialog.Toast(mContext, am, msg).show();
        }
        loadingDialog.dismiss();
    }

    @AnyThread
    protected void hideLoading(@StringRes int res) {
        checkLoadingDialog();
        // Resource id 0 means no toast.
        if (res != 0) {
            FloatToastDialog.Toast(mContext, am, res).show();
        }
        loadingDialog.dismiss();
    }
}

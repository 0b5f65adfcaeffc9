/*
 * Shows a short text message in a floating window that takes no focus or touches and dismisses
 * itself after a delay. The toast is one shared static instance: the first factory call builds it,
 * and each later call only swaps its text and delay. show acts on that instance. onShowing starts
 * the doHide timer, which dismisses the window, or waits one more full length when a repeated show
 * has set changed.
 */
package edu.jalnevan.view_lib.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.AnyThread;
import androidx.annotation.StringRes;

import edu.jalnevan.view_lib.R;
import edu.jalnevan.view_lib.core.IActivityStackManager;

/**
 * Toast 悬浮窗
 */


public class FloatToastDialog extends FloatDialog {
    /**
     * Delays in milliseconds, used by doHide as the postDelayed delay before dismissing.
     */
    public static final int LENGTH_SHORT = 500;
    public static final int LENGTH_NORMAL = 1000;
    public static final int LENGTH_LONG = 2000;
    /**
     * The one toast shared by all factory calls. It is built on the application context, so the
     * static field holds no Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static FloatToastDialog current;
    /**
     * Delay in milliseconds before dismissing; each factory call replaces it.
     */
    private int length;
    /**
     * Set by show while the toast is on screen. The running timer reads and clears it to postpone
     * dismissal once.
     */
    private boolean changed = false;

    private FloatToastDialog(
            Context context,
            IActivityStackManager activityManager,
            String tip, int len
    ) {
        // Only the application context is passed up, because this object is stored in a static
        // field.
        super(context.getApplicationContext(), activityManager);
        // FLAG_NOT_TOUCHABLE lets taps fall through to the windows below. FLAG_NOT_FOCUSABLE keeps
        // key input with the app.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        length = len;
        ((TextView) contentView.findViewById(R.id.tv_text)).setText(tip);
        // Registers itself as the shared toast, so every constructor path keeps current set.
        current = this;
        setOutClose(false);
    }

    /**
     * Builds the toast with LENGTH_NORMAL on first use. Later calls reuse it and ignore context
     * and activityManager, changing only the text and length. Nothing appears until show is called
     * on the result.
     */
    public static FloatToastDialog Toast(
            Context context,
            IActivityStackManager activityManager,
            @StringRes int tip
    ) {
        if (current == null) {
            current = new FloatToastDialog(context, activityManager, tip, LENGTH_NORMAL);
        } else {
            current.length = LENGTH_NORMAL;
            ((TextView) current.contentView.findViewById(R.id.tv_text)).setText(tip);
        }
        return current;
    }

    /**
     * Same as above with a caller-chosen length. The resource is resolved through the context's
     * resources when building, and by TextView.setText(int) when reusing.
     */
    public static FloatToastDialog Toast(
            Context context,
            IActivityStackManager activityManager,
            @StringRes int tip,
            int len
    ) {
        if (current == null) {
            current = new FloatToastDialog(context, activityManager,
                    context.getResources().getString(tip), len);
        } else {
            current.length = len;
            ((TextView) current.contentView.findViewById(R.id.tv_text)).setText(tip);
        }
        return current;
    }

    /**
     * String form of the factory with the LENGTH_NORMAL default.
     */
    public static FloatToastDialog Toast(
            Context context,
            IActivityStackManager activityManager,
            String tip
    ) {
        if (current == null) {
            current = new FloatToastDialog(context, activityManager, tip, LENGTH_NORMAL);
        } else {
            current.length = LENGTH_NORMAL;
            ((TextView) current.contentView.findViewById(R.id.tv_text)).setText(tip);
        }
        return current;
    }

    /**
     * String form of the factory with a caller-chosen length in milliseconds.
     */
    public static FloatToastDialog Toast(
            Context context,
            IActivityStackManager activityManager,
            String tip,
            int len
    ) {
        if (current == null) {
            current = new FloatToastDialog(context, activityManager, tip, len);
        } else {
            current.length = len;
            ((TextView) current.contentView.findViewById(R.id.tv_text)).setText(tip);
        }
        return current;
    }

    /**
     * Constructor chain that supplies the default length.
     */
    private FloatToastDialog(
            Context context,
            IActivityStackManager activityManager,
            @StringRes int tip) {
        this(context, activityManager, tip, LENGTH_NORMAL);
    }

    private FloatToastDialog(
            Context context,
            IActivityStackManager activityManager,
            @StringRes int tip,
            int len) {
        // Resolves the string resource before delegating to the main constructor.
        this(context, activityManager, context.getResources().getString(tip), len);
    }

    private FloatToastDialog(
            Context context,
            IActivityStackManager activityManager,
            String tip
    ) {
        this(context, activityManager, tip, LENGTH_NORMAL);
    }

    @Override
    @AnyThread
    public void show() {
        // Acts on the shared instance. If it is already on screen, the pending hide must not fire
        // early. Setting changed makes the running timer wait one more full length. A toast that
        // is fading out has no timer left, so reset brings it back with a new one.
        if (!current.isHidden()) {
            if (current.isShowing()) {
                current.changed = true;
            } else {
                current.doHide();
            }
            current.reset();
        } else {
            super.show();
        }
    }

    @Override
    protected int onRequireLayout() {
        return R.layout.view_lib_float_toast;
    }

    @Override
    protected void onShowing() {
        super.onShowing();
        // Each time the dialog reaches its showing state, a fresh dismiss timer starts.
        doHide();
    }

    private void doHide() {
        // Example: length 1000 and a second show at 300 ms sets changed. At 1000 ms the runnable
        // clears the flag and posts itself again, so dismissal happens at 2000 ms.
        handler.postDelayed(() -> {
            if (changed) {
                changed = false;
                doHide();
            } else dismiss();
        }, length);
    }
}

/*
 * Shows a loading layout with a message inside a FloatDialog that taps and keys cannot close, so
 * only code hides it. show(String) sets the message and shows the dialog. Off the main thread it
 * reposts itself, and a flag kept in this class allows only one such repost to be queued at a
 * time.
 */
package edu.jalnevan.view_lib.dialog;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.AnyThread;

import edu.jalnevan.view_lib.R;
import edu.jalnevan.view_lib.core.IActivityStackManager;

/**
 * 显示加载动画的提示框
 *
 * @see R.layout#view_lib_float_loading_dialog
 */
public class FloatLoadingDialog extends FloatDialog {
    private TextView tvMessage;
    /**
     * Separate from the base class's private flag; it marks only that a show is queued for the
     * main thread.
     */
    private boolean isShowing = false;

    public FloatLoadingDialog(Context context, IActivityStackManager activityManager) {
        super(context, activityManager);
        // With outClose false, backdrop taps and keys do not dismiss.
        setOutClose(false);
        setBackgroundColor(0x66333333);
        setGravity(Gravity.CENTER);
        findView();
    }

    @Override
    protected int onRequireLayout() {
        return R.layout.view_lib_float_loading_dialog;
    }

    private void findView() {
        tvMessage = (TextView) findViewById(R.id.tv_message);
    }

    @AnyThread
    public void setMessage(String msg) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> setMessage(msg));
            return;
        }
        tvMessage.setText(msg);
    }

    @AnyThread
    public synchronized boolean show(String msg) {
        // A show already queued from another thread makes this call return false.
        if (isShowing) {
            return false;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Set before posting, so a second off-thread call returns false; the posted task
            // clears it before showing on the main thread.
            isShowing = true;
            handler.post(() -> {
                isShowing = false;
                show(msg);
            });
            return true;
        }
        tvMessage.setText(msg);
        super.show();
        // Returns true even when the base show() does nothing because the dialog is already shown
        // or fading out.
        return true;
    }
}

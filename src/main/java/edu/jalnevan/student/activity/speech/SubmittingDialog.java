/*
 * A dialog that the user cannot cancel, shown during submission, with a text that updates once a
 * second while it is open. If maxTime is at least 1000 ms it counts down the remaining seconds and
 * hides the text at zero; otherwise it counts up the seconds elapsed. Its own show and dismiss
 * handlers start and stop the timer and then call any listener the caller set.
 */
package edu.jalnevan.student.activity.speech;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import edu.jalnevan.student.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: SubmittingDialog
 * @PackageName: edu.jalnevan.student.activity.speech
 * @Describe: 提交中，请稍等 对话框
 */
public class SubmittingDialog extends Dialog {
    private Timer timer;
    private long startTime;
    /**
     * In milliseconds; below 1000 the dialog counts up instead of down.
     */
    private long maxTime = 0L;
    private DialogInterface.OnShowListener onShowListener;
    private DialogInterface.OnDismissListener onDismissListener;
    private final String format;
    private final TextView tvTime;

    public SubmittingDialog(@NonNull Context context) {
        this(context, R.style.dialog);
    }

    public SubmittingDialog(@NonNull Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_speech_do_submitting);
        tvTime = findViewById(R.id.tv_time);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        format = context.getString(R.string.format_speech_do_submitting);
        // Registered on super because this class's own setOnShowListener only stores the caller's
        // listener, which this handler calls after starting the timer.
        super.setOnShowListener(dialog -> {
            // Showing again replaces any earlier timer, so two tasks never update the text
            // together.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            startTime = System.currentTimeMillis();
            tvTime.setVisibility(View.VISIBLE);
            // The task runs on the Timer's own thread, so every view change is posted to tvTime.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    long time = System.currentTimeMillis() - startTime;
                    int second;
                    if (maxTime >= 1000L) {
                        // Integer division truncates: with maxTime 5000 and 2300 ms gone, (5000 -
                        // 2300) / 1000 gives 2.
                        second = Math.max(0, (int) ((maxTime - time) / 1000L));
                    } else {
                        second = (int) (time / 1000L);
                    }
                    // In countdown mode, reaching zero stops the task and hides the text; the
                    // dialog itself stays open.
                    if (second == 0 && maxTime >= 1000L) {
                        cancel();
                        tvTime.post(() -> tvTime.setVisibility(View.INVISIBLE));
                        return;
                    }
                    String timeStr = String.format(format, second);
                    tvTime.post(() -> tvTime.setText(timeStr));
                }
            }, 0, 1000L);
            if (onShowListener != null) {
                onShowListener.onShow(dialog);
            }
        });
        // Stops the ticking on dismiss, then passes the event on to the caller's listener.
        super.setOnDismissListener(dialog -> {
            if (timer != null) {
                timer.cancel();
            }
            if (onDismissListener != null) {
                onDismissListener.onDismiss(dialog);
            }
        });
    }

    /**
     * Read on every tick, so it should be set before show for the countdown to begin from the
     * intended value.
     */
    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    @Override
    public void setOnShowListener(@Nullable OnShowListener listener) {
        this.onShowListener = listener;
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        this.onDismissListener = listener;
    }
}

/*
 * Runs a floating dialog that records up to 60 seconds of audio through RecordManager, plays it
 * back with MediaPlayer, and hands the file to a FloatShowBordSelectDialog for submission. Four
 * set...Status methods move the views between start, recording, complete and playing states. The
 * two ColorTextView buttons choose their action from the label the current state gave them. Record
 * and play times come from one single-thread scheduled executor whose periodic tasks post label
 * updates through handler. The file path arrives later through the result listener registered in
 * startRecord, and submission waits until it is set.
 */
package edu.jalnevan.student.float_views.dialogs;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordHelper;

import edu.jalnevan.student.R;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorTextView;
import edu.jalnevan.view_lib.core.ActivityStackManager;
import edu.jalnevan.view_lib.core.IActivityStackManager;
import edu.jalnevan.view_lib.dialog.FloatDialog;

import java.io.File;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FloatAudioRecordDialog extends FloatDialog {
    private TextView tvPopFragmentCommitRecordReRecord;
    private ImageView ivPopShowFragmentCommitRecordClose, ivPopFragmentCommitRecord;
    private LinearLayout llPopFragmentCommitRecordTime;
    private TextView tvPopFragmentCommitRecordTime, tvPopFragmentCommitRecordDes, tvPopFragmentCommitPlayTime;
    private LinearLayout llPopShowFragmentCommitType;
    private ColorTextView ctvPopFragmentCommitRecordPersonal, ctvPopFragmentCommitRecordLeader, ctvPopFragmentCommitRecordOperation;
    /**
     * Time label text as inflated from the layout, captured in initVal and put back by
     * setStartStatus.
     */
    private CharSequence firstTimeText;
    private final int MAX_RECORD_TIME_SEC = 60;     // 最长录制时间，单位秒
    private final int MIN_RECORD_TIME_SEC = 1;
    private MediaPlayer mMediaPlayer;
    private ScheduledThreadPoolExecutor executor;
    private Runnable recordTimeTask, playTimeTask;
    /**
     * Wall-clock milliseconds when recording or the play timer started; each timer tick subtracts
     * these to get elapsed seconds.
     */
    private long recordStartTime, playStartTime;
    private String filePath;
    /**
     * Kept so stopRecord and stopPlayTimer can cancel the periodic ticks; cancel(false) lets a
     * running tick finish but schedules no more.
     */
    private ScheduledFuture<?> recordTimeHand, playTimeHand;
    private FloatShowBordSelectDialog showBordSelectDialog;
    /**
     * True from openPop until the selection dialog is dismissed, so a second click cannot open it
     * twice.
     */
    private boolean submitting;

    public FloatAudioRecordDialog(Context context, IActivityStackManager activityManager) {
        super(context, activityManager);
        // findView must come first because initVal reads the time label's text, and setStartStatus
        // in initView restores that captured text.
        findView();
        initVal();
        initView();
        initListener();
    }

    @Override
    protected int onRequireLayout() {
        return R.layout.float_audio_record_dialog;
    }

    private void findView() {
        tvPopFragmentCommitRecordReRecord = (TextView) findViewById(R.id.tv_pop_fragment_commit_record_re_record);
        ivPopShowFragmentCommitRecordClose = (ImageView) findViewById(R.id.iv_pop_show_fragment_commit_record_close);
        ivPopFragmentCommitRecord = (ImageView) findViewById(R.id.iv_pop_fragment_commit_record);
        llPopFragmentCommitRecordTime = (LinearLayout) findViewById(R.id.ll_pop_fragment_commit_record_time);
        tvPopFragmentCommitRecordTime = (TextView) findViewById(R.id.tv_pop_fragment_commit_record_time);
        tvPopFragmentCommitRecordDes = (TextView) findViewById(R.id.tv_pop_fragment_commit_record_des);
        tvPopFragmentCommitPlayTime = (TextView) findViewById(R.id.tv_pop_fragment_commit_play_time);
        llPopShowFragmentCommitType = (LinearLayout) findViewById(R.id.ll_pop_show_fragment_commit_type);
        ctvPopFragmentCommitRecordPersonal = (ColorTextView) findViewById(R.id.ctv_pop_fragment_commit_record_personal);
        ctvPopFragmentCommitRecordLeader = (ColorTextView) findViewById(R.id.ctv_pop_fragment_commit_record_leader);
        ctvPopFragmentCommitRecordOperation = (ColorTextView) findViewById(R.id.ctv_pop_fragment_commit_record_operation);
    }

    private void initVal() {
        executor = new ScheduledThreadPoolExecutor(1);
        recordTimeTask = () -> {
            // Integer division truncates, so 1999 ms shows as 1 second.
            long time = (System.currentTimeMillis() - recordStartTime) / 1000;
            // The executor thread does not touch views directly; the text update is posted through
            // handler.
            handler.post(() -> tvPopFragmentCommitRecordTime.setText(formatTimeSec(time)));

            // At 60 seconds the recording is ended as if the stop button were pressed, and the UI
            // moves to the complete state.
            if (time >= MAX_RECORD_TIME_SEC) {
                handler.post(() -> {
                    if (isBeforeMinTime()) {
                        setStartStatus();
                    } else {
                        setCompleteStatus();
                    }
                    stopRecord();
                });
                executor.remove(recordTimeTask);
            }
        };
        playTimeTask = () -> {
            long time = (System.currentTimeMillis() - playStartTime) / 1000;
            handler.post(() -> tvPopFragmentCommitPlayTime.setText(formatTimeSec(time)));
        };
        mMediaPlayer = new MediaPlayer();
        firstTimeText = tvPopFragmentCommitRecordTime.getText();
    }

    private void initView() {
        setStartStatus();
    }

    /**
     * Resets the player only while it is playing, returning it to idle, and always cancels the
     * play timer.
     */
    private void checkStopPlayer() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.reset();
        }
        stopPlayTimer();
    }

    private void setStartStatus() {
        checkStopPlayer();
        // Nothing is recorded yet, so the play image is disabled and only the start button is
        // shown.
        ivPopFragmentCommitRecord.setEnabled(false);
        tvPopFragmentCommitRecordReRecord.setVisibility(View.GONE);
        ivPopFragmentCommitRecord.setImageResource(R.mipmap.img_static_show_type_record);
        llPopFragmentCommitRecordTime.setVisibility(View.VISIBLE);
        tvPopFragmentCommitRecordDes.setVisibility(View.VISIBLE);
        tvPopFragmentCommitPlayTime.setVisibility(View.GONE);
        llPopShowFragmentCommitType.setVisibility(View.GONE);
        ctvPopFragmentCommitRecordOperation.setVisibility(View.VISIBLE);
        tvPopFragmentCommitRecordTime.setText(firstTimeText);
    }

    private void setRecordingStatus() {
        ivPopFragmentCommitRecord.setEnabled(false);
        tvPopFragmentCommitRecordReRecord.setVisibility(View.GONE);
        ivPopFragmentCommitRecord.setImageResource(R.mipmap.img_audio_pause);
        llPopFragmentCommitRecordTime.setVisibility(View.VISIBLE);
        tvPopFragmentCommitRecordDes.setVisibility(View.GONE);
        tvPopFragmentCommitPlayTime.setVisibility(View.GONE);
        llPopShowFragmentCommitType.setVisibility(View.VISIBLE);
        ctvPopFragmentCommitRecordOperation.setVisibility(View.GONE);
        // These labels are what the button click handlers compare against to choose re-record or
        // stop instead of submit.
        ctvPopFragmentCommitRecordPersonal.setText("重新录音");
        ctvPopFragmentCommitRecordLeader.setText("结束录音");
        tvPopFragmentCommitRecordTime.setText("0:0");
    }

    private void setCompleteStatus() {
        checkStopPlayer();
        // A recording exists now, so the image becomes a play button and the buttons switch to the
        // two submission labels.
        ivPopFragmentCommitRecord.setEnabled(true);
        tvPopFragmentCommitRecordReRecord.setVisibility(View.VISIBLE);
        ivPopFragmentCommitRecord.setImageResource(R.mipmap.img_audio_play);
        llPopFragmentCommitRecordTime.setVisibility(View.VISIBLE);
        tvPopFragmentCommitRecordDes.setVisibility(View.GONE);
        tvPopFragmentCommitPlayTime.setVisibility(View.GONE);
        llPopShowFragmentCommitType.setVisibility(View.VISIBLE);
        ctvPopFragmentCommitRecordOperation.setVisibility(View.GONE);
        ctvPopFragmentCommitRecordPersonal.setText("个人提交");
        ctvPopFragmentCommitRecordLeader.setText("代表提交");
    }

    private void setPlayingStatus() {
        ivPopFragmentCommitRecord.setEnabled(true);
        tvPopFragmentCommitRecordReRecord.setVisibility(View.VISIBLE);
        ivPopFragmentCommitRecord.setImageResource(R.mipmap.img_audio_pause);
        llPopFragmentCommitRecordTime.setVisibility(View.GONE);
        tvPopFragmentCommitPlayTime.setVisibility(View.VISIBLE);
        llPopShowFragmentCommitType.setVisibility(View.VISIBLE);
        ctvPopFragmentCommitRecordOperation.setVisibility(View.GONE);
        ctvPopFragmentCommitRecordPersonal.setText("个人提交");
        ctvPopFragmentCommitRecordLeader.setText("代表提交");
    }

    private void initListener() {
        // Stops any recording before dismissing; onDismiss then releases the player and the
        // executor.
        ivPopShowFragmentCommitRecordClose.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                stopRecord();
                dismiss();
            }
        });
        ctvPopFragmentCommitRecordOperation.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Views switch to the recording state before the recorder starts, so a failed
                // start still leaves that state showing.
                setRecordingStatus();
                startRecord();
            }
        });
        tvPopFragmentCommitRecordReRecord.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                setStartStatus();
                stopRecord();
            }
        });
        ivPopFragmentCommitRecord.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // onDismiss releases the player and sets it to null, so a fresh one is built here.
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                }

                // A click while playing stops playback: setCompleteStatus calls checkStopPlayer,
                // which resets the player and cancels the play timer.
                if (mMediaPlayer.isPlaying()) {
                    setCompleteStatus();
                } else {
                    try {
                        // 回到空闲状态，才能重新设置数据源
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(filePath);
                        mMediaPlayer.setLooping(false);
                        mMediaPlayer.prepare();
                        mMediaPlayer.setOnPreparedListener(mediaPlayer -> {
                            mMediaPlayer.start();
                            startPlayTimer();
                        });
                        mMediaPlayer.setOnCompletionListener(mediaPlayer -> setCompleteStatus());
                        // Reached only when reset, setDataSource and prepare all returned without
                        // throwing; any exception leaves the UI unchanged.
                        setPlayingStatus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        ctvPopFragmentCommitRecordPersonal.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // 重新录音
                if (ctvPopFragmentCommitRecordPersonal.getText().equals("重新录音")) {
                    setStartStatus();
                    stopRecord();
                } else {    // 提交
                    openPop(v);
                }
            }
        });
        ctvPopFragmentCommitRecordLeader.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // 结束录音
                if (ctvPopFragmentCommitRecordLeader.getText().equals("结束录音")) {
                    // Under one second of recording is discarded with a toast. Example: stopping
                    // 800 ms after start resets to the start state. stopRecord runs in both
                    // branches.
                    if (isBeforeMinTime()) {
                        setStartStatus();
                        toastMsg("时间太短");
                    } else {
                        setCompleteStatus();
                    }
                    stopRecord();
                } else {    // 提交
                    openPop(v);
                }
            }
        });
    }

    /**
     * Stops and releases the player, stops recording, shuts the executor down and closes the
     * selection dialog. A later timer start rebuilds the executor through getExecutor.
     */
    @Override
    protected void onDismiss() {
        super.onDismiss();
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                stopPlayTimer();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        stopRecord();
        executor.shutdownNow();

        if (showBordSelectDialog != null && showBordSelectDialog.isShowing()) {
            showBordSelectDialog.dismiss();
        }
    }

    /**
     * Compares raw milliseconds since recordStartTime with 1000, independent of the seconds shown
     * on the label.
     */
    private boolean isBeforeMinTime() {
        return (System.currentTimeMillis() - recordStartTime) < 1000;
    }

    /**
     * Stops the recorder only when it reports RECORDING, so calling this when idle or already
     * stopped is harmless.
     */
    private void stopRecord() {
        if (RecordManager.getInstance().getState() == RecordHelper.RecordState.RECORDING) {
            RecordManager.getInstance().stop();
        }
        if (recordTimeHand != null) {
            recordTimeHand.cancel(false);
        }
    }

    /**
     * Minutes and seconds without zero padding: 45 gives "0:45", 75 gives "1:15", 5 gives "0:5".
     */
    private String formatTimeSec(long sec) {
        if (sec < 60) {
            return "0:" + sec;
        } else {
            return sec / 60 + ":" + sec % 60;
        }
    }

    /**
     * Stops any recording still running before starting a new one, then starts the tick timer from
     * this moment.
     */
    private void startRecord() {
        if (RecordManager.getInstance().getState() == RecordHelper.RecordState.RECORDING) {
            RecordManager.getInstance().stop();
        }
        try {
            RecordManager.getInstance().start();
            handler.post(() -> tvPopFragmentCommitRecordDes.setVisibility(View.GONE));
            recordStartTime = System.currentTimeMillis();
            // First tick runs immediately, then one second after each tick ends.
            recordTimeHand = getExecutor().scheduleWithFixedDelay(recordTimeTask, 0, 1, TimeUnit.SECONDS);

            // The path is set whenever the recorder delivers its result file, so filePath stays
            // null until the first recording finishes.
            RecordManager.getInstance().setRecordResultListener(result -> filePath = result.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any earlier play timer so only one tick task updates the play label.
     */
    private void startPlayTimer() {
        if (playTimeHand != null) {
            playTimeHand.cancel(false);
        }
        playStartTime = System.currentTimeMillis();
        playTimeHand = getExecutor().scheduleWithFixedDelay(playTimeTask, 0, 1, TimeUnit.SECONDS);
    }

    private void stopPlayTimer() {
        if (playTimeHand != null) {
            playTimeHand.cancel(false);
        }
    }

    /**
     * Rebuilds the single-thread executor after onDismiss has shut it down, so timers work if the
     * dialog is shown again.
     */
    private ScheduledThreadPoolExecutor getExecutor() {
        if (executor.isShutdown()) {
            executor = new ScheduledThreadPoolExecutor(1);
        }
        return executor;
    }

    /**
     * Does nothing while a submission dialog is pending or before any recording file exists.
     */
    private void openPop(View view) {
        if (submitting || filePath == null) {
            return;
        }
        submitting = true;

        // Playback stops and the complete state shows before the selection dialog opens.
        setCompleteStatus();
        // Created once and reused; on a true submit result it dismisses this dialog and calls
        // onJump, and its dismissal clears submitting.
        if (showBordSelectDialog == null) {
            showBordSelectDialog = new FloatShowBordSelectDialog(mContext, ActivityStackManager.getInstance()) {

                @Override
                protected void onSubmitResult(boolean result) {
                    if (result) {
                        FloatAudioRecordDialog.this.dismiss();
                        FloatAudioRecordDialog.this.onJump();
                    }
                }

                @Override
                protected void onDismiss() {
                    super.onDismiss();
                    FloatAudioRecordDialog.this.submitting = false;
                }
            };
        }
        // Already visible, so the flag set above is cleared and nothing more happens.
        if (showBordSelectDialog.isShowing()) {
            submitting = false;
            return;
        }
        // The boolean is true when the personal button was clicked and false for the other
        // submission button.
        showBordSelectDialog.show(view == ctvPopFragmentCommitRecordPersonal, new File(filePath));
    }

    /**
     * Empty hook, called after a successful submission and after this dialog is dismissed;
     * subclasses can override it.
     */
    protected void onJump() {

    }
}

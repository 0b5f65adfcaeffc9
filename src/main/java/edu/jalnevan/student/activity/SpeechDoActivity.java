/*
 * Runs a read-aloud exercise screen. It loads or receives a passage, records the user reading it
 * as 16 kHz mono 16-bit WAV, and lets them replay the take. It then streams the audio into the
 * speech evaluator, submits the parsed score and opens the result screen. A single int state from
 * RS drives the record button, timer label and both buttons through setRecord, and recorder,
 * player and tap callbacks all funnel into it on the UI thread. A java.util.Timer ticks each
 * second to refresh the label from startTime, pauseTime and finalTime, and the evaluation steps
 * share a one-thread executor.
 */
package edu.jalnevan.student.activity;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.SwitchCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.ise.result.Result;
import com.iflytek.ise.result.xml.XmlResultParser;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.speech.SpeechApi;
import edu.jalnevan.student.activity.speech.SubmittingDialog;
import edu.jalnevan.student.activity.speech.bean.IseResult;
import edu.jalnevan.student.activity.speech.bean.ResultSpeechInfo;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.weiget.ColorRelativeLayout;
import edu.jalnevan.view_lib.custom_view.ShadowTextView;
import edu.jalnevan.view_lib.dialog.ConfirmDialog;
import edu.jalnevan.view_lib.util.MyLogger;
import edu.jalnevan.view_lib.util.NoDoubleClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 跟读
 */
public class SpeechDoActivity extends BaseActivity {
    private final String TAG = "SpeechDoActivity";

    /**
     * Lists the RS constants as the legal state values; recordState and the parameter of setRecord
     * are plain ints and carry no such annotation.
     */
    @IntDef({RS.NORMAL, RS.RECORDING_PAUSE, RS.RECORDING_RESUME, RS.FINISH, RS.PLAYING_PAUSE, RS.PLAYING_RESUME})
    @interface RecordState {
    }

    /**
     * States are ordered on purpose: values below FINISH are recording stages, and FINISH and
     * above mean a take exists, either finished or being played back. setRecord, onBackPressed,
     * resetTimer and btnRightClick compare against FINISH with < and >=, so a new state must keep
     * this ordering.
     */
    static class RS {
        static final int NORMAL = 0;
        static final int RECORDING_PAUSE = 1;
        static final int RECORDING_RESUME = 2;
        static final int FINISH = 3;
        static final int PLAYING_PAUSE = 4;
        static final int PLAYING_RESUME = 5;
    }

    /**
     * Current RS value; assigned only in setRecord, which keeps the previous value to choose the
     * timer and player action.
     */
    private int recordState = RS.NORMAL;

    /**
     * Labels loaded in initVal; the left button shows the retry label whenever visible, and the
     * right one shows finish while recording and submit once a take exists.
     */
    private String recordRetryText = "";
    private String recordFinishText = "";
    private String recordSubmitText = "";

    /**
     * Button and timer colors loaded in initVal; the danger timer color is used when fewer than 10
     * seconds of recording remain.
     */
    private int colorBtnNormal = 0;
    private int colorBtnPrimary = 0;
    private int colorTxtNormal = 0;
    private int colorTxtPrimary = 0;
    private int colorTimerNormal = 0;
    private int colorTimerDanger = 0;

    /**
     * Passed to SpeechApi.renderContent to paint the words of a previous result as passed, not
     * passed or unread.
     */
    private int colorContentPass;
    private int colorContentUnpass;
    private int colorContentUnread;

    /**
     * Single worker thread for evaluation: feeding the WAV into the evaluator and parsing its
     * results are both queued here, so they never run at the same time. Shut down in onDestroy.
     */
    private ScheduledThreadPoolExecutor executor;
    /**
     * One Timer for the whole screen; its current task is replaced or cancelled by the timer
     * helpers, and every cancel or replace happens under timerLock.
     */
    private Timer timer;
    private TimerTask timerTask;
    private final Object timerLock = new Object();

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvContent;
    private LottieAnimationView lavRecord;
    private TextView tvRecordStart;
    private TextView tvRecordDoing;
    private ShadowTextView stvBtnLeft;
    private ShadowTextView stvBtnRight;
    private ColorRelativeLayout crlLoading;
    private LinearLayout llShowHistory;
    private SwitchCompat scShowHistory;

    /**
     * Starts as a fixed path in the record temp dir and is replaced by the file the recorder
     * reports; playback, submission and deletion all use whatever it points to at that moment.
     */
    private File recordTmpFile;

    /**
     * Configured in initVal and fed by writeAudio in doSubmit rather than by its own microphone
     * input.
     */
    private SpeechEvaluator mIse;
    private MediaPlayer mediaPlayer;

    private SubmittingDialog submittingDialog;

    private String id;
    private String title;

    /**
     * Exercise data. It is null until fetched by id, or it is supplied directly through the
     * bundle, in which case no fetch happens. Its submit count and score are updated locally
     * before the result screen opens.
     */
    private ResultSpeechInfo speechInfo;

    /**
     * Recording clock in epoch millis. startTime is when timing began (0 means not started) and is
     * pushed forward by paused spans. pauseTime is when the current pause began (0 when not
     * paused). finalTime is the measured length of the finished take, shown in FINISH and
     * submitted in whole seconds.
     */
    private long startTime;
    private long pauseTime;
    private long finalTime;

    /**
     * Colored rendering of the previous attempt, shown while the history switch is on; filled
     * asynchronously by haveDataInit.
     */
    private CharSequence colorContent;

    /**
     * Bundle for starting by id; the screen then fetches the exercise in loadData.
     */
    public static Bundle initBundle(String id, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("title", title);
        return bundle;
    }

    /**
     * Bundle carrying the whole exercise; initParams prefers the speechInfo key, so loadData uses
     * it without a fetch.
     */
    public static Bundle initBundle(ResultSpeechInfo resultSpeechInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("speechInfo", resultSpeechInfo);
        return bundle;
    }
    /**
     * A restored instance reads the values saved in onSaveInstanceState instead of the launch
     * extras. initVal must run before initListener because the player listeners attach to the
     * MediaPlayer created there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech_do);
        if(savedInstanceState == null) {
            initParams(getIntent().getExtras());
        }else{
            initParams(savedInstanceState);
        }
        findView();
        initVal();
        initView();
        initListener();
        loadData();
    }

    /**
     * A reused instance switches to a new exercise: the current take is stopped and its file
     * deleted before the new data loads.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initParams(intent.getExtras());
        tvTitle.setText(title);
        doResetRecording();
        loadData();
    }

    /**
     * Saving the loaded speechInfo lets a restored screen skip the fetch, because loadData returns
     * early when it is non-null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("id", id);
        outState.putString("title", title);
        if(speechInfo != null){
            outState.putSerializable("speechInfo", speechInfo);
        }
    }

    /**
     * Active recording or playback is paused here so neither keeps running while the screen is
     * hidden; both continue only through another tap on the record button.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(recordState == RS.RECORDING_RESUME){
            doPauseRecording();
        }else if(recordState == RS.PLAYING_RESUME){
            doPauseRecord();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recorder is shared: App records MP3 everywhere else, and other screens' recordings
        // must not reach this screen's listener.
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3);
        RecordManager.getInstance().setRecordStateListener(null);
        mIse.cancel();
        // A cancelled Timer rejects any further scheduling, so no timer task may be started after
        // this point.
        timer.cancel();
        executor.shutdown();
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Once a take exists (FINISH or playback) leaving needs confirmation; before that, including
     * mid-recording, back exits directly.
     */
    @Override
    public void onBackPressed() {
        if(recordState >= RS.FINISH){
            new ConfirmDialog(this)
                    .titleAlign(View.TEXT_ALIGNMENT_CENTER)
                    .setTitle(R.string.title_speech_back)
                    .setContent(R.string.content_speech_back)
                    .setCancelBtnText(R.string.label_speech_cancel)
                    .setConfirmBtnText(R.string.label_speech_confirm)
                    .show(confirm -> {
                        if(confirm){
                            super.onBackPressed();
                        }
                    });
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Fills speechInfo, id and title. A speechInfo entry wins over id and title; otherwise
     * speechInfo is cleared so loadData fetches by id. A null bundle or a null speechInfo value
     * shows an error toast and finishes the screen.
     */
    private void initParams(Bundle bundle){
        if(bundle == null) {
            toast("参数错误");
            finish();
            return;
        }
        if(bundle.containsKey("speechInfo")) {
            speechInfo = (ResultSpeechInfo) bundle.getSerializable("speechInfo");
            if (speechInfo == null) {
                toast("参数错误");
                finish();
                return;
            }
            id = speechInfo.getId();
            title = speechInfo.getTitle();
        }else{
            speechInfo = null;
            id = bundle.getString("id");
            title = bundle.getString("title");
        }
    }

    private void findView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        lavRecord = findViewById(R.id.lav_record);
        tvRecordStart = findViewById(R.id.tv_record_start);
        tvRecordDoing = findViewById(R.id.tv_record_doing);

        stvBtnLeft = findViewById(R.id.stv_btn_left);
        stvBtnRight = findViewById(R.id.stv_btn_right);

        crlLoading = findViewById(R.id.crl_loading);

        llShowHistory = findViewById(R.id.ll_show_history);
        scShowHistory = findViewById(R.id.sc_show_history);
    }

    /**
     * Creates the timer, executor, player and evaluator, then configures the evaluator and the
     * shared recorder. The recorder is set to 16 kHz, mono, 16-bit PCM WAV, and doSubmit later
     * feeds that data to the evaluator after skipping the file header.
     */
    private void initVal() {
        timer = new Timer();
        executor = new ScheduledThreadPoolExecutor(1);
        recordRetryText = getString(R.string.label_speech_do_record_retry);
        recordFinishText = getString(R.string.label_speech_do_record_finish);
        recordSubmitText = getString(R.string.label_speech_do_record_submit);

        colorBtnNormal = getColor(R.color.color_speech_do_btn_normal);
        colorBtnPrimary = getColor(R.color.color_speech_do_btn_primary);
        colorTxtNormal = getColor(R.color.color_speech_do_txt_normal);
        colorTxtPrimary = getColor(R.color.color_speech_do_txt_primary);
        colorTimerNormal = getColor(R.color.color_speech_do_timer_normal);
        colorTimerDanger = getColor(R.color.color_speech_do_timer_danger);

        colorContentPass = getColor(R.color.label_speech_view_content_pass);
        colorContentUnpass = getColor(R.color.label_speech_view_content_unpass);
        colorContentUnread = getColor(R.color.label_speech_view_content_unread);

        // Default path only; the record result listener swaps in the recorder's actual output
        // file.
        recordTmpFile = new File(FileManager.getInstance().getRecordTempDir(), "ise_temp.wav");

        mIse = SpeechEvaluator.createEvaluator(this, null);
        mediaPlayer = new MediaPlayer();

        mIse.setParameter("subject", "ise");
        // 设置评测语种
        mIse.setParameter("ent", "en_vip");
        mIse.setParameter("category", "read_chapter");
        mIse.setParameter("text_encoding", "utf-8");
        // 设置朗读结果等级
        mIse.setParameter("result_level", "complete");
        mIse.setParameter("ise_unite", "1");
        mIse.setParameter("rst", "entirety");
        mIse.setParameter("extra_ability", "syll_phone_err_msg;pitch;multi_dimension");
        mIse.setParameter("vad_bos", "5000");
        // 设置静音检测时间
        mIse.setParameter("vad_eos", "5000");
        mIse.setParameter("aue", "raw");
        //评测音频源设置为外部音频，音频流数据由writeAudio导入
        mIse.setParameter("audio_source", "-1");
        mIse.setParameter("plev", "0");


        // These settings change the app-wide recorder config; onDestroy switches the format back
        // to MP3.
        RecordConfig config = RecordManager.getInstance().getRecordConfig();
        config.setRecordDir(FileManager.getInstance().getRecordTempDir().getAbsolutePath()+"/");
        config.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);
        config.setFormat(RecordConfig.RecordFormat.WAV);
        config.setSampleRate(16000);
        config.setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT);


    }

    /**
     * Sets the NORMAL layout with hidden history and empty text before any data arrives.
     */
    private void initView() {
        setShowHistory(false, false);
        setContent("");
        setRecord(recordState);

        tvTitle.setText(title);
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        lavRecord.setAnimation(R.raw.lf_speech_do_recording);
    }

    /**
     * Wires taps to the state machine and posts recorder and player events to the UI thread, where
     * they call setRecord.
     */
    private void initListener() {
        ivBack.setOnClickListener(v -> finish());
        lavRecord.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                recordClick();
            }
        });
        stvBtnLeft.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                btnLeftClick();
            }
        });
        stvBtnRight.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                btnRightClick();
            }
        });

        // Each finished recording reports its file here, so a new take replaces the path used by
        // playback and submission.
        RecordManager.getInstance().setRecordResultListener(result -> {
            recordTmpFile = result;
        });
        RecordManager.getInstance().setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                MyLogger.d(TAG, "record state:" + state);
                runOnUiThread(() -> {
                    switch (state) {
                        case RECORDING:
                            setRecord(RS.RECORDING_RESUME);
                            break;
                        case PAUSE:
                            setRecord(RS.RECORDING_PAUSE);
                            break;
                        // A stop issued by doResetRecording arrives here after the state is
                        // already NORMAL and is ignored, so a reset does not turn back into a
                        // finished take.
                        case FINISH:
                            if (recordState == RS.NORMAL) {
                                break;
                            }
                            // Folds any open pause into startTime so the length excludes paused
                            // time; for example start at 0 ms, pause at 4000 and stop at 9000 give
                            // startTime 5000 and a 4000 ms take.
                            timeRefresh();
                            long time = System.currentTimeMillis() - startTime;
                            // A take shorter than SpeechApi.MIN_RECORD_TIME is discarded: its file
                            // is deleted and the screen returns to NORMAL.
                            if (time < SpeechApi.MIN_RECORD_TIME) {
                                toast("录音时间太短");
                                doResetRecording();
                                break;
                            }
                            // The only place a take length is stored; updateTime shows it in
                            // FINISH and parseResult submits it in seconds.
                            finalTime = time;
                            setRecord(RS.FINISH);
                            updateTime();
                            break;
                    }
                });
            }

            @Override
            public void onError(String error) {
                MyLogger.d(TAG, "record error:" + error);
                runOnUiThread(() -> {
                    toast(error);
                    doResetRecording();
                });
            }
        });

        // The clock restarts only when the file is prepared, so the label counts from the real
        // start of playback; ticks then read the player position.
        mediaPlayer.setOnPreparedListener(mp -> {
            //开始播放
            mp.start();
            startTimer();
        });

        // Each error code maps to its own toast. Returning false makes MediaPlayer call the
        // completion listener as well, which sets FINISH again.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {

            switch (what) {
                default:
                    Log.d(TAG, "mediaPlayer onError: MEDIA_ERROR_UNKNOWN");
                    toast("播放录音失败,未知错误");
                    break;
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    Log.d(TAG, "mediaPlayer onError: MEDIA_ERROR_SERVER_DIED");
                    toast("播放录音失败,媒体服务出错");
                    break;
                case MediaPlayer.MEDIA_ERROR_IO:
                    Log.d(TAG, "mediaPlayer onError: MEDIA_ERROR_IO");
                    toast("播放录音失败,文件读取错误");
                    break;
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    Log.d(TAG, "mediaPlayer onError: MEDIA_ERROR_UNSUPPORTED");
                    toast("播放录音失败,不支持的文件格式");
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    Log.d(TAG, "mediaPlayer onError: MEDIA_ERROR_TIMED_OUT");
                    toast("播放录音失败,超时");
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    Log.d(TAG, "mediaPlayer onError: MEDIA_ERROR_MALFORMED");
                    toast("播放录音失败,文件格式错误");
                    break;
            }
            runOnUiThread(() -> {
                setRecord(RS.FINISH);
            });
            return false;
        });
        // End of playback returns to FINISH, which resets the clock so the label shows the take
        // length again.
        mediaPlayer.setOnCompletionListener(mp -> {
            Log.d(TAG, "onCompletion: ");
            runOnUiThread(() -> {
                setRecord(RS.FINISH);
            });
        });

        // Switches between the colored previous attempt and the plain passage; the switch row is
        // only shown after colorContent has been set.
        scShowHistory.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                setContent(colorContent);
            } else {
                setContent(speechInfo.getContent());
            }
        });
    }

    private void setContent(CharSequence content){
        tvContent.setText(content);
    }

    /**
     * Single place that moves between RS states. It stores the old state, updates the animation,
     * labels and buttons, and uses the old state to pick the timer or player action, so the same
     * target can mean start, resume or nothing.
     */
    private void setRecord(int state){
        int old = recordState;
        recordState = state;
        // Playback states replace the animation with a static icon, so returning to a recording
        // state must load the animation again.
        if(state < RS.FINISH && old >= RS.FINISH){
            lavRecord.setAnimation(R.raw.lf_speech_do_recording);
        }
        switch (state) {
            case RS.NORMAL:
                lavRecord.cancelAnimation();
                lavRecord.setProgress(0);
                tvRecordDoing.setVisibility(View.GONE);
                tvRecordStart.setVisibility(View.VISIBLE);

                setBtnLeft(false, true, "");
                setBtnRight(false, false, recordFinishText);

                resetTimer();
                break;
            case RS.RECORDING_PAUSE:
                lavRecord.pauseAnimation();
                tvRecordDoing.setVisibility(View.VISIBLE);
                tvRecordStart.setVisibility(View.GONE);

                setBtnLeft(true, true, recordRetryText);
                setBtnRight(true, false, recordFinishText);

                pauseTimer();
                break;
            case RS.RECORDING_RESUME:
                lavRecord.resumeAnimation();
                tvRecordDoing.setVisibility(View.VISIBLE);
                tvRecordStart.setVisibility(View.GONE);

                setBtnLeft(true, true, recordRetryText);
                setBtnRight(true, false, recordFinishText);

                // From a pause the clock continues, and from NORMAL it starts fresh. A repeated
                // RECORDING_RESUME, as sent by the recorder callback after doRecording, leaves the
                // running timer alone.
                if(old == RS.RECORDING_PAUSE){
                    resumeTimer();
                }else if(old != RS.RECORDING_RESUME){
                    startTimer();
                }
                break;
            case RS.FINISH:
                lavRecord.setImageResource(R.mipmap.ic2_speech_do_record_play);
                tvRecordDoing.setVisibility(View.VISIBLE);
                tvRecordStart.setVisibility(View.GONE);

                setBtnLeft(true, true, recordRetryText);
                setBtnRight(true, false, recordSubmitText);

                // From playback, the player is stopped and the clock cleared so updateTime falls
                // back to finalTime. From recording, ticking stops with one last refresh. From
                // FINISH itself nothing happens, which keeps repeated FINISH calls harmless.
                if(old > RS.FINISH){
                    if(mediaPlayer.isPlaying()){
                        mediaPlayer.stop();
                    }
                    resetTimer();
                }else{
                    if(old != RS.FINISH){
                        stopTimer();
                    }
                }

                break;
            case RS.PLAYING_PAUSE:
                lavRecord.setImageResource(R.mipmap.ic2_speech_do_record_play);

                tvRecordDoing.setVisibility(View.VISIBLE);
                tvRecordStart.setVisibility(View.GONE);

                setBtnLeft(true, true, recordRetryText);
                setBtnRight(true, false, recordSubmitText);

                pauseTimer();

                if(mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                }

                break;
            case RS.PLAYING_RESUME:
                lavRecord.setImageResource(R.mipmap.ic2_speech_do_record_pause);
                tvRecordDoing.setVisibility(View.VISIBLE);
                tvRecordStart.setVisibility(View.GONE);

                setBtnLeft(true, true, recordRetryText);
                setBtnRight(true, false, recordSubmitText);

                // Resuming a paused playback continues the player and the clock. Starting from
                // FINISH reloads the file and prepares it asynchronously, and the prepared
                // listener then starts both. From any other state only the views change.
                if(old == RS.PLAYING_PAUSE){
                    resumeTimer();
                    mediaPlayer.start();
                }else if(old == RS.FINISH){
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(recordTmpFile.getAbsolutePath());
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        MyLogger.d(TAG, "play record error:" + e.getMessage());
                        toast("播放录音失败");
                    }
                }

                break;
        }
    }

    /**
     * A hidden button uses INVISIBLE, keeping its layout space, and is disabled; normal picks the
     * normal or primary color pair.
     */
    private void setBtnLeft(boolean show, boolean normal, String label){
        if(!show){
            stvBtnLeft.setVisibility(View.INVISIBLE);
            stvBtnLeft.setEnabled(false);
        }else{
            stvBtnLeft.setVisibility(View.VISIBLE);
            stvBtnLeft.setEnabled(true);
            if(normal){
                stvBtnLeft.setBackgroundColor(colorBtnNormal);
                stvBtnLeft.setTextColor(colorTxtNormal);
            }else{
                stvBtnLeft.setBackgroundColor(colorBtnPrimary);
                stvBtnLeft.setTextColor(colorTxtPrimary);
            }
            stvBtnLeft.setText(label);
        }
    }

    /**
     * Same rules as setBtnLeft, applied to the right-hand button.
     */
    private void setBtnRight(boolean show, boolean normal, String label){
        if(!show){
            stvBtnRight.setVisibility(View.INVISIBLE);
            stvBtnRight.setEnabled(false);
        }else{
            stvBtnRight.setVisibility(View.VISIBLE);
            stvBtnRight.setEnabled(true);
            if(normal){
                stvBtnRight.setBackgroundColor(colorBtnNormal);
                stvBtnRight.setTextColor(colorTxtNormal);
            }else{
                stvBtnRight.setBackgroundColor(colorBtnPrimary);
                stvBtnRight.setTextColor(colorTxtPrimary);
            }
            stvBtnRight.setText(label);
        }
    }

    /**
     * open sets the switch only when the row is shown; hiding leaves the switch as it was.
     */
    private void setShowHistory(boolean show, boolean open){
        if(show){
            llShowHistory.setVisibility(View.VISIBLE);
            scShowHistory.setChecked(open);
        }else{
            llShowHistory.setVisibility(View.GONE);
        }
    }

    /**
     * Blocks all three controls and shows the loading layer while the exercise is fetched.
     */
    private void setLoading(boolean loading){
        if(loading){
            lavRecord.setEnabled(false);
            stvBtnLeft.setEnabled(false);
            stvBtnRight.setEnabled(false);
            crlLoading.setVisibility(View.VISIBLE);
        }else{
            lavRecord.setEnabled(true);
            stvBtnLeft.setEnabled(true);
            stvBtnRight.setEnabled(true);
            crlLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Data already present (from the bundle or a restored state) is used directly. Otherwise it is
     * fetched by id, and any error closes the screen.
     */
    private void loadData(){
        if(speechInfo != null){
            setLoading(false);
            haveDataInit();
            return;
        }
        setLoading(true);
        SpeechApi.getSpeechInfo(id)
                .then(result -> {
                    speechInfo = result;
                    haveDataInit();
                    setLoading(false);
                })
                .error(err -> {
                    toast("获取数据出错:" + err);
                    finish();
                });
    }

    /**
     * A submit count above zero means a previous result exists. Its colored rendering is built,
     * and the history switch is shown once it is ready; the callback hops to the UI thread for
     * that view change.
     */
    private void haveDataInit(){
        setContent(speechInfo.getContent());
        if(speechInfo.getSubmitCount() > 0){
            SpeechApi.renderContent(
                    result -> {
                        colorContent = result;
                        runOnUiThread(() -> {
                            setShowHistory(true, false);
                        });
                    }, speechInfo.getIseResult(), colorContentPass, colorContentUnpass, colorContentUnread);
        }
    }

    /**
     * If the recorder throws on start, the state stays unchanged and only a toast appears.
     */
    private void doRecording(){
        try {
            RecordManager.getInstance().start();
            setRecord(RS.RECORDING_RESUME);
        } catch (Exception e) {
            e.printStackTrace();
            toast("开始录音失败");
        }
    }

    private void doPauseRecording(){
        RecordManager.getInstance().pause();
        setRecord(RS.RECORDING_PAUSE);
    }

    private void doResumeRecording(){
        RecordManager.getInstance().resume();
        setRecord(RS.RECORDING_RESUME);
    }

    /**
     * Used by the finish button and by the time limit in updateTime. The recorder's later FINISH
     * callback then checks the minimum length and stores finalTime.
     */
    private void doStopRecording(){
        RecordManager.getInstance().stop();
        setRecord(RS.FINISH);
    }

    /**
     * Playback needs an existing file, which the recorder reports only after a take finishes.
     */
    private void doPlayRecord(){
        File f = recordTmpFile;
        if(f == null || !f.exists()){
            toast(R.string.tip_speech_do_file_not_ready);
            return;
        }
        setRecord(RS.PLAYING_RESUME);
    }

    private void doPauseRecord(){
        setRecord(RS.PLAYING_PAUSE);
    }

    private void doResumeRecord(){
        setRecord(RS.PLAYING_RESUME);
    }

    /**
     * Stops the recorder and returns to NORMAL, which clears the clock and finalTime, then deletes
     * the take file. A recorder FINISH arriving afterwards is ignored because the state is NORMAL.
     */
    private void doResetRecording(){
        RecordManager.getInstance().stop();
        setRecord(RS.NORMAL);

        File file = recordTmpFile;
        if(file != null && file.exists()){
            try {
                boolean ret = recordTmpFile.delete();
                MyLogger.d(TAG, "delete record file:" + ret);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes an open pause by shifting startTime forward by its length, so now minus startTime
     * counts only active time. For example, with startTime 1000, a pause at 6000 and a resume at
     * 8000, startTime becomes 3000, and at 10000 the label reads 00:07.
     */
    private void timeRefresh(){
        if(pauseTime > 0){
            long time = System.currentTimeMillis() - pauseTime;
            startTime += time;
            pauseTime = 0;
        }
    }

    /**
     * Runs on the Timer thread, except for the direct calls from newTimeTask and stopTimer; only
     * the view update is posted to the UI thread.
     */
    private void timerRun(){
        timeRefresh();
        runOnUiThread(this::updateTime);
    }

    private void cancelTimerTask(){
        if(timerTask != null){
            timerTask.cancel();
        }
    }

    /**
     * Replaces the current task with one that fires every second after a one-second delay. It also
     * runs once at once, so the label and any pending pause are handled without waiting for the
     * first tick.
     */
    private void newTimeTask(){
        synchronized (timerLock) {
            cancelTimerTask();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    timerRun();
                }
            };
            timer.scheduleAtFixedRate(timerTask, 1000, 1000);
            timerRun();
        }
    }

    /**
     * Chooses what the label shows: the player position while playing, the stored take length in
     * FINISH, zero before recording, and otherwise the live elapsed time as mm:ss. For example,
     * 125000 ms gives s = 125, then m = 2 and s = 5, which displays 02:05.
     */
    private void updateTime(){
        if(mediaPlayer.isPlaying()){
            tvRecordDoing.setTextColor(colorTimerNormal);
            long t = mediaPlayer.getCurrentPosition();
            int s = (int) (t / 1000);
            int m = s / 60;
            s = s % 60;
            tvRecordDoing.setText(String.format(Locale.ENGLISH, "%02d:%02d", m, s));
            return;
        }
        if(recordState == RS.FINISH && finalTime > 0){
            int s = (int) (finalTime  / 1000);
            int m = s / 60;
            s = s % 60;
            tvRecordDoing.setText(String.format(Locale.ENGLISH, "%02d:%02d", m, s));
            return;
        }
        if(startTime == 0){
            tvRecordDoing.setText(R.string.label_speech_do_record_zero);
            tvRecordDoing.setTextColor(colorTimerNormal);
        }else {
            long t = System.currentTimeMillis() - startTime;
            int s = (int) (t / 1000);
            int m = s / 60;
            s = s % 60;
            tvRecordDoing.setText(String.format(Locale.ENGLISH, "%02d:%02d", m, s));
            // 最长录音 180000 毫秒
            if((SpeechApi.MAX_RECORD_TIME - t) / 1000 < 10){
                tvRecordDoing.setTextColor(colorTimerDanger);
            }else{
                tvRecordDoing.setTextColor(colorTimerNormal);
            }
            // Reaching the limit stops recording as if the finish button had been pressed.
            if(t > SpeechApi.MAX_RECORD_TIME){
                toast("录音完成");
                doStopRecording();
            }
        }
    }

    /**
     * Marks a fresh start time; used for a new recording and for playback once it is prepared.
     */
    private void startTimer(){
        startTime = System.currentTimeMillis();
        newTimeTask();
    }

    /**
     * Stops ticking and refreshes once, folding any open pause into startTime before the last
     * display.
     */
    private void stopTimer(){
        synchronized (timerLock) {
            cancelTimerTask();
        }
        timerRun();
    }

    /**
     * Guarded so that a second pause, such as the recorder's PAUSE callback after
     * doPauseRecording, does not move pauseTime and lose paused time. The label is then refreshed
     * once.
     */
    private void pauseTimer(){
        if(pauseTime != 0){
            return;
        }
        synchronized (timerLock) {
            cancelTimerTask();
        }
        pauseTime = System.currentTimeMillis();
        updateTime();
    }

    /**
     * Starts a new ticking task; its immediate timerRun consumes pauseTime through timeRefresh.
     */
    private void resumeTimer(){
        newTimeTask();
    }

    /**
     * Clears the clock. finalTime survives when the state is already FINISH or later, so a
     * finished take keeps its displayed length after playback ends.
     */
    private void resetTimer(){
        synchronized (timerLock) {
            cancelTimerTask();
        }
        startTime = 0;
        pauseTime = 0;
        if(recordState < RS.FINISH) {
            finalTime = 0;
        }
        updateTime();
    }

    /**
     * A record-button tap acts on the current state: it starts, pauses or resumes recording, or
     * starts, resumes or pauses playback.
     */
    private void recordClick(){
        switch (recordState) {
            case RS.NORMAL:
                doRecording();
                break;
            case RS.RECORDING_RESUME:
                doPauseRecording();
                break;
            case RS.RECORDING_PAUSE:
                doResumeRecording();
                break;
            case RS.FINISH:
                doPlayRecord();
                break;
            case RS.PLAYING_PAUSE:
                doResumeRecord();
                break;
            case RS.PLAYING_RESUME:
                doPauseRecord();
                break;
        }
    }

    /**
     * Updates the local copy of the exercise so the result screen shows the new attempt; for
     * example, with max 3 submits a count of 2 becomes 3, so retry is no longer allowed. This
     * screen then closes.
     */
    private void goViewActivity(IseResult result){
        speechInfo.setIseResult(result);
        speechInfo.setRecordFile(recordTmpFile.getAbsolutePath());
        speechInfo.setSubmitCount(speechInfo.getSubmitCount() + 1);
        speechInfo.setScore(Math.round(result.total_score));
        speechInfo.setRetryAble(speechInfo.getSubmitCount() < speechInfo.getMaxSubmitCount());
        Intent intent = new Intent(this, SpeechViewActivity.class);
        intent.putExtras(SpeechViewActivity.initBundle(
                speechInfo
        ));
        startActivity(intent);
        finish();
    }

    /**
     * Runs on the executor. Only the final evaluator result is parsed. It is matched to the
     * passage text, then submitted with the file path and the take length in whole seconds. The
     * finish handler dismisses the dialog on every submit outcome, and a parse failure dismisses
     * it directly.
     */
    private void parseResult(EvaluatorResult evaluatorResult, boolean last){
        if(!last){
            return;
        }
        XmlResultParser resultParser = new XmlResultParser(XmlResultParser.ParseLevel.WORD);
        IseResult result;
        try {
            Result r = resultParser.parse(evaluatorResult.getResultString());
            result = IseResult.fromResult(r)
                    .matchContent(speechInfo.getContent());
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                submittingDialog.dismiss();
                toast("评测出错:" + e.getMessage());
            });
            return;
        }
        final IseResult iseResult = result;
        SpeechApi.submitSpeech(
                speechInfo,
                iseResult,
                recordTmpFile.getAbsolutePath(),
                (int) (finalTime / 1000)
        )
                .then(okResult -> {
                    submittingDialog.dismiss();
                    if(okResult.isSuccess()){
                        toast("评测完成");
                        goViewActivity(iseResult);
                    }else{
                        toast(okResult.getMsg());
                    }
                })
                .error(err -> {
                    toast("提交评测结果出错:"+err);
                })
                .finish((a,b) -> {
                    submittingDialog.dismiss();
                });
    }

    /**
     * Guarded against a second submission while the dialog is open. The evaluator is started first
     * so it accepts writeAudio; a nonzero return code aborts before any audio is read.
     */
    private void doSubmit(){
        if(submittingDialog != null && submittingDialog.isShowing()){
            return;
        }
        submittingDialog = new SubmittingDialog(this);
        submittingDialog.setMaxTime(SpeechApi.MAX_SUBMITTING_TIME);
        submittingDialog.show();
        int retCode = mIse.startEvaluating(speechInfo.getContent(), null, new EvaluatorListener() {
            @Override
            public void onResult(EvaluatorResult evaluatorResult, boolean isLast) {
                executor.execute(() -> {
                    parseResult(evaluatorResult, isLast);
                });
            }

            @Override
            public void onError(SpeechError speechError) {
                MyLogger.d(TAG, "onError:" + speechError.getErrorCode()+" "+speechError.getErrorDescription());
                submittingDialog.dismiss();
                // These two specific error codes get a warning dialog asking the user to retry or
                // contact the publisher; every other code gets a toast.
                if(speechError.getErrorCode() == 68694 ||
                        speechError.getErrorCode() == 68682) {
                    runOnUiThread(() -> {
                        new ConfirmDialog(SpeechDoActivity.this)
                                .setTitle("提示")
                                .setContent("评测内容可能有问题，请重试。\n如果多次出错，请联系发布者处理。")
                                .contentAlign(View.TEXT_ALIGNMENT_CENTER)
                                .noCancelButton()
                                .setWarning()
                                .show();
                    });
                }else{
                    toast("评测出错:" + speechError.getErrorDescription());
                }

            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
                MyLogger.d(TAG, "onEvent:" + eventType +" "+arg1 + " "+ arg2);
            }

            @Override
            public void onVolumeChanged(int volume, byte[] data) {
            }
        });
        if(retCode != 0){
            toast("评测出错:开始评测失败");
            submittingDialog.dismiss();
            return;
        }

        // Feeds the take to the evaluator on the worker thread; each failure path dismisses the
        // dialog and cancels the evaluator on the UI thread.
        executor.execute(() -> {
            FileInputStream inputStream;
            try {
                inputStream = new FileInputStream(recordTmpFile);
            } catch (FileNotFoundException e) {
                runOnUiThread(() -> {
                    toast("评测出错:无法打开录音文件");
                    submittingDialog.dismiss();
                    mIse.cancel();
                });
                return;
            }

            try {
                Thread.sleep(100);  //延时100ms
            } catch (InterruptedException e) {
                Log.d(TAG, "InterruptedException :" + e);
            }


            int length;

            byte[] buffer = new byte[1024];
            try {
                length = inputStream.read(buffer);
                // The first read must cover the 44-byte header; fewer bytes are treated as a bad
                // file. For example, a first read of 1024 bytes sends bytes 44 to 1023, which is
                // 980 bytes.
                if (length < 44) {
                    runOnUiThread(() -> {
                        toast("评测出错:录音文件格式错误");
                        submittingDialog.dismiss();
                        mIse.cancel();
                    });
                    return;
                }
                // 跳过 44 字节的 wav 文件头
                mIse.writeAudio(buffer, 44, length - 44);
                // The remaining chunks go in whole; stopEvaluating then ends the input, and
                // results arrive through onResult.
                while ((length = inputStream.read(buffer)) != -1) {
                    mIse.writeAudio(buffer, 0, length);
                }
                mIse.stopEvaluating();
            } catch (Exception e) {
                runOnUiThread(() -> {
                    toast("评测出错:无法读取录音文件");
                    submittingDialog.dismiss();
                    mIse.cancel();
                });
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        });

    }

    /**
     * Retry asks for confirmation, then drops the take and deletes its file.
     */
    private void btnLeftClick(){
        new ConfirmDialog(this)
                .titleAlign(View.TEXT_ALIGNMENT_CENTER)
                .setTitle(R.string.title_speech_retry)
                .setContent(R.string.content_speech_retry)
                .setCancelBtnText(R.string.label_speech_no)
                .setConfirmBtnText(R.string.label_speech_yes)
                .show(confirm -> {
                    if(confirm){
                        doResetRecording();
                    }
                });
    }

    /**
     * In recording states this acts as the finish button. Once a take exists it acts as submit: it
     * first forces FINISH, which stops any playback, then checks the file and shows the remaining
     * attempts as max minus used; for example, max 3 with 1 used shows 2.
     */
    private void btnRightClick(){
        if(recordState < RS.FINISH) {
            doStopRecording();
        }else{
            setRecord(RS.FINISH);
            File f = recordTmpFile;
            if(f == null || !f.exists()){
                toast(R.string.tip_speech_do_file_not_ready);
                return;
            }
            new ConfirmDialog(this)
                    .titleAlign(View.TEXT_ALIGNMENT_CENTER)
                    .setTitle(R.string.title_speech_submit)
                    .setContent(R.string.format_content_speech_submit, speechInfo.getMaxSubmitCount() - speechInfo.getSubmitCount())
                    .setCancelBtnText(R.string.label_speech_no)
                    .setConfirmBtnText(R.string.label_speech_yes)
                    .show(confirm -> {
                        if(confirm){
                            doSubmit();
                        }
                    });
        }
    }
}

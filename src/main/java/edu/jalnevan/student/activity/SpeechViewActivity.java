/*
 * Shows one scored speech recording: the total and per-dimension ratings, the rendered text, and a
 * play/stop control for the recorded audio. Input arrives either as a full ResultSpeechInfo or as
 * an id and title. In the id-and-title case, loadData fetches the record through SpeechApi behind
 * a loading overlay. onCreate must run initParams, findView, initVal, initView, initListener and
 * loadData in that order, because the listeners attach to the MediaPlayer built in initVal and
 * loadData feeds that player a data source. Playback state is shared between the player callbacks,
 * the play click handler and a Timer thread that refreshes the remaining-time label once per
 * second.
 */
package edu.jalnevan.student.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.speech.SpeechApi;
import edu.jalnevan.student.activity.speech.bean.IseResult;
import edu.jalnevan.student.activity.speech.bean.ResultSpeechInfo;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.view_lib.custom_view.ShadowLinearLayout;
import edu.jalnevan.view_lib.custom_view.ShadowTextView;
import edu.jalnevan.view_lib.dialog.ConfirmDialog;
import edu.jalnevan.view_lib.util.MyLogger;
import edu.jalnevan.view_lib.util.NoDoubleClickListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音查看
 */

public class SpeechViewActivity extends BaseActivity {

    /**
     * Tag for the Log.d calls in the player error listener and for MyLogger errors.
     */
    private static final String TAG = "SpeechViewActivity";

    /*
    启动参数:
     id
     title
     或者:
     speechInfo
     */

    private ResultSpeechInfo speechInfo;
    /**
     * Taken from the bundle, or copied from speechInfo when that is supplied; loadData passes id
     * to SpeechApi.getSpeechInfo when speechInfo is absent.
     */
    private String id;
    private String title;

    /**
     * Colour and label pairs for the five score levels, read once in initVal and applied by
     * setColorScoreText.
     */
    private int colorScoreExcellent;
    private int colorScoreGood;
    private int colorScorePass;
    private int colorScoreBad;
    private int colorScoreFail;

    private String textScoreExcellent;
    private String textScoreGood;
    private String textScorePass;
    private String textScoreBad;
    private String textScoreFail;

    /**
     * Colours handed to SpeechApi.renderContent for text that passed, did not pass or was not
     * read.
     */
    private int colorContentPass;
    private int colorContentUnpass;
    private int colorContentUnread;

    /**
     * Format string that refreshPlayTime fills with a whole number of seconds.
     */
    private String formatPlayTime;

    /**
     * Created once in initVal and reused: onNewIntent resets it so a new data source can be set,
     * and onDestroy releases it and nulls it under the activity lock, which timeRun also holds.
     */
    private MediaPlayer mediaPlayer;
    /**
     * One Timer thread serves the whole activity; each playback start schedules a fresh TimerTask
     * on it, since a cancelled TimerTask cannot be scheduled again.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Recording length in ms, read when the player is prepared; shown as whole seconds, e.g. 65400
     * ms shows 65.
     */
    private int durationMillis;
    /**
     * True only between a successful prepare and a reset or player error; the play button refuses
     * to act while it is false.
     */
    private boolean mediaReady = false;


    /**
     * Bundle for the fetch path, where loadData requests the record by id; the title is shown in
     * the header as given.
     */
    public static Bundle initBundle(String id, String tile) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("title", tile);
        return bundle;
    }

    /**
     * Bundle for the ready-data path, where no request is made.
     */
    public static Bundle initBundle(ResultSpeechInfo speechInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("speechInfo", speechInfo);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech_view);
        // On recreation saved state wins over the launch intent; onSaveInstanceState writes the
        // same keys, so initParams reads both alike.
        if (savedInstanceState == null) initParams(getIntent().getExtras());
        else initParams(savedInstanceState);
        findView();
        initVal();
        initView();
        initListener();
        loadData();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // speechInfo is written only once loaded, so a recreation before the fetch finishes falls
        // back to id and title and fetches again.
        if (speechInfo != null) outState.putSerializable("speechInfo", speechInfo);
        outState.putString("id", id);
        outState.putString("title", title);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The screen is reused for a new record: the timer stops and the player is reset to idle
        // before loadData sets a new source, because MediaPlayer accepts setDataSource only in the
        // idle state.
        initParams(intent.getExtras());
        stopTimer();
        mediaReady = false;
        mediaPlayer.reset();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer task is cancelled before the player is released so no later tick uses it; the
        // synchronized block pairs with timeRun, which returns early once mediaPlayer is null.
        if (timerTask != null) timerTask.cancel();
        timer.cancel();
        synchronized (this) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    private void initParams(Bundle bundle) {
        // Missing extras close the screen with an error toast.
        if (bundle == null) {
            toast("参数错误");
            finish();
            return;
        }
        // A speechInfo key wins over id and title, and its id and title are copied so both paths
        // fill the same fields. The other branch clears speechInfo so that loadData fetches, which
        // matters when onNewIntent switches records.
        if (bundle.containsKey("speechInfo")) {
            speechInfo = (ResultSpeechInfo) bundle.getSerializable("speechInfo");
            if (speechInfo == null) {
                toast("参数错误");
                finish();
                return;
            }
            id = speechInfo.getId();
            title = speechInfo.getTitle();
        } else {
            speechInfo = null;
            id = bundle.getString("id");
            title = bundle.getString("title");
        }
    }


    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvContent;
    private ShadowLinearLayout sllPlay;
    private TextView tvPlayTime;
    private LottieAnimationView lavPlaying;
    private TextView tvToPlay;
    private LottieAnimationView lavFireworks;
    private ImageView ivFace;
    private TextView tvScoreLevel;
    private TextView tvAccuracy;
    private TextView tvStandard;
    private TextView tvFluency;
    private TextView tvIntegrity;
    private ShadowTextView stvBtnRetry;
    private FrameLayout flLoading;


    private void findView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        sllPlay = findViewById(R.id.sll_play);
        tvPlayTime = findViewById(R.id.tv_play_time);
        lavPlaying = findViewById(R.id.lav_playing);
        tvToPlay = findViewById(R.id.tv_to_play);
        lavFireworks = findViewById(R.id.lav_fireworks);
        ivFace = findViewById(R.id.iv_face);
        tvScoreLevel = findViewById(R.id.tv_score_level);
        tvAccuracy = findViewById(R.id.tv_accuracy);
        tvStandard = findViewById(R.id.tv_standard);
        tvFluency = findViewById(R.id.tv_fluency);
        tvIntegrity = findViewById(R.id.tv_integrity);
        stvBtnRetry = findViewById(R.id.stv_btn_retry);
        flLoading = findViewById(R.id.fl_loading);
    }

    /**
     * Reads resources once and creates the single MediaPlayer and Timer; this must run before
     * initListener, which registers callbacks on that player.
     */
    private void initVal() {
        colorScoreExcellent = getColor(R.color.label_speech_view_excellent);
        colorScoreGood = getColor(R.color.label_speech_view_good);
        colorScorePass = getColor(R.color.label_speech_view_pass);
        colorScoreBad = getColor(R.color.label_speech_view_bad);
        colorScoreFail = getColor(R.color.label_speech_view_fail);

        textScoreExcellent = getString(R.string.label_speech_view_excellent);
        textScoreGood = getString(R.string.label_speech_view_good);
        textScorePass = getString(R.string.label_speech_view_pass);
        textScoreBad = getString(R.string.label_speech_view_bad);
        textScoreFail = getString(R.string.label_speech_view_fail);

        colorContentPass = getColor(R.color.label_speech_view_content_pass);
        colorContentUnpass = getColor(R.color.label_speech_view_content_unpass);
        colorContentUnread = getColor(R.color.label_speech_view_content_unread);

        formatPlayTime = getString(R.string.format_speech_view_record_time);


        mediaPlayer = new MediaPlayer();
        timer = new Timer();

    }

    private void initView() {
        // The play hint stays hidden until the player reports it is prepared; the content text
        // scrolls inside its own view.
        tvToPlay.setVisibility(View.INVISIBLE);
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void initListener() {
        ivBack.setOnClickListener(v -> finish());

        // Retry asks for confirmation, then opens SpeechDoActivity with the current speechInfo and
        // closes this screen.
        stvBtnRetry.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                new ConfirmDialog(SpeechViewActivity.this).titleAlign(View.TEXT_ALIGNMENT_CENTER)
                        .setTitle(R.string.title_speech_retry_view).setContent(R.string.content_speech_retry_view)
                        .setCancelBtnText(R.string.label_speech_no).setConfirmBtnText(R.string.label_speech_yes)
                        .show(confirm -> {
                            if (confirm) {
                                Intent intent = new Intent(SpeechViewActivity.this, SpeechDoActivity.class);
                                intent.putExtras(SpeechDoActivity.initBundle(speechInfo));
                                startActivity(intent);
                                finish();
                            }
                        });
            }
        });


        // Runs once prepareAsync completes: it enables playing, stores the duration and shows the
        // full length, e.g. 12300 ms as 12.
        mediaPlayer.setOnPreparedListener(mp -> {
            mediaReady = true;
            durationMillis = mediaPlayer.getDuration();
            refreshPlayTime(durationMillis / 1000);
            tvToPlay.setVisibility(View.VISIBLE);
        });

        // At the end of playback the label returns to the full length and the hint reappears;
        // mediaReady stays true, so the recording can be played again.
        mediaPlayer.setOnCompletionListener(mp -> {
            stopTimer();
            refreshPlayTime(durationMillis / 1000);
            tvToPlay.setVisibility(View.VISIBLE);
        });

        // Each error code maps to a log line and a toast, and clearing mediaReady blocks further
        // play clicks. Returning false reports the error as unhandled, so MediaPlayer also calls
        // the completion listener, which restores the label and hint.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            mediaReady = false;
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    Log.d(TAG, "mediaPlayer onError: MEDIA_ERROR_UNSUPPORTED");
                    toast("播放录音失败,不支持的文件格式");
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    Log.d(TAG, "mediaPlayer onError: MEDIA_ERROR_MALFORMED");
                    toast("播放录音失败,文件格式错误");
                    break;
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    Log.d(TAG, "mediaPlayer onError: MEDIA_ERROR_SERVER_DIED");
                    toast("播放录音失败,媒体服务出错");
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    Log.d(TAG, "mediaPlayer onError: MEDIA_ERROR_TIMED_OUT");
                    toast("播放录音失败,超时");
                    break;
                case MediaPlayer.MEDIA_ERROR_IO:
                    Log.d(TAG, "mediaPlayer onError: MEDIA_ERROR_IO");
                    toast("播放录音失败,文件读取错误");
                    break;
                default:
                    Log.d(TAG, "mediaPlayer onError: MEDIA_ERROR_UNKNOWN");
                    toast("播放录音失败,未知错误");
                    break;
            }
            return false;
        });

        sllPlay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The button toggles. While playing it pauses and seeks to 0 rather than pausing
                // in place, so every start begins from the beginning.
                if (!mediaReady) {
                    toast("音频未准备好");
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mediaPlayer.seekTo(0);
                    stopTimer();
                    refreshPlayTime(durationMillis / 1000);
                    tvToPlay.setVisibility(View.VISIBLE);
                } else {
                    mediaPlayer.start();
                    startTimer();
                    tvToPlay.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    private void loadData() {
        // Two paths. With speechInfo already present, the view is drawn and the audio prepared at
        // once. Otherwise the overlay stays up while SpeechApi fetches the record by id, and a
        // failed fetch closes the screen.
        if (speechInfo != null) {
            // 已获得数据
            setLoading(false);
            calculateAndRefreshView();
            // A failure to set the source is only logged; mediaReady then stays false and the play
            // button reports the audio as not ready.
            try {
                mediaPlayer.setDataSource(speechInfo.getRecordFile());
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                MyLogger.e(TAG, "prepare audio: ", e);
            }
            return;
        }

        setLoading(true);
        SpeechApi.getSpeechInfo(id).then(res -> {
            // The fetched record is stored so that onSaveInstanceState can keep it and the retry
            // button can pass it on.
            speechInfo = res;
            try {
                mediaPlayer.setDataSource(res.getRecordFile());
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                MyLogger.e(TAG, "prepare audio: ", e);
            }
            calculateAndRefreshView();
            setLoading(false);
        }).error(err -> {
            toast("获取数据失败:" + err);
            finish();
        });


    }

    private void setLoading(boolean loading) {
        flLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts to the view because timeRun calls this from the Timer thread, which must not touch
     * views directly.
     */
    private void refreshPlayTime(int seconds) {
        tvPlayTime.post(() -> tvPlayTime.setText(String.format(formatPlayTime, seconds)));
    }

    /**
     * The float score is rounded before SpeechApi.ScoreLevel.getLevel picks a level, e.g. 79.5
     * becomes 80; the level selects the colour and label pair.
     */
    private void setColorScoreText(TextView textView, float score) {
        SpeechApi.ScoreLevel level = SpeechApi.ScoreLevel.getLevel(Math.round(score));
        switch (level) {
            case EXCELLENT:
                textView.setTextColor(colorScoreExcellent);
                textView.setText(textScoreExcellent);
                break;
            case GOOD:
                textView.setTextColor(colorScoreGood);
                textView.setText(textScoreGood);
                break;
            case PASS:
                textView.setTextColor(colorScorePass);
                textView.setText(textScorePass);
                break;
            case BAD:
                textView.setTextColor(colorScoreBad);
                textView.setText(textScoreBad);
                break;
            case FAIL:
                textView.setTextColor(colorScoreFail);
                textView.setText(textScoreFail);
                break;
        }
    }

    /**
     * The face image follows the level of the total score. The fireworks view is shown, and its
     * animation started after 500 ms, only when the score is at least GOOD.getMin().
     */
    private void setFaceScoreIcon() {
        SpeechApi.ScoreLevel level = SpeechApi.ScoreLevel.getLevel(speechInfo.getScore());
        if (speechInfo.getScore() < SpeechApi.ScoreLevel.GOOD.getMin()) lavFireworks.setVisibility(View.GONE);
        else {
            lavFireworks.setVisibility(View.VISIBLE);
            lavFireworks.postDelayed(() -> lavFireworks.playAnimation(), 500);
        }
        switch (level) {
            case EXCELLENT:
                ivFace.setImageResource(R.mipmap.ic2_speech_view_face_excellent);
                break;
            case GOOD:
                ivFace.setImageResource(R.mipmap.ic2_speech_view_face_good);
                break;
            case PASS:
                ivFace.setImageResource(R.mipmap.ic2_speech_view_face_pass);
                break;
            case BAD:
                ivFace.setImageResource(R.mipmap.ic2_speech_view_face_bad);
                break;
            case FAIL:
                ivFace.setImageResource(R.mipmap.ic2_speech_view_face_faill);
                break;
        }
    }


    /**
     * Fills the header, retry button, total rating and face first; the per-dimension ratings and
     * the rendered text need IseResult, and a record without one closes the screen.
     */
    private void calculateAndRefreshView() {
        tvTitle.setText(title);
        // INVISIBLE keeps the button's space in the layout, and disabling it stops clicks as well.
        if (!speechInfo.isRetryAble()) {
            stvBtnRetry.setVisibility(View.INVISIBLE);
            stvBtnRetry.setEnabled(false);
        } else {
            stvBtnRetry.setVisibility(View.VISIBLE);
            stvBtnRetry.setEnabled(true);
        }

        setFaceScoreIcon();
        setColorScoreText(tvScoreLevel, speechInfo.getScore());
        IseResult iseResult = speechInfo.getIseResult();
        if (iseResult == null) {
            toast("数据错误");
            finish();
            return;
        }
        setColorScoreText(tvAccuracy, iseResult.accuracy_score);
        setColorScoreText(tvStandard, iseResult.standard_score);
        setColorScoreText(tvFluency, iseResult.fluency_score);
        setColorScoreText(tvIntegrity, iseResult.integrity_score);
        SpeechApi.renderContent(tvContent, iseResult,
                colorContentPass, colorContentUnpass, colorContentUnread);

    }

    /**
     * Runs on the Timer thread, and on the main thread from startTimer. It is synchronized with
     * the release block in onDestroy, so it never reads a released player. The remaining time is
     * the duration minus the position, floored at 0: a 65400 ms duration at position 3200 ms shows
     * 62.
     */
    private synchronized void timeRun() {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()) {
            int time = mediaPlayer.getCurrentPosition();//播放毫秒数
            int mills = Math.max(0, durationMillis - time);//播放完毕剩余毫秒数
            int second = mills / 1000;
            refreshPlayTime(second);
        } else {
            refreshPlayTime(durationMillis / 1000);
        }
    }


    /**
     * Any earlier task is cancelled before a new one is made, so one task ticks at a time. timeRun
     * is called once directly so the label updates at once, then every 1000 ms after a 1000 ms
     * delay.
     */
    private void startTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                timeRun();
            }
        };
        timeRun();
        timer.schedule(timerTask, 1000, 1000);
        lavPlaying.playAnimation();
    }

    /**
     * Cancels only the task, so the Timer thread stays usable for the next start, and returns the
     * playing animation to its first frame.
     */
    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        lavPlaying.cancelAnimation();
        lavPlaying.setProgress(0);
    }
}

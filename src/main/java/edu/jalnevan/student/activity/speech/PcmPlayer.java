/*
 * Streams raw PCM samples from a file into an AudioTrack, with a single background thread doing
 * the writing. A volatile state field is shared between the caller's thread and that writer
 * thread: the control methods change it, and writeLoop keeps writing only while it reads STARTED.
 * The source and the format setters must be called before start, because init reads them when it
 * builds the track and opens the file. release shuts down the executor, so it ends the player's
 * use.
 */
package edu.jalnevan.student.activity.speech;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 播放音频文件(目前只支持pcm格式)
 */
public class PcmPlayer {

    /**
     * One thread means at most one writeLoop runs at a time; a loop queued by resume waits until
     * the previous loop has returned.
     */
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    private AudioTrack audioTrack;
    private DataInputStream inputStream;
    /**
     * Taken from getMinBufferSize, it sets both the AudioTrack buffer size and the size of each
     * chunk read from the file.
     */
    private int bufferSizeInBytes;

    //音频内容
    private String source;
    //音频采样率
    private int sampleRateInHz = 16000;
    //音频的声道数
    private int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    //指定采样的格式
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    //播放器状态
    private volatile State state = State.IDLE;

    private enum State {
        IDLE,//空闲
        INITIALIZED,//播放器已经初始化
        STARTED,//开始播放
        PAUSED,//暂停播放
        STOPPED,//停止播放
        RELEASED,//释放了播放器
        ERROR//出错
    }

    public void setSampleRateInHz(int sampleRateInHz) {
        this.sampleRateInHz = sampleRateInHz;
    }

    public void setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
    }

    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * 播放接口
     */
    public void start() throws FileNotFoundException {
        // A start from any state other than INITIALIZED, including PAUSED and STOPPED, runs init
        // again, which reopens the file and plays from the beginning.
        if (state == State.STARTED) return;

        if (state != State.INITIALIZED) {
            init();
        }

        audioTrack.play();
        state = State.STARTED;
        executor.execute(this::writeLoop);

    }

    /**
     * 停止播放
     */
    public void stop() {
        if (state != State.STARTED) return;

        // The state changes before the track stops so that the writer thread leaves its loop
        // instead of writing to a stopped track.
        state = State.STOPPED;
        audioTrack.stop();
    }

    /**
     * 释放资源
     */
    public void release() {
        // Repeated calls do nothing, and any exception from closing the stream is ignored.
        if (state == State.RELEASED) return;
        state = State.RELEASED;
        executor.shutdown();
        if (audioTrack != null) {
            audioTrack.release();//释放audioTrack资源
        }
        try {
            inputStream.close();//关闭输入流
        } catch (Exception ignore) {
        }
    }

    public boolean isPlaying() {
        return state == State.STARTED;
    }

    public boolean isStopped() {
        return state == State.STOPPED;
    }

    public boolean isReleased() {
        return state == State.RELEASED;
    }

    public boolean isError() {
        return state == State.ERROR;
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (state != State.STARTED) return;
        state = State.PAUSED;
        audioTrack.pause();
    }

    /**
     * 恢复播放
     */
    public void resume() {
        // The stream is not reopened here, so playback continues from where the reader stopped, in
        // a new writeLoop.
        if (state != State.PAUSED) return;
        state = State.STARTED;
        audioTrack.play();

        executor.execute(this::writeLoop);
    }

    /**
     * The old track and stream are released first, so init can be repeated. With the defaults,
     * 16000 Hz mono 16-bit PCM is 2 bytes × 16000 = 32000 bytes per second of audio.
     */
    private void init() throws FileNotFoundException {
        if (audioTrack != null) {
            audioTrack.release();
        }
        try {
            if (inputStream != null) inputStream.close();
        } catch (Exception ignore) {
        }
        bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);//计算最小缓冲区
        //创建AudioTrack
        audioTrack = new AudioTrack(AudioManager.STREAM_SYSTEM, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, AudioTrack.MODE_STREAM);

        //获得当前文件的输入流
        inputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(source)));
        state = State.INITIALIZED;
    }

    /**
     * Runs on the executor thread, so the completion and error callbacks also run there. Reaching
     * the end of the file moves the state to STOPPED and reports completion. A pause, stop or
     * release during the loop returns without a callback, and any exception sets ERROR. Either way
     * the state is no longer STARTED, so the outer loop ends.
     */
    private void writeLoop() {
        while (state == State.STARTED) {
            //定义缓冲区
            byte[] buffer = new byte[bufferSizeInBytes];
            try {
                while (state == State.STARTED) {
                    int len = inputStream.read(buffer);
                    if (len == -1) break;

                    audioTrack.write(buffer, 0, len);//写入缓冲区
                }
                if (state != State.STARTED) return;
                state = State.STOPPED;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            } catch (Exception e) {
                state = State.ERROR;
                if (onErrorListener != null) {
                    onErrorListener.onError();
                }
            }
        }
    }

    public interface OnStartListener {
        void onStart();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        void onError();
    }

    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

}

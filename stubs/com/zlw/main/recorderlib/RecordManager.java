// Stand-in for ZlwAudioRecorder's RecordManager (not served by any registry). It records from
// the microphone through android.media.AudioRecord with the RecordConfig's rate, channels and
// sample size into a WAV file in the record folder; for MP3 the WAV is then encoded with jump3r
// (a Java MP3 encoder, served). State changes, errors and the finished file are reported on the
// main thread.
package com.zlw.main.recorderlib;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper.RecordState;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordManager {
    private static final String TAG = "RecordManager";
    private static final RecordManager INSTANCE = new RecordManager();

    private final RecordConfig config = new RecordConfig();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile RecordState state = RecordState.IDLE;
    /** The thread of the recording in progress; a recording ends when it is no longer this. */
    private volatile Thread recording;
    private boolean showLog;
    private volatile RecordStateListener stateListener;
    private volatile RecordResultListener resultListener;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /** Records go to the app's files/record folder unless the config names another. */
    public void init(Application application, boolean showLog) {
        this.showLog = showLog;
        if (config.getRecordDir() == null) {
            config.setRecordDir(new File(application.getFilesDir(), "record").getPath());
        }
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        config.setFormat(format);
    }

    public RecordConfig getRecordConfig() {
        return config;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        stateListener = listener;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    public RecordState getState() {
        return state;
    }

    public synchronized void start() {
        if (recording != null) {
            return;
        }
        int rate = config.getSampleRate();
        int channel = config.getChannelConfig();
        int encoding = config.getEncodingConfig();
        AudioRecord record;
        try {
            int size = Math.max(AudioRecord.getMinBufferSize(rate, channel, encoding), rate);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channel, encoding, size);
        } catch (RuntimeException e) {
            error("recorder could not be created: " + e.getMessage());
            return;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            error("recorder could not be initialised");
            return;
        }
        File dir = new File(config.getRecordDir());
        dir.mkdirs();
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        // Any format but MP3, PCM included, gives a .wav file with a header in this stub, whereas
        // the library writes PCM recordings as raw .pcm files.
        boolean mp3 = config.getFormat() == RecordConfig.RecordFormat.MP3;
        int channels = channel == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        int bits = encoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
        Thread thread = new Thread(() -> record(record, new File(dir, name + ".wav"),
                mp3 ? new File(dir, name + ".mp3") : null, rate, channels, bits), TAG);
        recording = thread;
        setState(RecordState.RECORDING);
        thread.start();
    }

    public synchronized void pause() {
        if (state == RecordState.RECORDING) {
            setState(RecordState.PAUSE);
        }
    }

    public synchronized void resume() {
        if (state == RecordState.PAUSE) {
            setState(RecordState.RECORDING);
        }
    }

    /** FINISH is reported once the file is written, after the result. */
    public synchronized void stop() {
        if (recording != null) {
            recording = null;
            state = RecordState.FINISH;
        }
    }

    private void record(AudioRecord record, File wav, File mp3, int rate, int channels, int bits) {
        Thread self = Thread.currentThread();
        try (RandomAccessFile out = new RandomAccessFile(wav, "rw")) {
            out.setLength(0);
            out.write(new byte[44]);
            byte[] buffer = new byte[rate * channels * bits / 8 / 10];
            record.startRecording();
            while (recording == self) {
                int n = record.read(buffer, 0, buffer.length);
                if (n < 0) {
                    throw new IOException("AudioRecord.read gave " + n);
                }
                if (state == RecordState.RECORDING) {
                    out.write(buffer, 0, n);
                }
            }
            record.stop();
            out.seek(0);
            out.write(wavHeader(out.length() - 44, rate, channels, bits));
        } catch (IOException | RuntimeException e) {
            synchronized (this) {
                if (recording == self) {
                    recording = null;
                    state = RecordState.IDLE;
                }
            }
            error("recording failed: " + e.getMessage());
            return;
        } finally {
            record.release();
        }
        File result = wav;
        if (mp3 != null) {
            int code;
            try {
                code = new de.sciss.jump3r.Main().run(new String[]{"--silent", "--noreplaygain", wav.getPath(), mp3.getPath()});
            } catch (IOException e) {
                code = -1;
            }
            wav.delete();
            if (code != 0) {
                error("mp3 encoding failed");
                return;
            }
            result = mp3;
        }
        File file = result;
        main.post(() -> {
            RecordResultListener l = resultListener;
            if (l != null) {
                l.onResult(file);
            }
            notifyState(RecordState.FINISH);
        });
    }

    private static byte[] wavHeader(long dataLength, int rate, int channels, int bits) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt((int) (36 + dataLength)).put("WAVEfmt ".getBytes());
        b.putInt(16).putShort((short) 1).putShort((short) channels).putInt(rate);
        b.putInt(rate * channels * bits / 8).putShort((short) (channels * bits / 8)).putShort((short) bits);
        b.put("data".getBytes()).putInt((int) dataLength);
        return b.array();
    }

    private void setState(RecordState s) {
        state = s;
        main.post(() -> notifyState(s));
    }

    private void notifyState(RecordState s) {
        if (showLog) {
            Log.d(TAG, "state " + s);
        }
        RecordStateListener l = stateListener;
        if (l != null) {
            l.onStateChange(s);
        }
    }

    private void error(String message) {
        Log.e(TAG, message);
        main.post(() -> {
            RecordStateListener l = stateListener;
            if (l != null) {
                l.onError(message);
            }
        });
    }
}

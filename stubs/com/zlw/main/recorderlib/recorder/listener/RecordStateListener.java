// Stand-in for ZlwAudioRecorder's RecordStateListener (not served by any registry): told of each
// state change and of errors, on the main thread.
package com.zlw.main.recorderlib.recorder.listener;

import com.zlw.main.recorderlib.recorder.RecordHelper;

public interface RecordStateListener {
    void onStateChange(RecordHelper.RecordState state);

    void onError(String error);
}

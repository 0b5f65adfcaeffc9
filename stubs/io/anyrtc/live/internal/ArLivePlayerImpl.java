// Stand-in for anyRTC live's player (not served by any registry). The stream receiver, decoder
// and renderer are not rebuilt: it takes the URL, view and settings it is given and reports
// loading, playing and stopped to its observer, on the calling thread, as it is started, resumed
// and stopped.
package io.anyrtc.live.internal;

import io.anyrtc.live.ArLiveDef;
import io.anyrtc.live.ArLivePlayer;
import io.anyrtc.live.ArLivePlayerObserver;

import org.webrtc.TextureViewRenderer;

public class ArLivePlayerImpl extends ArLivePlayer {
    private ArLivePlayerObserver observer;
    private String url;
    private boolean videoPaused;

    /** Always true: the stand-in has no native part that could fail to load. */
    public boolean isNativeOk() {
        return true;
    }

    public int setRenderView(TextureViewRenderer view) {
        return 0;
    }

    public int setCacheParams(int minCache, int maxCache) {
        return 0;
    }

    public int setRenderFillMode(ArLiveDef.ArLiveFillMode mode) {
        return 0;
    }

    public void setObserver(ArLivePlayerObserver observer) {
        this.observer = observer;
    }

    public int startPlay(String url, boolean useTcp) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        this.url = url;
        videoPaused = false;
        report(ArLiveDef.ArLivePlayStatus.ArLivePlayStatusLoading, ArLiveDef.ArLiveStatusChangeReason.ArLiveStatusChangeReasonLocalStarted);
        report(ArLiveDef.ArLivePlayStatus.ArLivePlayStatusPlaying, ArLiveDef.ArLiveStatusChangeReason.ArLiveStatusChangeReasonLocalStarted);
        return 0;
    }

    public int stopPlay() {
        if (url == null) {
            return 0;
        }
        url = null;
        report(ArLiveDef.ArLivePlayStatus.ArLivePlayStatusStopped, ArLiveDef.ArLiveStatusChangeReason.ArLiveStatusChangeReasonLocalStopped);
        return 0;
    }

    /** Only video is shown, so there is no audio to pause. */
    public int pauseAudio() {
        return 0;
    }

    public int pauseAll() {
        videoPaused = true;
        return 0;
    }

    public int resumeVideo() {
        if (url != null && videoPaused) {
            videoPaused = false;
            report(ArLiveDef.ArLivePlayStatus.ArLivePlayStatusPlaying, ArLiveDef.ArLiveStatusChangeReason.ArLiveStatusChangeReasonLocalResumed);
        }
        return 0;
    }

    public boolean isStartPlay() {
        return url != null;
    }

    /** 1 while a started stream's video is not paused, else 0. */
    public int isPlaying() {
        return url != null && !videoPaused ? 1 : 0;
    }

    private void report(ArLiveDef.ArLivePlayStatus status, ArLiveDef.ArLiveStatusChangeReason reason) {
        if (observer != null) {
            observer.onVideoPlayStatusUpdate(this, status, reason, null);
        }
    }
}

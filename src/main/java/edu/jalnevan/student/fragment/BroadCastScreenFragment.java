/*
 * Plays the live stream described by BroadcastManager's MirrorConnectInfoBean through an anyRTC
 * player rendering into a TextureViewRenderer, with a mask shown whenever video is not playing.
 * Playback runs only after the first show, while the fragment is resumed and not hidden. onShow
 * plays the current bean and subscribes to changes, while onHidden unsubscribes and pauses.
 * checkPlay handles each bean on the main thread: it stops on a closed bean, or plays the URL
 * after SocketClient rewrites its address. The player is created lazily and rebuilt after a stop.
 */
package edu.jalnevan.student.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.manager.BroadcastManager;
import edu.jalnevan.student.manager.broadcast.BroadcastChangedListener;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.view_lib.util.MyLogger;

import io.anyrtc.live.ArLiveDef;
import io.anyrtc.live.ArLiveEngine;
import io.anyrtc.live.ArLivePlayer;
import io.anyrtc.live.ArLivePlayerObserver;
import io.anyrtc.live.internal.ArLivePlayerImpl;

import org.webrtc.TextureViewRenderer;

import the.flash.bean.broadcast.MirrorConnectInfoBean;

public class BroadCastScreenFragment extends BaseFragment {

    public static BroadCastScreenFragment newInstance() {

        Bundle args = new Bundle();

        BroadCastScreenFragment fragment = new BroadCastScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private TextureViewRenderer tvrPlayer;
    private FrameLayout flMask;

    private final String TAG = "BroadCastScreenFragment";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BroadcastChangedListener listener = bean -> checkPlay(bean);

    /**
     * Blocks re-entry into play while a start is in progress. It is cleared after a synchronous
     * start attempt, or inside the posted init task.
     */
    private boolean doPlaying = false;

    /**
     * Records the stream last started. A change of URL or transport makes play call stopPlay
     * before starting again, and a null lastUrl counts as a change.
     */
    private boolean lastUseTcp = false;
    private String lastUrl = null;

    /**
     * Becomes true on the first onHiddenChanged(false); until then play does nothing and onResume
     * skips onShow.
     */
    private boolean isFirstShowed = false;

    /**
     * Follows onResume and onPause, because isHidden alone does not tell whether the fragment is
     * in the foreground.
     */
    private boolean resumed = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_broad_cast_screen;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView();
        initView();
        initVal();
        initListener();
    }

    private void findView() {
        tvrPlayer = (TextureViewRenderer) findViewById(R.id.tvr_player);
        flMask = (FrameLayout) findViewById(R.id.fl_mask);
    }

    private void initView() {

    }

    private ArLiveEngine arLiveEngine;

    private void initVal() {
        // initLivePlayer treats a null engine as a creation failure and shows a toast.
        arLiveEngine = ArLiveEngine.create(getContext());
    }

    private void initListener() {

    }

    private ArLivePlayerImpl player;

    private void initLivePlayer() {
        if (arLiveEngine == null) {
            toast("播放器创建失败!请检查安装包完整性或重新安装.");
            return;
        }
        // The old player is stopped before being replaced so it is not left playing.
        if (player != null) {
            player.stopPlay();
        }
        player = (ArLivePlayerImpl) arLiveEngine.createArLivePlayer();
        // On failure the new player stays assigned; since play checks isNativeOk, a player whose
        // native part failed is rebuilt on the next play.
        if (!player.isNativeOk()) {
            toast("播放器创建失败!可能不支持此设备.");
            return;
        }
        if (player.setRenderView(tvrPlayer) != 0) {
            toast("播放器创建失败!可能不支持此设备.");
            return;
        }
        int minCacheSize = 62;
        int maxCacheSize = 125;
        player.setCacheParams(minCacheSize, maxCacheSize);
        player.setRenderFillMode(ArLiveDef.ArLiveFillMode.ArLiveFillModeFit);
        player.setObserver(new ArLivePlayerObserver() {
            @Override
            public void onError(ArLivePlayer player, int errorId, String errorMsg, final Bundle extraInfo) {
                super.onError(player, errorId, errorMsg, extraInfo);
                // Player callbacks can arrive off the main thread, so the toast is posted through
                // the handler.
                handler.post(() -> Toast.makeText(App.getInstance(), errorMsg,
                        Toast.LENGTH_SHORT).show());
            }

            ArLiveDef.ArLivePlayStatus svStatus;

            @Override
            public void onVideoPlayStatusUpdate(final ArLivePlayer player, ArLiveDef.ArLivePlayStatus status,
                                                ArLiveDef.ArLiveStatusChangeReason reason, final Bundle param) {
                super.onVideoPlayStatusUpdate(player, status, reason, param);
                svStatus = status;
                MyLogger.e(TAG, "onVideoPlayStatusUpdate: status " + status);
                // Loading and Stopped show the mask and Playing hides it; other statuses leave the
                // mask unchanged.
                switch (status) {
                    case ArLivePlayStatusLoading:
                        showNoOpen();
                        break;
                    case ArLivePlayStatusPlaying:
                        showPlaying();
                        break;
                    case ArLivePlayStatusStopped:
                        // Clearing lastUrl makes the next play treat the URL as changed and stop
                        // the player before restarting.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            lastUrl = null;
                        } else {
                            handler.post(() -> lastUrl = null);
                        }
                        showNoOpen();
                        // Try to restart playback shortly after it stopped, if still visible
                        handler.postDelayed(() -> {
                            if (!resumed) {
                                return;
                            }
                            if (isHidden()) {
                                return;
                            }
                            // play() re-reads the current bean, so a stream closed in the meantime
                            // leads to stop instead of a restart.
                            play();
                        }, 500);
                        break;
                }
            }
        });
    }

    private void showNoOpen() {
        // Both mask helpers re-post themselves when called off the main thread, because views may
        // only be changed there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> showNoOpen());
            return;
        }
        flMask.setVisibility(View.VISIBLE);
    }

    private void showPlaying() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> showPlaying());
            return;
        }
        flMask.setVisibility(View.GONE);
    }

    private void checkPlay(MirrorConnectInfoBean bean) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            handler.post(() -> checkPlay(bean));
            return;
        }

        // A closed bean, or one without a URL, stops and releases the player.
        if (!bean.isOpen() || bean.getUrl() == null) {
            stop();
            return;
        }
        String url = bean.getUrl();
        SocketClient instance = SocketClient.getInstance();
        url = instance.tryReplaceUrlMasterAddress(url);
        // Protocol 0 selects TCP; any other value plays with useTcp false.
        play(url, bean.getProtocol() == 0);
    }

    private void play(String url, boolean useTcp) {
        MyLogger.d(TAG, "play: " + url + " useTcp: " + useTcp);
        // These guards drop the call silently; a later onShow, onResume or bean change tries
        // again.
        if (doPlaying) {
            return;
        }
        if (!isFirstShowed) {
            return;
        }
        if (isHidden()) {
            return;
        }
        if (!resumed) {
            return;
        }
        doPlaying = true;
        MyLogger.d(TAG, "play: livePlayer方式播放");
        // Example: with the same URL but the transport switched away from TCP, the running stream
        // is stopped so it restarts on the new transport.
        if (player != null && (lastUseTcp != useTcp || !url.equals(lastUrl))) {
            player.stopPlay();
        }
        lastUseTcp = useTcp;
        lastUrl = url;
        if (player != null && player.isNativeOk()) {
            // A player that has not started is started and its audio paused. A started player
            // whose isPlaying is not 1 has its video resumed instead.
            if (!player.isStartPlay()) {
                if (player.startPlay(url, useTcp) == 0) {
                    player.pauseAudio();
                } else {
                    lastUrl = null;
                    Toast.makeText(App.getInstance(), "播放失败!", Toast.LENGTH_LONG).show();
                }
            } else if (player.isPlaying() != 1) {
                showPlaying();
                player.resumeVideo();
            }
            // doPlaying is cleared here because this branch finishes synchronously; the other
            // branch clears it inside the posted task.
            doPlaying = false;
        } else {
            // Player missing or broken: create it on the UI thread, then retry
            tvrPlayer.post(() -> {
                if (player != null && player.isNativeOk()) {
                    return;
                }
                initLivePlayer();
                doPlaying = false;
                if (player != null && player.isNativeOk()) {
                    // Playback is retried once with the new player; if initialisation failed
                    // again, nothing happens until the next trigger.
                    play(url, useTcp);
                }
            });
        }
    }

    /**
     * With no current bean, nothing happens.
     */
    private void play() {
        BroadcastManager instance = BroadcastManager.getInstance();
        MirrorConnectInfoBean currentBean = instance.getCurrentBean();
        if (currentBean != null) {
            checkPlay(currentBean);
        }
    }

    private void pause() {
        showNoOpen();
        if (player != null) {
            // pauseAll keeps the player for later resuming, whereas stop drops it and clears
            // lastUrl.
            player.pauseAll();
        }
    }

    private void stop() {
        showNoOpen();
        if (player == null) {
            return;
        }
        // A player whose native part failed is only dropped, without calling stopPlay.
        if (!player.isNativeOk()) {
            player = null;
            return;
        }
        player.stopPlay();
        player = null;
        lastUrl = null;
    }

    private void onShow() {
        play();
        BroadcastManager.getInstance().addBroadcastChangedListener(listener);
    }

    private void onHidden() {
        BroadcastManager.getInstance().removeBroadcastChangedListener(listener);
        pause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        MyLogger.d(TAG, "onHiddenChanged: " + hidden);
        if (hidden) {
            // Before the first show, onShow never subscribed, so onHidden is skipped.
            if (isFirstShowed) onHidden();
        }
        if (!hidden) {
            // The first time the fragment becomes visible is what enables playback.
            if (!isFirstShowed) isFirstShowed = true;
            onShow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (!isHidden()) {
            // Resuming while visible replays and re-subscribes; onPause always unsubscribes and
            // pauses.
            if (isFirstShowed) onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        onHidden();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // No player is started before the first show, so there is nothing to release.
        if (isFirstShowed) {
            onHidden();
            stop();
        }
    }
}

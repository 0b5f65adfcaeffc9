// Stand-in for anyRTC live's ArLiveEngine (not served by any registry): makes players.
package io.anyrtc.live;

import android.content.Context;

import io.anyrtc.live.internal.ArLivePlayerImpl;

public class ArLiveEngine {
    private ArLiveEngine() {
    }

    public static ArLiveEngine create(Context context) {
        return new ArLiveEngine();
    }

    public ArLivePlayer createArLivePlayer() {
        return new ArLivePlayerImpl();
    }
}

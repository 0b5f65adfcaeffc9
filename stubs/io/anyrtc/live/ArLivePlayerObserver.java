// Stand-in for anyRTC live's ArLivePlayerObserver: the player's callbacks, each doing nothing
// unless overridden.
package io.anyrtc.live;

import android.os.Bundle;

public abstract class ArLivePlayerObserver {
    public void onError(ArLivePlayer player, int errorId, String errorMsg, Bundle extraInfo) {
    }

    public void onVideoPlayStatusUpdate(ArLivePlayer player, ArLiveDef.ArLivePlayStatus status,
                                        ArLiveDef.ArLiveStatusChangeReason reason, Bundle param) {
    }
}

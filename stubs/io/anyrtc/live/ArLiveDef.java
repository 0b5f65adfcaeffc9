// Stand-in for anyRTC live's ArLiveDef (not served by any registry): the player's statuses,
// the reasons for a status change and the video fill modes.
package io.anyrtc.live;

public class ArLiveDef {
    public enum ArLivePlayStatus {
        ArLivePlayStatusStopped, ArLivePlayStatusPlaying, ArLivePlayStatusLoading
    }

    public enum ArLiveStatusChangeReason {
        ArLiveStatusChangeReasonLocalStarted, ArLiveStatusChangeReasonLocalStopped,
        ArLiveStatusChangeReasonLocalResumed
    }

    public enum ArLiveFillMode {
        ArLiveFillModeFit
    }
}

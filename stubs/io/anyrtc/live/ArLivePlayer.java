// Stand-in for anyRTC live's ArLivePlayer: the player type the engine hands out and the
// observer is told about.
package io.anyrtc.live;

public abstract class ArLivePlayer {
}

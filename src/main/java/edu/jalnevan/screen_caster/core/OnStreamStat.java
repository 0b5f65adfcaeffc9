/*
 * Listener that EventManager.InvokeStreamStat calls, passing its fps and bps integers.
 */
package edu.jalnevan.screen_caster.core;

public interface OnStreamStat {
    void onStreamStat(int fps, int bps);
}

/*
 * Keeps static listener lists for four recording events and fans each Invoke call out to every
 * listener registered for that event. Register and UnRegister pick a list by testing the object
 * against the four interfaces in a fixed order. The Invoke methods then call each listener in
 * registration order on the caller's thread.
 */
package edu.jalnevan.screen_caster.core;

import java.util.ArrayList;
import java.util.List;

public class EventManager {
    private static final List<OnStartRecord> startRecords = new ArrayList<>();
    private static final List<OnStopRecord> stopRecords = new ArrayList<>();
    private static final List<OnStreamStat> streamStats = new ArrayList<>();
    private static final List<OnSupportResolution> supportResolutions = new ArrayList<>();

    /**
     * Only the first matching branch runs, so an object implementing both OnStartRecord and
     * OnStopRecord joins only the start list, and an object implementing none is ignored. Adding
     * the same object twice makes it fire twice.
     */
    public static <T> void Register(T register) {
        if (register instanceof OnStartRecord) {
            startRecords.add((OnStartRecord) register);
        } else if (register instanceof OnStopRecord) {
            stopRecords.add((OnStopRecord) register);
        } else if (register instanceof OnStreamStat) {
            streamStats.add((OnStreamStat) register);
        } else if (register instanceof OnSupportResolution) {
            supportResolutions.add((OnSupportResolution) register);
        }
    }

    /**
     * Uses the same branch order as Register and removes one matching occurrence, so a listener
     * added twice needs two calls.
     */
    public static <T> void UnRegister(T register) {
        if (register instanceof OnStartRecord) {
            startRecords.remove(register);
        } else if (register instanceof OnStopRecord) {
            stopRecords.remove(register);
        } else if (register instanceof OnStreamStat) {
            streamStats.remove(register);
        } else if (register instanceof OnSupportResolution) {
            supportResolutions.remove(register);
        }
    }

    public static void InvokeStartRecord() {
        // The loop walks the live list, so a listener must not register or unregister from inside
        // its own callback.
        for (OnStartRecord start : startRecords) {
            start.onStartRecord();
        }
    }

    public static void InvokeStopRecord() {
        for (OnStopRecord stop : stopRecords) {
            stop.onStopRecord();
        }
    }

    public static void InvokeStreamStat(int fps, int bps) {
        for (OnStreamStat stat : streamStats) {
            stat.onStreamStat(fps, bps);
        }
    }

    public static void InvokeSupportResolution() {
        for (OnSupportResolution resolution : supportResolutions) {
            resolution.onSupportResolution();
        }
    }
}

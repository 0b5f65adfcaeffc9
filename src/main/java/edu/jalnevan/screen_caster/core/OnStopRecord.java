/*
 * Listener that EventManager.InvokeStopRecord calls once per registration, without arguments.
 */
package edu.jalnevan.screen_caster.core;

public interface OnStopRecord {
    void onStopRecord();
}

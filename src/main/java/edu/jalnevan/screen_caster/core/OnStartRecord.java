/*
 * Listener that EventManager.InvokeStartRecord calls once per registration, without arguments.
 */
package edu.jalnevan.screen_caster.core;

public interface OnStartRecord {
    void onStartRecord();
}

/*
 * Listener that EventManager.InvokeSupportResolution calls once per registration, without
 * arguments.
 */
package edu.jalnevan.screen_caster.core;

public interface OnSupportResolution {
    void onSupportResolution();
}

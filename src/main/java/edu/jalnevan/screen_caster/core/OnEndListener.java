/*
 * Callback interface whose single method takes no arguments and returns nothing.
 */
package edu.jalnevan.screen_caster.core;

public interface OnEndListener {
    void onEnd();
}

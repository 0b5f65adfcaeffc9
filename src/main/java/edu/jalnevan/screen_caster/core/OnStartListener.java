/*
 * Callback interface with one no-argument onStart method that returns nothing.
 */
package edu.jalnevan.screen_caster.core;

public interface OnStartListener {
    void onStart();
}

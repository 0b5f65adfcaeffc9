/*
 * Callback interface receiving a single integer error code as its argument.
 */
package edu.jalnevan.screen_caster.push;

public interface InitCallback {
    void onCallback(int errorCode);
}

/*
 * Callback interface receiving an integer type code together with a text message.
 */
package edu.jalnevan.screen_caster.core;

public interface OnMessageListener {
    void onMessage(int type, String message);
}

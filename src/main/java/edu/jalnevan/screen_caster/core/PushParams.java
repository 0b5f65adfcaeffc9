package edu.jalnevan.screen_caster.core;

/**
 * Where an EncodePusher sends the screen. The pusher in this build sends nowhere, so it reads no
 * fields.
 */
public class PushParams {
}

/*
 * Mutable holder of bit rate, frame size, frame rate and float quality.
 */
package edu.jalnevan.screen_caster.core;

public class PushConfig {
    public int bitRate;
    public int width;
    public int height;
    public int fps;
    public float quality;
}

/*
 * Integer notification id constants for camera and capture; both hold 61441.
 */
package edu.jalnevan.screen_caster.core;

public class ServiceId {
    public static final int NOTIFICATION_ID_CAMERA = 61441;
    public static final int NOTIFICATION_ID_CAPTURE = 61441;
}

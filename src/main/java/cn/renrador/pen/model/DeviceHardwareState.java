package cn.renrador.pen.model;

/**
 * Hardware state a pen reports. The pen service that fills it is not part of this build, so it
 * carries no fields yet.
 */
public class DeviceHardwareState {
}

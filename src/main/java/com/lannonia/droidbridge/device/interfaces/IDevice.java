package com.lannonia.droidbridge.device.interfaces;

import android.app.Activity;

import com.lannonia.droidbridge.device.DeviceDisplay;

/**
 * The device a MIDlet runs on: its display, lcdui peers and hardware.
 */
public interface IDevice
{
    Activity getActivity();
    DeviceDisplay getDeviceDisplay();
    UIFactory getUIFactory();
    boolean hasPointerEvents();
    boolean hasPointerMotionEvents();
    boolean hasRepeatEvents();
    boolean vibrate(int millis);
    void init();
    void destroy();
}

package com.lannonia.droidbridge.device.interfaces;

import android.app.Activity;

import com.lannonia.droidbridge.device.DeviceDisplay;
import com.lannonia.droidbridge.device.ui.InputMethod;

import java.util.Map;

/**
 * The device a MIDlet runs on: its display, fonts, input, lcdui peers and hardware.
 */
public interface IDevice
{
    Activity getActivity();
    DeviceDisplay getDeviceDisplay();
    FontManager getFontManager();
    InputMethod getInputMethod();
    UIFactory getUIFactory();
    boolean hasPointerEvents();
    boolean hasPointerMotionEvents();
    boolean hasRepeatEvents();
    boolean vibrate(int millis);
    void init();
    void destroy();
    Map<String, String> getSystemProperties();
}

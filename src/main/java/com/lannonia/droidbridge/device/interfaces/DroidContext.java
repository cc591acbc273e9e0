package com.lannonia.droidbridge.device.interfaces;

import com.lannonia.droidbridge.device.DeviceDisplay;
import com.lannonia.droidbridge.device.ui.InputMethod;

/**
 * The parts of the Android side a device is built from.
 */
public interface DroidContext
{
    DeviceDisplay getDeviceDisplay();
    FontManager getDeviceFontManager();
    InputMethod getDeviceInputMethod();
}

package com.lannonia.droidbridge.device;

/**
 * The area of the screen the MIDlet's displayables are shown in.
 */
public interface DeviceDisplay
{
    int getWidth();
    int getHeight();
}

package com.lannonia.droidbridge.device.interfaces;

/**
 * The device's fonts.
 */
public interface FontManager
{
}

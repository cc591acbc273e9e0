package com.lannonia.droidbridge.device.ui;

/**
 * The Android peer of a Command.
 */
public interface CommandUI
{
}

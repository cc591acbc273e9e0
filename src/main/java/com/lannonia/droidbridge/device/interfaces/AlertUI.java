package com.lannonia.droidbridge.device.interfaces;

/**
 * The Android peer of an Alert.
 */
public interface AlertUI extends DisplayableUI
{
}

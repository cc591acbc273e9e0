package com.lannonia.droidbridge.device.ui;

/**
 * The device's text input.
 */
public interface InputMethod
{
}

package com.lannonia.droidbridge.device.interfaces;

import javax.microedition.lcdui.Command;

/**
 * What an item peer may read from its Item beyond the public lcdui API.
 */
public interface IItemAccessor
{
    Command getDefaultCommand();
}

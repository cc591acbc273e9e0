package com.lannonia.droidbridge.device.interfaces;

import javax.microedition.lcdui.Item;

/**
 * The Android peer of an Item.
 */
public interface ItemUI
{
    void itemContentsChanged(Item item);
}

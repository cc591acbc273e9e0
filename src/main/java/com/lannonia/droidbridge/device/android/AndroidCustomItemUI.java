/*
 * Gives a CustomItem an Android peer whose view AndroidItemUI builds, and keeps the item's
 * accessor for callers that need more than the label.
 */
package com.lannonia.droidbridge.device.android;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.interfaces.ICustomItemAccessor;

import javax.microedition.lcdui.CustomItem;

/**
 * Shows a CustomItem's label; AndroidFormUI reaches its traversal through getAccessor.
 */
public class AndroidCustomItemUI extends AndroidItemUI {
    /**
     * Set once by the constructor; through it a caller reaches the CustomItem's protected traverse
     * and preferred-size callbacks.
     */
    private ICustomItemAccessor mAccessor;

    public AndroidCustomItemUI(MIDLetManager manager, CustomItem item, ICustomItemAccessor accessor) {
        super(manager, item);
        mAccessor = accessor;
    }

    public ICustomItemAccessor getAccessor() {
        return mAccessor;
    }
}

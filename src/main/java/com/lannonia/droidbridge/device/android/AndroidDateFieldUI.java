/*
 * Gives a DateField an Android peer; AndroidItemUI builds its view from the manager and field.
 */
package com.lannonia.droidbridge.device.android;

import com.lannonia.droidbridge.app.MIDLetManager;

import javax.microedition.lcdui.DateField;

/**
 * Shows a DateField's label.
 */
public class AndroidDateFieldUI extends AndroidItemUI {

    public AndroidDateFieldUI(MIDLetManager manager, DateField item) {
        super(manager, item);
    }
}

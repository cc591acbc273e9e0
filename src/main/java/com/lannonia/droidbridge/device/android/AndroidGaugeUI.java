/*
 * Gives a Gauge an Android peer; AndroidItemUI builds its view from the manager and gauge.
 */
package com.lannonia.droidbridge.device.android;

import com.lannonia.droidbridge.app.MIDLetManager;

import javax.microedition.lcdui.Gauge;

/**
 * Shows a Gauge's label.
 */
public class AndroidGaugeUI extends AndroidItemUI {

    public AndroidGaugeUI(MIDLetManager manager, Gauge item) {
        super(manager, item);
    }
}

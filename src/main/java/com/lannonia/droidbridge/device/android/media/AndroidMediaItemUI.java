/*
 * Gives a media player's form item an Android peer, so the item sits in a form like any other.
 */
package com.lannonia.droidbridge.device.android.media;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.android.AndroidItemUI;

/**
 * Shows an AndroidMediaItem's label.
 */
public class AndroidMediaItemUI extends AndroidItemUI {

    public AndroidMediaItemUI(MIDLetManager manager, AndroidMediaItem item) {
        super(manager, item);
    }
}

package com.lannonia.droidbridge.device.android.media;

import javax.microedition.lcdui.Item;

/**
 * The form item of a media player's display. Its peer shows the label.
 */
public class AndroidMediaItem extends Item {

    public AndroidMediaItem(String label) {
        super(label);
    }
}

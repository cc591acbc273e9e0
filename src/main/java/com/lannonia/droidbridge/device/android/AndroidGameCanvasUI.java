package com.lannonia.droidbridge.device.android;

import com.lannonia.droidbridge.app.MIDLetManager;

import javax.microedition.lcdui.Canvas;

/**
 * The peer of a game canvas, shown and painted as any canvas.
 */
public class AndroidGameCanvasUI extends AndroidCanvasUI {

    public AndroidGameCanvasUI(MIDLetManager manager, Canvas canvas) {
        super(manager, canvas);
    }
}

package com.lannonia.droidbridge.device.android;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Graphics of the display's off-screen image, which canvases paint into.
 */
public class AndroidDisplayGraphics extends Graphics {

    public AndroidDisplayGraphics(Image offScreenImage) {
        super(offScreenImage);
    }
}

package com.lannonia.droidbridge.device;

import com.lannonia.droidbridge.device.interfaces.DisplayableUI;

/**
 * The Android peer of a Canvas: it paints the canvas and shows what was painted.
 */
public interface CanvasUI extends DisplayableUI
{
    void repaint();
    void serviceRepaints();
}

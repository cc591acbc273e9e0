/*
 * Declares what every displayable peer offers: scheduling and attaching its Android view, access
 * to its Displayable and view, item-change notices, the selected item, and painting or updating a
 * rectangle.
 */
package com.lannonia.droidbridge.device.interfaces;

import android.graphics.Rect;
import android.view.View;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;

/**
 * The Android peer of a Displayable.
 */
public interface DisplayableUI
{
    void scheduleCreateAndroidView();
    void attachToAndroidUI();
    Displayable getDisplayable();
    View getView();
    void itemContentsChanged(Item item);
    Item getSelectedItem();
    void paint(Rect clip);
    void updateSurface(Rect r);
}

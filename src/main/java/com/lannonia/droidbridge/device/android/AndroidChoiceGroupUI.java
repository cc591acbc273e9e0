/*
 * Gives a ChoiceGroup an Android peer; the constructor passes the manager and group up to
 * AndroidItemUI, which builds the view.
 */
package com.lannonia.droidbridge.device.android;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.interfaces.IChoiceGroupAccessor;

import javax.microedition.lcdui.ChoiceGroup;

/**
 * Shows a ChoiceGroup's label.
 */
public class AndroidChoiceGroupUI extends AndroidItemUI {

    public AndroidChoiceGroupUI(MIDLetManager manager, ChoiceGroup item, IChoiceGroupAccessor accessor) {
        super(manager, item);
    }
}

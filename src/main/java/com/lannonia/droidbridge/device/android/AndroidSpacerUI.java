package com.lannonia.droidbridge.device.android;

import com.lannonia.droidbridge.app.MIDLetManager;

import javax.microedition.lcdui.Spacer;

/**
 * An empty row at least as large as the Spacer's minimum size.
 */
public class AndroidSpacerUI extends AndroidItemUI {
    private Spacer mSpacer;

    public AndroidSpacerUI(MIDLetManager manager, Spacer item) {
        super(manager, item);
        mSpacer = item;
    }

    @Override
    protected void createAndroidWidgets() {
        super.createAndroidWidgets();
        mView.setMinimumWidth(mSpacer.getMinWidth());
        mView.setMinimumHeight(mSpacer.getMinHeight());
    }
}

/*
 * A base for Android-backed MIDP displayable UIs that holds the manager, activity, screen and
 * displayable, and creates the Android view lazily. `getView` and `scheduleCreateAndroidView` both
 * call `createAndroidView` only while `view` is null, and `attachToAndroidUI` installs the result
 * as the MIDlet content view. The `DisplayableUI` callbacks here do nothing, and `getSelectedItem`
 * returns null.
 */
package com.lannonia.droidbridge.device.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.interfaces.DisplayableUI;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;

public abstract class AndroidDisplayableUI implements DisplayableUI
{
    protected MIDLetManager manager;
    protected MIDletScreen midletScreen;
    protected Activity activity;
    protected Displayable displayable;
    protected View view;

    /**
     * The activity and screen are read once from the manager here, so later changes in the manager
     * are not seen through these fields.
     */
    protected AndroidDisplayableUI(MIDLetManager manager, Displayable displayable)
    {
        this.manager = manager;
        this.displayable = displayable;
        this.activity = manager.getActivity();
        this.midletScreen = manager.getMIDletScreen();
    }

    public void scheduleCreateAndroidView()
    {
        
        // The null check runs inside the posted runnable because `getView` may already have built
        // the view before the runnable runs; the check stops a second view from being created.
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                if (view == null)
                    createAndroidView();
            }
        });
    }
    /**
     * The default does nothing and leaves `view` null, so `getView` returns null and
     * `attachToAndroidUI` does nothing unless a subclass assigns `view` here.
     */
    protected void createAndroidView()
    {
     }

    public void attachToAndroidUI()
    {
        // `getView` may build the view right here, before it is installed.
        View v = getView();
        if (v != null)
        {
            manager.setMidletContentView(v);
            // Focus is requested after the view becomes content, so the new view rather than the
            // old one takes input.
            v.requestFocus();
        }
    }

    @Override
    public void itemContentsChanged(Item item) { }

    @Override
    public Item getSelectedItem() {
        return null;
    }

    @Override
    public void paint(Rect clip) {

    }

    @Override
    public void updateSurface(Rect r)
    {

    }

    public Displayable getDisplayable()
    {
        return displayable;
    }

    public View getView()
    {
        if (view == null)
            createAndroidView();
        return view;
    }
}

package com.lannonia.droidbridge.device.ui;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lannonia.droidbridge.app.MIDLetManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Gives a Command what Android menus show for it.
 */
public class AndroidCommandUI implements CommandUI {
    private MIDLetManager manager;
    private Command command;

    public AndroidCommandUI(MIDLetManager manager, Command command) {
        this.manager = manager;
        this.command = command;
    }

    /**
     * The command's icon, read at each call, or null when it has none.
     */
    public Drawable getDrawable() {
        Image image = command.getImage();
        if (image == null)
            return null;
        return new BitmapDrawable(manager.getActivity().getResources(), image.getBitmap());
    }
}

package com.lannonia.droidbridge.device.android;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannonia.droidbridge.app.MIDLetManager;

import javax.microedition.lcdui.ImageItem;

/**
 * Shows an ImageItem's label and, below it, its image as it is when the view is built.
 */
public class AndroidImageItemUI extends AndroidItemUI {
    private ImageItem mImageItem;

    public AndroidImageItemUI(MIDLetManager manager, ImageItem item) {
        super(manager, item);
        mImageItem = item;
    }

    @Override
    protected void createAndroidWidgets() {
        super.createAndroidWidgets();
        if (mImageItem.getImage() != null) {
            ImageView iv = new ImageView(mActivity);
            iv.setImageBitmap(mImageItem.getImage().getBitmap());
            ((LinearLayout) mView).addView(iv);
        }
    }
}

package com.lannonia.droidbridge.device.interfaces;

import android.graphics.Bitmap;

/**
 * An image backed by an Android bitmap.
 */
public interface IImage
{
    Bitmap getBitmap();
}

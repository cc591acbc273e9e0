/*
 * Wraps an Android Bitmap together with a mutable flag. Images read from a resource are decoded
 * with BitmapFactory and are immutable, while sized images start opaque white and are mutable.
 * Only a mutable image hands out a Graphics, and each one draws into the same bitmap that
 * getBitmap returns.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.interfaces.IImage;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image over an Android bitmap: immutable when read from a resource, mutable when created
 * with a size.
 */
public class Image implements IImage {

    private final Bitmap bitmap;
    private final boolean mutable;

    protected Image(Bitmap bitmap, boolean mutable) {
        this.bitmap = bitmap;
        this.mutable = mutable;
    }

    /**
     * Reads a PNG resource through the MIDlet's resource paths.
     */
    public static Image createImage(String name) throws IOException {
        InputStream in = MIDLetManager.getResourceAsStream(Image.class, name);
        // A missing resource is reported as an IOException here, before any decoding is tried.
        if (in == null)
            throw new IOException("resource not found: " + name);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null when the bytes are not an image it can decode.
            if (bitmap == null)
                throw new IOException("cannot decode " + name);
            return new Image(bitmap, false);
        } finally {
            // The stream is closed both after a successful decode and after a failed one.
            in.close();
        }
    }

    /**
     * A mutable image, white as MIDP has it.
     */
    public static Image createImage(int width, int height) {
        // Zero or negative sizes are rejected before any bitmap is allocated.
        if (width <= 0 || height <= 0)
            throw new IllegalArgumentException();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The new bitmap starts transparent, and eraseColor fills it with opaque white.
        bitmap.eraseColor(0xFFFFFFFF);
        return new Image(bitmap, true);
    }

    public Graphics getGraphics() {
        if (!mutable)
            throw new IllegalStateException();
        // Every call gives a new Graphics with default translation, clip, colour and font, but all
        // of them draw into this one bitmap.
        return new Graphics(this);
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public Bitmap getBitmap() {
        // The bitmap is shared and not copied, so drawing through a Graphics changes what later
        // callers see.
        return bitmap;
    }
}

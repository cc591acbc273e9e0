/*
 * Turns the MIDP face, style and size constants into an anti-aliased Android Paint with a typeface
 * and a pixel text size, and measures heights and widths on that paint. Each getFont or
 * getDefaultFont call builds a new Font, and nothing is cached. Sizes come from the MIDlet
 * preferences when a manager and its preferences exist, and fall back to 12, 16 and 20 pixels
 * otherwise.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.MIDletPreferences;

/**
 * A system font: Android's typeface for the face and style, at the small, medium or large pixel
 * size of the MIDlet preferences.
 */
public final class Font {

    public static final int FACE_SYSTEM = 0;
    public static final int FACE_MONOSPACE = 32;
    public static final int FACE_PROPORTIONAL = 64;
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    public static final int SIZE_SMALL = 8;
    public static final int SIZE_MEDIUM = 0;
    public static final int SIZE_LARGE = 16;

    private final Paint paint;

    private Font(int face, int style, int size) {
        // FACE_SYSTEM and any unknown face both end up as sans-serif, and FACE_PROPORTIONAL maps
        // to serif.
        Typeface family = face == FACE_MONOSPACE ? Typeface.MONOSPACE
                : face == FACE_PROPORTIONAL ? Typeface.SERIF : Typeface.SANS_SERIF;
        // The style bits combine, so STYLE_BOLD | STYLE_ITALIC (3) yields Typeface.BOLD |
        // Typeface.ITALIC; any other bits are ignored.
        int typefaceStyle = ((style & STYLE_BOLD) != 0 ? Typeface.BOLD : 0)
                | ((style & STYLE_ITALIC) != 0 ? Typeface.ITALIC : 0);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(family, typefaceStyle));
        paint.setTextSize(pixelSize(size));
    }

    private static int pixelSize(int size) {
        MIDLetManager manager = MIDLetManager.getInstance();
        // With no manager instance the preferences stay null, and the fixed defaults below are
        // used.
        MIDletPreferences prefs = manager == null ? null : manager.getMIDletPreferences();
        if (size == SIZE_SMALL)
            return prefs == null ? 12 : prefs.getLCDUISmallFontSize();
        if (size == SIZE_LARGE)
            return prefs == null ? 20 : prefs.getLCDUILargeFontSize();
        // Every size other than SIZE_SMALL or SIZE_LARGE gets the medium size, including
        // SIZE_MEDIUM (0) and unknown values.
        return prefs == null ? 16 : prefs.getLCDUIMediumFontSize();
    }

    public static Font getFont(int face, int style, int size) {
        return new Font(face, style, size);
    }

    public static Font getDefaultFont() {
        return new Font(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
    }

    /** A copy of the paint that draws this font. */
    public Paint getPaint() {
        // Graphics sets a colour on the paint it receives, so handing out a copy keeps this font's
        // own paint unchanged.
        return new Paint(paint);
    }

    public int getHeight() {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Ascent is negative, so with an ascent of -15 and a descent of 4 the height is 19.
        return fm.descent - fm.ascent;
    }

    public int stringWidth(String str) {
        // The width is rounded up, so a measured 10.2 gives 11 and the returned width never cuts
        // the text short.
        return (int) Math.ceil(paint.measureText(str));
    }

    public int charsWidth(char[] ch, int offset, int length) {
        return (int) Math.ceil(paint.measureText(ch, offset, length));
    }
}

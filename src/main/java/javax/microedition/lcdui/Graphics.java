/*
 * Keeps MIDP drawing state in fields (translation, clip, colour, font) and applies it on each call
 * to an Android Canvas over the image's bitmap. Every coordinate passed in is shifted by the
 * current translation before drawing. The clip is stored in absolute image coordinates, so the
 * clip getters subtract the translation. Shapes use an opaque fill or hairline stroke paint, and
 * text uses a copy of the font's paint that carries the current colour.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * Draws into an image through an Android Canvas, with MIDP's translation, clip, colour, font and
 * anchors.
 */
public class Graphics {

    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    private final Image image;
    private final android.graphics.Canvas canvas;
    private final Paint fill = new Paint();
    private final Paint stroke = new Paint();
    private int color;
    private Font font;
    private Paint textPaint;
    private int translateX;
    private int translateY;
    // the clip in the image's coordinates
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    protected Graphics(Image image) {
        this.image = image;
        this.canvas = new android.graphics.Canvas(image.getBitmap());
        fill.setStyle(Paint.Style.FILL);
        stroke.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 draws hairlines one pixel wide.
        stroke.setStrokeWidth(0);
        // applyClip restores before it saves, so this first save gives it an unclipped base state
        // to return to.
        canvas.save();
        reset();
    }

    /**
     * Back to the state of a new Graphics: no translation, the whole image as clip, black, the
     * default font.
     */
    protected void reset() {
        // Translation is zeroed before setClip, so the clip covers the whole image in image
        // coordinates.
        translateX = 0;
        translateY = 0;
        setClip(0, 0, image.getWidth(), image.getHeight());
        setColor(0);
        setFont(Font.getDefaultFont());
    }

    public void setColor(int rgb) {
        // The alpha byte is dropped and the paints are always opaque: 0x80FF0000 gives getColor
        // 0xFF0000 and a paint colour of 0xFFFF0000.
        color = rgb & 0xFFFFFF;
        fill.setColor(0xFF000000 | color);
        stroke.setColor(0xFF000000 | color);
        // On the first reset, setColor runs before setFont, so textPaint is still null here.
        if (textPaint != null)
            textPaint.setColor(0xFF000000 | color);
    }

    public int getColor() {
        return color;
    }

    public void setFont(Font font) {
        this.font = font == null ? Font.getDefaultFont() : font;
        // The font's paint copy brings its own colour, so the current colour is applied to it
        // again.
        textPaint = this.font.getPaint();
        textPaint.setColor(0xFF000000 | color);
    }

    public Font getFont() {
        return font;
    }

    public void translate(int x, int y) {
        // Translations add up: translate(5, 0) called twice gives an offset of 10.
        translateX += x;
        translateY += y;
    }

    public void setClip(int x, int y, int width, int height) {
        clipX = x + translateX;
        clipY = y + translateY;
        // Negative sizes become 0, which makes the clip empty.
        clipWidth = Math.max(0, width);
        clipHeight = Math.max(0, height);
        applyClip();
    }

    public void clipRect(int x, int y, int width, int height) {
        Rect clip = new Rect(clipX, clipY, clipX + clipWidth, clipY + clipHeight);
        int left = x + translateX;
        int top = y + translateY;
        // Rect.intersect leaves the rect unchanged when there is no overlap, so the clip is then
        // set empty at its old corner: clip (0,0,10,10) with clipRect(20,20,5,5) becomes 0 by 0 at
        // (0,0).
        if (!clip.intersect(left, top, left + width, top + height))
            clip.set(clipX, clipY, clipX, clipY);
        clipX = clip.left;
        clipY = clip.top;
        clipWidth = clip.width();
        clipHeight = clip.height();
        applyClip();
    }

    private void applyClip() {
        // Restoring first throws away the previous clip, so a setClip can widen the canvas clip
        // again instead of only narrowing it.
        canvas.restore();
        canvas.save();
        canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight);
    }

    public int getClipX() {
        // Reported in translated coordinates: clipX 10 with translateX 4 gives 6.
        return clipX - translateX;
    }

    public int getClipY() {
        return clipY - translateY;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        // The half-pixel offset puts the hairline on pixel centres; drawPoint also covers the end
        // point, so both ends of the line are drawn.
        float ox = translateX + 0.5f;
        float oy = translateY + 0.5f;
        canvas.drawLine(x1 + ox, y1 + oy, x2 + ox, y2 + oy, stroke);
        canvas.drawPoint(x2 + ox, y2 + oy, stroke);
    }

    /** The outline covers width + 1 by height + 1 pixels, as MIDP has it. */
    public void drawRect(int x, int y, int width, int height) {
        // Negative sizes draw nothing.
        if (width < 0 || height < 0)
            return;
        // The half-pixel offset centres the hairline on pixels x through x + width.
        float left = x + translateX + 0.5f;
        float top = y + translateY + 0.5f;
        canvas.drawRect(left, top, left + width, top + height, stroke);
    }

    public void fillRect(int x, int y, int width, int height) {
        // A fill covers exactly width by height pixels, so a zero or negative size draws nothing.
        if (width <= 0 || height <= 0)
            return;
        int left = x + translateX;
        int top = y + translateY;
        canvas.drawRect(left, top, left + width, top + height, fill);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        Path path = new Path();
        path.moveTo(x1 + translateX, y1 + translateY);
        path.lineTo(x2 + translateX, y2 + translateY);
        path.lineTo(x3 + translateX, y3 + translateY);
        path.close();
        canvas.drawPath(path, fill);
    }

    public void drawString(String str, int x, int y, int anchor) {
        int width = font.stringWidth(str);
        // HCENTER wins over RIGHT, and LEFT or no horizontal flag leaves x as given: width 30 at x
        // 100 with HCENTER starts at 85.
        if ((anchor & HCENTER) != 0)
            x -= width / 2;
        else if ((anchor & RIGHT) != 0)
            x -= width;
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        // drawText takes y as the baseline, so BOTTOM lifts the text by the descent. Every anchor
        // without BOTTOM or BASELINE is treated as TOP and moves down by -ascent, for example 15
        // for an ascent of -15.
        if ((anchor & BOTTOM) != 0)
            y -= fm.descent;
        else if ((anchor & BASELINE) == 0)
            y -= fm.ascent;
        canvas.drawText(str, x + translateX, y + translateY, textPaint);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
    }

    /**
     * Draws a part of img; transform must be 0 (none).
     */
    public void drawRegion(Image img, int xSrc, int ySrc, int width, int height, int transform,
            int xDest, int yDest, int anchor) {
        if (transform != 0)
            throw new IllegalArgumentException("transform " + transform);
        // The anchor moves the destination corner: a region 16 wide with HCENTER at x 50 starts at
        // 42.
        if ((anchor & HCENTER) != 0)
            xDest -= width / 2;
        else if ((anchor & RIGHT) != 0)
            xDest -= width;
        if ((anchor & VCENTER) != 0)
            yDest -= height / 2;
        else if ((anchor & BOTTOM) != 0)
            yDest -= height;
        int left = xDest + translateX;
        int top = yDest + translateY;
        // The source and destination rects have the same size, so the region is copied without
        // scaling, and a null paint draws the bitmap as it is.
        canvas.drawBitmap(img.getBitmap(), new Rect(xSrc, ySrc, xSrc + width, ySrc + height),
                new Rect(left, top, left + width, top + height), null);
    }
}

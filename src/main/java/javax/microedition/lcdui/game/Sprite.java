/*
 * Cuts an image into equal frames, numbered left to right and then top to bottom, and draws the
 * current frame with its top-left corner at the sprite's position. paint turns the frame number
 * into a source rectangle and passes it to Graphics.drawRegion with no transform. A new sprite
 * shows frame 0 at (0,0).
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into frames of equal size, left to right and top to bottom, drawn one frame at a
 * time at its position.
 */
public class Sprite {

    private final Image image;
    private final int frameWidth;
    private final int frameHeight;
    private final int columns;
    private final int frameCount;
    private int frame;
    private int x;
    private int y;

    public Sprite(Image image, int frameWidth, int frameHeight) {
        // The frame size must divide the image exactly: a 64 by 32 image with 16 by 16 frames
        // gives 4 columns and 8 frames.
        if (frameWidth <= 0 || frameHeight <= 0 || image.getWidth() % frameWidth != 0
                || image.getHeight() % frameHeight != 0)
            throw new IllegalArgumentException();
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.columns = image.getWidth() / frameWidth;
        this.frameCount = columns * (image.getHeight() / frameHeight);
    }

    public void setFrame(int sequenceIndex) {
        // Valid frames run from 0 to frameCount - 1.
        if (sequenceIndex < 0 || sequenceIndex >= frameCount)
            throw new IndexOutOfBoundsException("frame " + sequenceIndex);
        frame = sequenceIndex;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void paint(Graphics g) {
        // Frame 5 with 4 columns of 16 by 16 is column 1, row 1, which is source (16,16).
        int frameX = (frame % columns) * frameWidth;
        int frameY = (frame / columns) * frameHeight;
        // TOP | LEFT makes (x, y) the frame's top-left corner, and the translation of g still
        // applies.
        g.drawRegion(image, frameX, frameY, frameWidth, frameHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}

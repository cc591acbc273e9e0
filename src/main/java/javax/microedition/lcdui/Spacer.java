/*
 * Holds the minimum width and height of blank space in a form, for the peer to read.
 */
package javax.microedition.lcdui;

/**
 * Blank space in a form.
 */
public class Spacer extends Item {
    private int minWidth;
    private int minHeight;

    public Spacer(int minWidth, int minHeight) {
        // A spacer never has a label.
        super(null);
        // The sizes are stored as given and are not checked.
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }
}

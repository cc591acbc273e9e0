package javax.microedition.lcdui;

/**
 * Not MIDP: one element of a List, a text with an optional icon.
 */
public class ImageStringItem extends Item {
    private String text;
    private Image image;

    public ImageStringItem(String label, String text, Image image) {
        super(label);
        this.text = text;
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public Image getImage() {
        return image;
    }
}

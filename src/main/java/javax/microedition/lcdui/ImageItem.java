package javax.microedition.lcdui;

/**
 * An image in a form. The layout and the alternative text are not used.
 */
public class ImageItem extends Item {
    private Image image;

    public ImageItem(String label, Image img, int layout, String altText) {
        super(label);
        this.image = img;
    }

    public Image getImage() {
        return image;
    }
}

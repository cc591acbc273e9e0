/*
 * Holds a text and an appearance mode for the peer to show, and tells the peer when the text
 * changes.
 */
package javax.microedition.lcdui;

/**
 * A text shown as plain text, a hyperlink or a button.
 */
public class StringItem extends Item {
    private String text;
    private int appearanceMode;

    public StringItem(String label, String text) {
        // Defaults to the PLAIN appearance.
        this(label, text, PLAIN);
    }

    public StringItem(String label, String text, int appearanceMode) {
        super(label);
        this.text = text;
        // The mode is stored without checking it against PLAIN, HYPERLINK or BUTTON.
        this.appearanceMode = appearanceMode;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // The peer is told only after the field is set, so it reads the new text.
        contentsChanged();
    }

    public int getAppearanceMode() {
        return appearanceMode;
    }
}

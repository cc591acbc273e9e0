/*
 * Passes every text operation to the TextBoxUI peer made by the device's UI factory, which holds
 * the text, maximum size, constraints and caret. The box keeps no state of its own besides the
 * peer. The constructor's order matters: the peer is made first, then the title is set, then the
 * peer gets the initial content.
 */
package javax.microedition.lcdui;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.interfaces.TextBoxUI;

/**
 * A screen with one editable text, kept by the peer.
 */
public class TextBox extends Screen {

    public TextBox(String title, String text, int maxSize, int constraints) {
        ui = MIDLetManager.getInstance().getDevice().getUIFactory().createTextBoxUI(this);
        setTitle(title);
        // The initial text, maximum size and constraints go to the peer once, after the title.
        textBoxUI().initUI(text, maxSize, constraints);
    }

    private TextBoxUI textBoxUI() {
        return (TextBoxUI) ui;
    }

    public String getString() {
        return textBoxUI().getString();
    }

    public void setString(String text) {
        textBoxUI().setString(text);
    }

    public int getChars(char[] data) {
        // Returns the number of characters the peer reports having copied into data.
        return textBoxUI().getChars(data);
    }

    public void setChars(char[] data, int offset, int length) {
        textBoxUI().setChars(data, offset, length);
    }

    public void insert(String src, int position) {
        textBoxUI().insert(src, position);
    }

    public void insert(char[] data, int offset, int length, int position) {
        textBoxUI().insert(data, offset, length, position);
    }

    public void delete(int offset, int length) {
        textBoxUI().delete(offset, length);
    }

    public int getMaxSize() {
        return textBoxUI().getMaxSize();
    }

    public int setMaxSize(int maxSize) {
        // Returns the maximum size the peer actually applied, which the caller must use because it
        // can differ from the requested value.
        return textBoxUI().setMaxSize(maxSize);
    }

    public int size() {
        return textBoxUI().size();
    }

    public int getCaretPosition() {
        return textBoxUI().getCaretPosition();
    }

    public int getConstraints() {
        return textBoxUI().getConstraints();
    }

    public void setConstraints(int constraints) {
        textBoxUI().setConstraints(constraints);
    }
}

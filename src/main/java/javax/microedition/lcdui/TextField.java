/*
 * Keeps a form field's text, maximum size, constraints and caret in the item itself. The
 * constructor and setString both go through setText, which turns null into an empty text and puts
 * the caret at the end. Only setString notifies the peer. The text is not checked against the
 * maximum size or the constraints.
 */
package javax.microedition.lcdui;

/**
 * An editable text in a form. The peer writes the user's typing back through setString.
 */
public class TextField extends Item {
    public static final int ANY = 0;
    public static final int EMAILADDR = 1;
    public static final int NUMERIC = 2;
    public static final int PHONENUMBER = 3;
    public static final int URL = 4;
    public static final int DECIMAL = 5;
    public static final int PASSWORD = 0x10000;
    public static final int UNEDITABLE = 0x20000;
    public static final int SENSITIVE = 0x40000;
    public static final int NON_PREDICTIVE = 0x80000;
    public static final int INITIAL_CAPS_WORD = 0x100000;
    public static final int INITIAL_CAPS_SENTENCE = 0x200000;
    /**
     * The low 16 bits hold one of ANY through DECIMAL, and the flags sit above them: NUMERIC |
     * PASSWORD is 0x10002, and masking it gives 2.
     */
    public static final int CONSTRAINT_MASK = 0xFFFF;

    private String text;
    private int maxSize;
    private int constraints;
    private int caretPosition;

    public TextField(String label, String text, int maxSize, int constraints) {
        super(label);
        this.maxSize = maxSize;
        this.constraints = constraints;
        // During construction only the field is set; setString would also notify the peer that the
        // Item constructor has just made.
        setText(text);
    }

    public String getString() {
        return text;
    }

    /**
     * A null text empties the field. The caret goes to the end of the text.
     */
    public void setString(String text) {
        setText(text);
        // The notification comes after setText, so the peer reads the new text and caret.
        contentsChanged();
    }

    private void setText(String text) {
        // A null text becomes "", so size() returns 0 rather than failing.
        this.text = (text == null) ? "" : text;
        // The caret goes after the last character: for "abc" it is 3.
        caretPosition = this.text.length();
    }

    public int size() {
        return text.length();
    }

    public int getConstraints() {
        return constraints;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getCaretPosition() {
        return caretPosition;
    }
}

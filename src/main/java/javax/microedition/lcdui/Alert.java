package javax.microedition.lcdui;

import com.lannonia.droidbridge.app.MIDLetManager;

/**
 * A message shown for a while, or until one of its commands is chosen. Without a listener of its
 * own, dismissing it moves on to the screen given with it to Display.setCurrent.
 */
public class Alert extends Screen {
    public static final int FOREVER = -2;
    public static final Command DISMISS_COMMAND = new Command("", Command.OK, 0);

    private static final int DEFAULT_TIMEOUT = 2000;

    private String text;
    private int timeout = DEFAULT_TIMEOUT;

    /**
     * The peer shows the title and the text; the image and the type are not shown.
     */
    public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
        ui = MIDLetManager.getInstance().getDevice().getUIFactory().createAlertUI(this);
        setTitle(title);
        text = alertText;
    }

    public String getString() {
        return text;
    }

    public void setString(String str) {
        text = str;
    }

    /**
     * In milliseconds, or FOREVER.
     */
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int time) {
        timeout = time;
    }
}

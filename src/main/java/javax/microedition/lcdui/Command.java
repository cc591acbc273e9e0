package javax.microedition.lcdui;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.ui.CommandUI;

/**
 * A labelled action the user can choose. Its peer is created on the first getUi, because static
 * commands such as List.SELECT_COMMAND exist before any MIDLetManager.
 */
public class Command {
    public static final int SCREEN = 1;
    public static final int BACK = 2;
    public static final int CANCEL = 3;
    public static final int OK = 4;
    public static final int HELP = 5;
    public static final int STOP = 6;
    public static final int EXIT = 7;
    public static final int ITEM = 8;

    private String label;
    private String longLabel;
    private int commandType;
    private int priority;
    private Image image;
    private CommandUI ui;

    public Command(String label, int commandType, int priority) {
        this(label, null, commandType, priority);
    }

    public Command(String shortLabel, String longLabel, int commandType, int priority) {
        this.label = shortLabel;
        this.longLabel = longLabel;
        this.commandType = commandType;
        this.priority = priority;
    }

    public String getLabel() {
        return label;
    }

    public String getLongLabel() {
        return longLabel;
    }

    public int getCommandType() {
        return commandType;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Not MIDP: the icon shown next to the command in menus, or null.
     */
    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public CommandUI getUi() {
        if (ui == null)
            ui = MIDLetManager.getInstance().getDevice().getUIFactory().createCommandUI(this);
        return ui;
    }
}

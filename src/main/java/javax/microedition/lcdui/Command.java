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
    public static final int OK = 4;
    public static final int EXIT = 7;
    public static final int ITEM = 8;

    private String label;
    private Image image;
    private CommandUI ui;

    /**
     * The menus show commands in the order they were added, so the type and the priority are not
     * kept.
     */
    public Command(String label, int commandType, int priority) {
        this.label = label;
    }

    public String getLabel() {
        return label;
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

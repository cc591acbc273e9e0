package javax.microedition.lcdui;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.interfaces.IItemAccessor;
import com.lannonia.droidbridge.device.interfaces.ItemUI;

import java.util.Vector;

/**
 * Something a Form shows. The peer is created in the constructor; it reads the item only when it
 * builds its widgets, so subclass fields set after this constructor are seen.
 */
public abstract class Item {
    public static final int PLAIN = 0;
    public static final int HYPERLINK = 1;
    public static final int BUTTON = 2;

    public static final int LAYOUT_DEFAULT = 0;

    private String label;
    private Screen owner;
    private Vector<Command> commands = new Vector<Command>();
    private Command defaultCommand;
    private ItemCommandListener itemCommandListener;
    private ItemUI itemUI;

    protected Item(String label) {
        this.label = label;
        itemUI = MIDLetManager.getInstance().getDevice().getUIFactory().createItemUI(this, createAccessor());
    }

    /**
     * The accessor handed to the peer; CustomItem and ChoiceGroup return their own kinds.
     */
    IItemAccessor createAccessor() {
        return new IItemAccessor() {
            public Command getDefaultCommand() {
                return defaultCommand;
            }
        };
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        contentsChanged();
    }

    /**
     * Not MIDP: the screen that holds this item, or null.
     */
    public Screen getOwner() {
        return owner;
    }

    /**
     * Not MIDP: set by the form's peer when it takes or releases the item.
     */
    public void setOwner(Screen owner) {
        this.owner = owner;
    }

    public void addCommand(Command cmd) {
        if (!commands.contains(cmd))
            commands.addElement(cmd);
    }

    /**
     * The default command is also one of the item's commands.
     */
    public void setDefaultCommand(Command cmd) {
        defaultCommand = cmd;
        if (cmd != null)
            addCommand(cmd);
    }

    public Command getDefaultCommand() {
        return defaultCommand;
    }

    public void setItemCommandListener(ItemCommandListener l) {
        itemCommandListener = l;
    }

    public ItemCommandListener getItemCommandListener() {
        return itemCommandListener;
    }

    /**
     * Not MIDP: a copy of the item's commands in the order they were added.
     */
    public Vector<Command> getCommands() {
        return new Vector<Command>(commands);
    }

    public boolean hasCommands() {
        return !commands.isEmpty();
    }

    /**
     * Not MIDP: the peer, or null for an item kind the device does not show.
     */
    public ItemUI getItemUI() {
        return itemUI;
    }

    /**
     * Lets the peer show the item's current state.
     */
    void contentsChanged() {
        if (itemUI != null)
            itemUI.itemContentsChanged(this);
    }
}

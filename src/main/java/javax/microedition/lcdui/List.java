/*
 * Shows a screen of choices through the ListUI peer made by the device's UI factory, which stores
 * the elements, the selection, fonts and fit policy. Each append, insert or set wraps the text and
 * icon in a new unlabelled ImageStringItem. The list type is fixed by the constructor. Only an
 * IMPLICIT list has a select command: it starts as SELECT_COMMAND and setSelectCommand can replace
 * or clear it.
 */
package javax.microedition.lcdui;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.interfaces.ListUI;

/**
 * A screen of choices. Each element is an ImageStringItem kept by the peer. A tap on an IMPLICIT
 * list sends its select command.
 */
public class List extends Screen implements Choice {
    /**
     * One shared instance, which setSelectCommand tells apart from other commands by identity; it
     * has an empty label, type SCREEN and priority 0.
     */
    public static final Command SELECT_COMMAND = new Command("", Command.SCREEN, 0);

    private int listType;
    private Command selectCommand;

    public List(String title, int listType) {
        // The peer has to exist before setTitle and before any element calls.
        ui = MIDLetManager.getInstance().getDevice().getUIFactory().createListUI(this);
        setTitle(title);
        this.listType = listType;
        // Other list types keep a null select command, and setSelectCommand leaves it null.
        if (listType == IMPLICIT)
            selectCommand = SELECT_COMMAND;
    }

    public List(String title, int listType, String[] stringElements, Image[] imageElements) {
        this(title, listType);
        // stringElements must not be null. When imageElements is given it must be at least as
        // long, and a null imageElements gives every element no icon.
        for (int i = 0; i < stringElements.length; i++)
            append(stringElements[i], imageElements == null ? null : imageElements[i]);
    }

    private ListUI listUI() {
        return (ListUI) ui;
    }

    /**
     * Not MIDP.
     */
    public int getListType() {
        return listType;
    }

    /**
     * Not MIDP: the command a tap sends, or null.
     */
    public Command getSelectCommand() {
        return selectCommand;
    }

    /**
     * Only an IMPLICIT list has a select command. Any other command also joins the list's commands.
     */
    public void setSelectCommand(Command command) {
        // A call on a non-IMPLICIT list is ignored without any error.
        if (listType != IMPLICIT)
            return;
        // SELECT_COMMAND itself and null are never added to the list's commands.
        if (command != null && command != SELECT_COMMAND)
            addCommand(command);
        // Passing null clears the select command, so getSelectCommand then returns null.
        selectCommand = command;
    }

    public int append(String stringPart, Image imagePart) {
        // The index of the new element comes from the peer.
        return listUI().append(new ImageStringItem(null, stringPart, imagePart));
    }

    public void insert(int elementNum, String stringPart, Image imagePart) {
        listUI().insert(elementNum, new ImageStringItem(null, stringPart, imagePart));
    }

    public void set(int elementNum, String stringPart, Image imagePart) {
        listUI().set(elementNum, new ImageStringItem(null, stringPart, imagePart));
    }

    public void delete(int elementNum) {
        listUI().delete(elementNum);
    }

    public void deleteAll() {
        listUI().deleteAll();
    }

    public int size() {
        return listUI().size();
    }

    public String getString(int elementNum) {
        return listUI().getString(elementNum);
    }

    public int getSelectedIndex() {
        return listUI().getSelectedIndex();
    }

    public boolean isSelected(int elementNum) {
        return listUI().isSelected(elementNum);
    }

    public void setSelectedIndex(int elementNum, boolean selected) {
        listUI().setSelectedIndex(elementNum, selected);
    }

    public void setFitPolicy(int fitPolicy) {
        listUI().setFitPolicy(fitPolicy);
    }

    public void setFont(int elementNum, Font font) {
        listUI().setFont(elementNum, font);
    }
}

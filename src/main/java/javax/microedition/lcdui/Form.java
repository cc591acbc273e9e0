/*
 * Shows a screen of items by passing every call to the FormUI peer made by the device's UI
 * factory, which stores the items and their indexes. The string and image appends first wrap their
 * argument in an unlabelled StringItem or ImageItem and then go through append(Item).
 */
package javax.microedition.lcdui;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.interfaces.FormUI;

/**
 * A screen of items. The items live in the peer, which checks owners and indexes.
 */
public class Form extends Screen {

    public Form(String title) {
        // The peer has to exist before setTitle, because every later call works through ui.
        ui = MIDLetManager.getInstance().getDevice().getUIFactory().createFormUI(this);
        setTitle(title);
    }

    public Form(String title, Item[] items) {
        this(title);
        // A null array gives an empty form, and items are appended in array order, so item i ends
        // up at index i of a new form.
        if (items != null) {
            for (int i = 0; i < items.length; i++)
                append(items[i]);
        }
    }

    private FormUI formUI() {
        return (FormUI) ui;
    }

    public int append(Item item) {
        // The returned index is whatever the peer reports for the new item.
        return formUI().append(item);
    }

    public int append(String str) {
        return append(new StringItem(null, str));
    }

    public int append(Image img) {
        return append(new ImageItem(null, img, ImageItem.LAYOUT_DEFAULT, null));
    }

    public void insert(int itemNum, Item item) {
        formUI().insert(itemNum, item);
    }

    public void set(int itemNum, Item item) {
        formUI().set(itemNum, item);
    }

    public void delete(int itemNum) {
        formUI().delete(itemNum);
    }

    public void deleteAll() {
        formUI().deleteAll();
    }

    public int size() {
        return formUI().size();
    }

    public Item get(int itemNum) {
        return formUI().getItem(itemNum);
    }
}

package javax.microedition.lcdui;

import com.lannonia.droidbridge.device.interfaces.FormUI;

/**
 * A Displayable built from Android widgets. Item peers report clicks and focus here; only a
 * form's peer acts on them.
 */
public abstract class Screen extends Displayable {

    /**
     * Not MIDP: the item's widget was clicked, so its default command is sent.
     */
    public void itemClicked(Item item) {
        if (ui instanceof FormUI)
            ((FormUI) ui).itemClicked(item);
    }

    /**
     * Not MIDP: the item's widget got the focus, so it becomes the selected item.
     */
    public void itemFocusReceived(Item item) {
        if (ui instanceof FormUI)
            ((FormUI) ui).itemFocusReceived(item);
    }
}

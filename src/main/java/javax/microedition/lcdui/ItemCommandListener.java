package javax.microedition.lcdui;

/**
 * Receives the commands chosen on an Item.
 */
public interface ItemCommandListener {
    void commandAction(Command c, Item item);
}

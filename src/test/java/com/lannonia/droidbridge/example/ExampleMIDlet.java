/*
 * Builds a small lcdui demo on the first start: a form with a plain item, a hyperlink, a button
 * and a text field, then an implicit list of three colour-swatch rows, a text box and a timed
 * alert. The MIDlet is the listener for every screen command and every item command. Both listener
 * methods log the command first and then switch screens; messages appear through the alert, which
 * then hands over to a given screen.
 */
package com.lannonia.droidbridge.example;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * A small MIDlet of lcdui screens: a form, an implicit list with icons, a text box and an alert,
 * with commands between them. Run it with MIDlet-1 = "Example,,com.lannonia.droidbridge.example.ExampleMIDlet".
 * Every command it receives is logged as "label@screen-or-item-label".
 */
public class ExampleMIDlet extends MIDlet implements CommandListener, ItemCommandListener {
    /**
     * Set by the constructor, so it refers to the most recently constructed MIDlet and lets
     * outside code reach its screens and log.
     */
    public static ExampleMIDlet instance;
    /**
     * Each entry is appended before the command is handled, so commands that change nothing are
     * recorded too.
     */
    public final Vector<String> log = new Vector<String>();

    public Form form;
    public List list;
    public TextBox textBox;
    public Alert alert;
    public TextField name;

    public final Command toList = new Command("List", Command.SCREEN, 1);
    public final Command toText = new Command("Text", Command.SCREEN, 2);
    public final Command exit = new Command("Exit", Command.EXIT, 3);
    public final Command back = new Command("Back", Command.BACK, 1);
    public final Command remove = new Command("Remove", Command.SCREEN, 2);
    public final Command save = new Command("Save", Command.OK, 1);
    /**
     * The three ITEM commands are bound to items, not screens, so they reach
     * commandAction(Command, Item) instead of the screen listener.
     */
    public final Command hello = new Command("Hello", Command.ITEM, 1);
    public final Command open = new Command("Open", Command.ITEM, 1);
    public final Command send = new Command("Send", Command.ITEM, 1);

    public ExampleMIDlet() {
        instance = this;
    }

    protected void startApp() {
        // MIDP calls startApp again on each resume; returning here keeps the existing screens, the
        // list edits and the current display.
        if (form != null)
            return;
        form = new Form("Example form");
        form.append(new StringItem("Plain", "A plain StringItem"));
        form.append(item(new StringItem("Hyperlink", "Open the list", Item.HYPERLINK), open));
        form.append(item(new StringItem("Button", "Say hello", Item.BUTTON), hello));
        name = new TextField("Name", "", 12, TextField.ANY);
        // Making send the default command lets the field's select action fire it through the item
        // listener without a menu.
        name.setDefaultCommand(send);
        name.setItemCommandListener(this);
        form.append(name);
        screen(form, toList, toText, exit);

        list = new List("Example list", List.IMPLICIT);
        String[] rows = { "Red", "Green", "Blue" };
        // Colours pair with rows by index: Red gets 0xff0000, Green 0x00ff00 and Blue 0x0000ff.
        int[] colors = { 0xff0000, 0x00ff00, 0x0000ff };
        for (int i = 0; i < rows.length; i++) {
            Image icon = Image.createImage(32, 32);
            Graphics g = icon.getGraphics();
            g.setColor(colors[i]);
            g.fillRect(0, 0, 32, 32);
            list.append(rows[i], icon);
        }
        // An IMPLICIT list with a command listener reports a row selection as List.SELECT_COMMAND
        // to commandAction(Command, Displayable).
        screen(list, back, remove);

        textBox = new TextBox("Example text box", "Edit me", 40, TextField.ANY);
        screen(textBox, save, back);

        // The text starts empty because show sets it before each display.
        alert = new Alert("Example alert", "", null, null);
        // A 2000 ms timeout makes the alert dismiss itself, after which the screen given to show
        // appears.
        alert.setTimeout(2000);
        Display.getDisplay(this).setCurrent(form);
    }

    private Item item(Item item, Command c) {
        item.addCommand(c);
        item.setItemCommandListener(this);
        return item;
    }

    private void screen(Displayable d, Command a, Command b) {
        d.addCommand(a);
        d.addCommand(b);
        d.setCommandListener(this);
    }

    /**
     * Adds a and b through the two-command version, then c, so the commands are added in argument
     * order.
     */
    private void screen(Displayable d, Command a, Command b, Command c) {
        screen(d, a, b);
        d.addCommand(c);
    }

    public void commandAction(Command c, Displayable d) {
        // The key uses the screen title, so pressing Back on the list logs "Back@Example list".
        log.add(c.getLabel() + "@" + d.getTitle());
        Display display = Display.getDisplay(this);
        if (c == List.SELECT_COMMAND) {
            show(list.getString(list.getSelectedIndex()) + " chosen", list);
        } else if (c == remove && list.getSelectedIndex() >= 0) {
            list.delete(list.getSelectedIndex());
        } else if (c == save) {
            // Returns to the form, not the text box, once the alert closes.
            show("Saved: " + textBox.getString(), form);
        } else if (c == toList) {
            display.setCurrent(list);
        } else if (c == toText) {
            display.setCurrent(textBox);
        } else if (c == back) {
            display.setCurrent(form);
        } else if (c == exit) {
            notifyDestroyed();
        }
    }

    public void commandAction(Command c, Item item) {
        // The key uses the item label, so the button logs "Hello@Button" and the text field's
        // default command logs "Send@Name".
        log.add(c.getLabel() + "@" + item.getLabel());
        if (c == open)
            Display.getDisplay(this).setCurrent(list);
        else if (c == hello)
            show("Hello!", form);
        else if (c == send)
            show("Hello, " + name.getString(), form);
    }

    private void show(String text, Displayable next) {
        alert.setString(text);
        // Display.setCurrent(alert, next) shows the alert first and makes next current when it is
        // dismissed.
        Display.getDisplay(this).setCurrent(alert, next);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}

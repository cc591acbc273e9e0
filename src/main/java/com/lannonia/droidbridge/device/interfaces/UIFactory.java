/*
 * Maps each lcdui object to its Android peer, one factory method per kind.
 */
package com.lannonia.droidbridge.device.interfaces;

import com.lannonia.droidbridge.device.CanvasUI;
import com.lannonia.droidbridge.device.ui.CommandUI;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

/**
 * Creates the Android peer of each lcdui object.
 */
public interface UIFactory
{
    AlertUI createAlertUI(Alert alert);
    CanvasUI createCanvasUI(Canvas canvas);
    CommandUI createCommandUI(Command command);
    FormUI createFormUI(Form form);
    ListUI createListUI(List list);
    TextBoxUI createTextBoxUI(TextBox textBox);
    /**
     * The accessor goes with the item, so a peer can reach what the item keeps out of the public
     * API, such as a CustomItem's traversal.
     */
    ItemUI createItemUI(Item item, IItemAccessor itemAccessor);
    /**
     * A game canvas gets a plain DisplayableUI and not the CanvasUI a Canvas gets.
     */
    DisplayableUI createGameCanvasUI(Canvas canvas);
}

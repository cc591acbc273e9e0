package com.lannonia.droidbridge.device.interfaces;

import javax.microedition.lcdui.Item;

/**
 * The Android peer of a Form; it keeps the form's items.
 */
public interface FormUI extends DisplayableUI
{
    int append(Item item);
    void delete(int itemNum);
    void deleteAll();
    void insert(int itemNum, Item item);
    void set(int itemNum, Item item);
    int size();
    Item getItem(int itemNum);
    void itemFocusReceived(Item item);
    void itemClicked(Item item);
}

/*
 * Declares the peer a List talks to, which holds the elements and their selection state. Index
 * arguments follow List's element numbering.
 */
package com.lannonia.droidbridge.device.interfaces;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Item;

/**
 * The Android peer of a List; it keeps the elements as items.
 */
public interface ListUI extends DisplayableUI
{
    int getSelectedIndex();
    String getString(int elementNum);
    /**
     * Elements travel as Items, so append, insert and set take an Item and not the string and
     * image a List element has.
     */
    int append(Item item);
    int size();
    void delete(int elementNum);
    void deleteAll();
    void insert(int elementNum, Item item);
    boolean isSelected(int elementNum);
    void set(int elementNum, Item item);
    void setFont(int elementNum, Font font);
    void setSelectedIndex(int elementNum, boolean selected);
    void setFitPolicy(int fitPolicy);
}

/*
 * Declares the peer a TextBox talks to, which holds its text, caret, constraints and maximum size.
 * initUI sets all three at once.
 */
package com.lannonia.droidbridge.device.interfaces;

/**
 * The Android peer of a TextBox; it keeps the text.
 */
public interface TextBoxUI extends DisplayableUI
{
    void initUI(String text, int maxSize, int constraints);
    void setConstraints(int constraints);
    int getCaretPosition();
    String getString();
    void setString(String text);
    /**
     * Returns an int, like TextBox.setMaxSize, whose result is the capacity actually assigned.
     */
    int setMaxSize(int maxSize);
    void delete(int offset, int length);
    int getChars(char[] data);
    int getConstraints();
    int getMaxSize();
    void insert(char[] data, int offset, int length, int position);
    void insert(String src, int position);
    void setChars(char[] data, int offset, int length);
    int size();
}

package com.lannonia.droidbridge.device.interfaces;

/**
 * Receives the edits the user makes in a text widget.
 */
public interface ITextChanged
{
    void onTextChanged(CharSequence s, int start, int before, int count);
}

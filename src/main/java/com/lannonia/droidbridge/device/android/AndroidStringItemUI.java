/*
 * Renders a MIDP StringItem as an Android text widget chosen by its appearance mode: a Button for
 * BUTTON, a clickable bold TextView for HYPERLINK and a plain TextView otherwise. updateItemUI
 * drives the work. It creates the widget the first time there is something to show, sets its text
 * on each call, and removes it from the item's container when the text becomes empty. A click on
 * the button or the link sends the item's first command to its ItemCommandListener.
 */
package com.lannonia.droidbridge.device.android;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannonia.droidbridge.app.MIDLetManager;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

public class AndroidStringItemUI extends AndroidItemUI {

    /**
     * Current text widget, or null while none is shown; the create and update paths both read and
     * reset it.
     */
    private TextView mText;
    private StringItem mStringItem;

    public AndroidStringItemUI(MIDLetManager manager, StringItem item) {
        super(manager, item);
        mStringItem = item;
    }

    private void createAndroidTextView() {
        int appearance = mStringItem.getAppearanceMode();
        if (appearance == StringItem.HYPERLINK) {
            createHyperlinkTextView();
        } else if (appearance == StringItem.BUTTON) {
            createButtonView();
        } else {
            createPlainTextView();
        }
        
        // Add new Text View to layout
        ((ViewGroup) mView).addView(mText);
    }

    protected void updateItemUI() {
        super.updateItemUI();
        // The string widgets are refreshed after the base item update on every call.
        updateStringItemWidgets();
    }

    private void createButtonView() {
        mText = new Button(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 4-pixel side margins match those of the plain text view.
        lp.rightMargin = 4;
        lp.leftMargin = 4;
        mText.setLayoutParams(lp);
        mText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // Only the first command is sent; with no commands or no listener the click does
               // nothing.
               Vector<Command> commands = getItem().getCommands();
               if ( commands != null && commands.size() > 0) {
                   Command cmd = commands.get(0);
                   ItemCommandListener listener = mStringItem.getItemCommandListener();
                   if (listener != null) {
                       listener.commandAction(cmd, mStringItem);
                   }
               }               
            }
        });        
    }
    
    private void createHyperlinkTextView() {
        mText = new TextView(mActivity);
        mText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));        
        mText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // Same dispatch as the button: the first command goes to the item's listener, if
               // both exist.
               Vector<Command> commands = mStringItem.getCommands();
               if ( commands != null && commands.size() > 0) {
                   Command cmd = commands.get(0);
                   ItemCommandListener listener = mStringItem.getItemCommandListener();
                   if (listener != null) {
                       listener.commandAction(cmd, mStringItem);
                   }
               }               
            }
        });        
    }

    private void createPlainTextView() {
        mText = new TextView(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        mText.setTextSize(16);  // TODO check into real font size from host
        lp.rightMargin = 4;
        lp.leftMargin = 4;
        mText.setLayoutParams(lp);
    }

    private void updateStringItemWidgets() {
        // A button is shown even when it has no text
        String text = mStringItem.getText();
        boolean hasText;
        int appearance = mStringItem.getAppearanceMode();
        
        // A PLAIN or HYPERLINK item with null or empty text counts as having no text.
        if ( appearance == StringItem.BUTTON  
                || (text !=  null && text.length() > 0)) {
            hasText = true;
        } else {
            hasText = false;
        }

        if (hasText) {
            // The widget is created on the first update that has text and kept for later updates.
            if (mText == null) {
                // not yet created
                createAndroidTextView();
            }
            if (appearance == StringItem.HYPERLINK) {
                // Create URL link
                SpannableString spanStr = new SpannableString(mStringItem.getText());
                // Bold covers the whole text; EXCLUSIVE_EXCLUSIVE keeps characters added at either
                // end unstyled.
                spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanStr.setSpan(new URLSpan("http://www.bbc.com"), 0, text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mText.setText(spanStr);
                
            } else {
                mText.setText(text);
            }            
        } else {
            // Removing the widget and setting mText to null means the next non-empty text builds a
            // new one.
            if (mText != null) {
                ((ViewGroup) mView).removeView(mText);
                mText = null;
            }
        }        
    }
}

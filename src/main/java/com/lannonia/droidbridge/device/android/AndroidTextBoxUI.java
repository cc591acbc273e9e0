/*
 * Backs a MIDP TextBox with an Android EditText while keeping the text in its own
 * SpannableStringBuilder, editText, which the text methods read and change under
 * MIDletScreen.LOCK. initUI must run first, because it creates that buffer and schedules the
 * widget build. MIDlet edits change the buffer and queue one MSG_UPDATE_TEXT message, which copies
 * the buffer into the widget. Typing in the widget flows back through a TextWatcher that replaces
 * the buffer contents. A caret position, length limit or constraint set before the widget exists
 * is stored and applied when the widget is built.
 */
package com.lannonia.droidbridge.device.android;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.device.interfaces.TextBoxUI;
import com.lannonia.droidbridge.device.ui.AndroidDisplayableUI;

import java.nio.CharBuffer;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class AndroidTextBoxUI extends AndroidDisplayableUI implements TextBoxUI {
    private EditText mEditView;
    /**
     * Model text; created in initUI, so every method that reads it needs initUI to have run first.
     */
    private SpannableStringBuilder editText;
    private int constraints;
    /**
     * -1 means no caret position was set before the widget existed.
     */
    private int initialCaretPosition = -1;
    private int maxSize;
    /**
     * True while an update message is queued, so a burst of edits sends only one message.
     */
    private boolean textUpdatePending;
    
    private static final int MSG_UPDATE_TEXT = 1;
    
    /**
     * Runs on the looper of the thread that creates it in createAndroidView and copies the whole
     * model text into the widget.
     */
    private class UpdateTextHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_TEXT:
                synchronized(MIDletScreen.LOCK) {
                    if (mEditView != null) {
                        mEditView.setText(editText.toString());    
                    }
                    // Cleared under the lock after the copy; every edit made while the message was
                    // queued is already in this copy, and later edits queue a new message.
                    textUpdatePending = false;
                }
                break;
            }
        }
    }    

    /**
     * Null until createAndroidView runs, and until then scheduleUpdateTextBoxString sends nothing.
     */
    private UpdateTextHandler uiHandler;

    public AndroidTextBoxUI(MIDLetManager manager, TextBox textBox) {
        super(manager, textBox);
    }

    public void initUI(String text, int maxSize, int constraints) {
        // A null text starts the box empty.
        if (text == null) {
            text = "";
        }
        editText = new SpannableStringBuilder(text);
        this.constraints = constraints;
        // The length filter is attached after the initial text is placed, so it limits only later
        // edits to the model.
        setMaxSize(maxSize);
        scheduleCreateAndroidView();
    }

    @Override
    protected void createAndroidView() {
        // Set Linear Layout
        view = new LinearLayout(activity);
        ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // Create handler
        uiHandler = new UpdateTextHandler();

        // Determine if the keyboard should be shown when the edit field
        // gets focus
        boolean autoSoftInput = manager.getMIDletPreferences().getTextBoxAutoSoftInput();

        // Widget setup holds the lock, so the model cannot change between copying its text and
        // attaching the listeners.
        synchronized (MIDletScreen.LOCK) {
            // Create edit text field
            if (autoSoftInput) {
                // Need to override the edit text so that the keyboard is removed when the screen is exited
                mEditView = new EditText(activity) {
                    // Hides the soft keyboard when the field leaves the window, because in this
                    // mode the keyboard is shown on focus.
                    @Override
                    protected void onDetachedFromWindow() {
                        super.onDetachedFromWindow();
                        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
                    }
                };                
            } else {
                mEditView = new EditText(activity);
            }

            // The widget starts from the model's current text, which includes edits made before it
            // existed, so any queued update is no longer needed.
            mEditView.setText(editText.toString());
            textUpdatePending = false;

            // Set the max size of the view
            setMaxSize(maxSize);

            mEditView.setVerticalScrollBarEnabled(true);
            mEditView.setSingleLine(false);
            // Default multi-line text input; setConstraints below replaces it for the chosen mode.
            mEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

            mEditView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            mEditView.setGravity(Gravity.TOP);

            mEditView.addTextChangedListener(new TextWatcher() {
                // Each widget edit replaces the whole model text; when the handler pushes model
                // text into the widget, this writes the same text back.
                public void afterTextChanged(Editable text) {
                    synchronized (MIDletScreen.LOCK) {
                        Editable e = getEditableText();
                        if (e != null) {
                            e.replace(0, e.length(), text.toString());
                        }
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {
                }
            });

            // The keyboard is shown on focus only when auto soft input is enabled.
            if (autoSoftInput) {
                mEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            InputMethodManager imm = (InputMethodManager)activity
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                });
            }

            // Applied after the default input type so that the constraint mode takes effect.
            setConstraints(constraints);

            // Set caret position
            if (initialCaretPosition >= 0) {
                // A caret position stored before the widget existed is applied now.
                setCaretPosition(initialCaretPosition);
            }

            // Add the Edit view to the root view.
            ((LinearLayout) view).addView(mEditView);
        }
    }

    /**
     * @see javax.microedition.lcdui.TextBox#setConstraints(int)
     */
    public void setConstraints(int constraints) {
        // The constraints are always stored; the widget changes only if it exists, and
        // createAndroidView applies the stored value later.
        synchronized (MIDletScreen.LOCK) {
            this.constraints = constraints;
            if (mEditView != null) {
                // Only the mode under CONSTRAINT_MASK picks the input type; the PASSWORD bit is
                // checked below.
                switch (constraints & TextField.CONSTRAINT_MASK) {
                case TextField.ANY:
                    mEditView.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    break;
                case TextField.EMAILADDR:
                    mEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                case TextField.NUMERIC:
                    mEditView.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case TextField.PHONENUMBER:
                    mEditView.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                case TextField.URL:
                    mEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
                    // URL mode also forces single-line input.
                    mEditView.setSingleLine(true);
                    break;
                case TextField.DECIMAL:
                    mEditView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
                case TextField.PASSWORD:
                    mEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                case TextField.UNEDITABLE:
                case TextField.SENSITIVE:
                case TextField.NON_PREDICTIVE:
                case TextField.INITIAL_CAPS_WORD:
                case TextField.INITIAL_CAPS_SENTENCE:
                    mEditView.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    break;
                }

                // setOnClickListener makes the view clickable, so clickable is turned off after
                // it.
                mEditView.setOnClickListener(null);
                mEditView.setClickable(false);
                // This is a bit test, so any value with the PASSWORD bit gets the password
                // variation, masked text and a monospace font.
                if ((constraints & TextField.PASSWORD) != 0) {
                    // Keeps the input class and flags and swaps only the variation; e.g. EMAILADDR
                    // with the PASSWORD bit turns the email variation into the password variation.
                    mEditView.setInputType((mEditView.getInputType() & ~InputType.TYPE_MASK_VARIATION)
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEditView
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    mEditView.setTypeface(Typeface.MONOSPACE);
                }
            }
        }
    }

    /* TextBox API */

    public int getCaretPosition() {
        synchronized (MIDletScreen.LOCK) {
            if (mEditView != null) {
                // With a widget the caret is its selection start; before that it is the stored
                // position, or 0 when none was set.
                return mEditView.getSelectionStart();
            }
            return (initialCaretPosition < 0) ? 0 : initialCaretPosition;            
        }
    }

    public void setCaretPosition(int position) {
        synchronized (MIDletScreen.LOCK) {
            if (mEditView != null) {
                // The position is applied to the text the widget shows.
                Editable e = mEditView.getText();
                Selection.setSelection(e, position);
            } else {
                // Stored until createAndroidView applies it to the new widget.
                initialCaretPosition = position;
            }
        }
    }

    public String getString() {
        synchronized (MIDletScreen.LOCK) {
            Editable e = getEditableText();
            // Returns the model text, which the TextWatcher keeps equal to what the user typed.
            return e.toString();
        }
    }

    public void setString(String text) {
        synchronized (MIDletScreen.LOCK) {
            Editable e = getEditableText();
            // The replacement passes through the length filter; e.g. with maxSize 5,
            // setString("abcdefg") leaves "abcde".
            e.replace(0, e.length(), text);
            // The widget shows the new text only after the queued message runs.
            scheduleUpdateTextBoxString();
        }
    }

    public int setMaxSize(int maxSize) {
        synchronized (MIDletScreen.LOCK) {
            this.maxSize = maxSize;
            // Replaces any earlier filters on the model and, once it exists, on the widget.
            InputFilter.LengthFilter filter = new InputFilter.LengthFilter(maxSize);
            Editable e = getEditableText();
            // A LengthFilter of 0 keeps every later insertion out of the model.
            e.setFilters(new InputFilter[] { filter });
            if (mEditView != null) {
                mEditView.setFilters(new InputFilter[] { filter });
            }
            // Returns the requested size as given.
            return maxSize;
        }
    }

    private Editable getEditableText() {
        return editText;
    }

    /* TextField API */
    public void delete(int offset, int length) {
        synchronized (MIDletScreen.LOCK) {
            Editable e = getEditableText();
            // Removes the characters from offset to offset + length - 1; e.g. delete(1, 2) on
            // "abcd" leaves "ad".
            e.delete(offset, offset + length);
            scheduleUpdateTextBoxString();
        }
    }

    public int getChars(char[] data) {
        synchronized (MIDletScreen.LOCK) {
            Editable e = getEditableText();
            // Copies the whole model into data from index 0, so data must hold at least size()
            // characters.
            e.getChars(0, e.length(), data, 0);
            return e.length();
        }
    }

    public int getConstraints() {
        return constraints;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void insert(char[] data, int offset, int length, int position) {
        synchronized (MIDletScreen.LOCK) {
            Editable e = getEditableText();
            CharBuffer buf = CharBuffer.wrap(data);
            // For example, offset 2 and length 3 insert data[2..4].
            e.insert(position, buf, offset, offset + length);
            scheduleUpdateTextBoxString();
        }
    }

    public void insert(String src, int position) {
        synchronized (MIDletScreen.LOCK) {
            Editable e = getEditableText();
            e.insert(position, src);
            scheduleUpdateTextBoxString();
        }
    }

    public void setChars(char[] data, int offset, int length) {
        synchronized (MIDletScreen.LOCK) {
            Editable e = getEditableText();
            // This buffer covers only data[offset] to data[offset + length - 1], and that range
            // replaces the whole model.
            CharBuffer buf = CharBuffer.wrap(data, offset, length);
            e.replace(0, e.length(), buf);
            scheduleUpdateTextBoxString();
        }
    }

    public int size() {
        synchronized (MIDletScreen.LOCK) {
            Editable e = getEditableText();
            return e.length();
        }
    }

    private void scheduleUpdateTextBoxString() {
        // Every caller holds MIDletScreen.LOCK, which guards the pending flag; before the handler
        // exists nothing is sent, and createAndroidView copies the model text then.
        if (uiHandler != null && !textUpdatePending) {
            textUpdatePending = true;
            uiHandler.sendEmptyMessage(MSG_UPDATE_TEXT);
        }
    }
}

/*
 * Shows a MIDP TextField as an Android EditText, with an optional button for the item's default
 * command beside it in a horizontal row. Text the user types flows through onTextChanged into the
 * TextField. updateItemUI copies the item's string and caret back into the editor and sets
 * mUpdateFromItem meanwhile, so that copy is not written back to the item. Gaining focus is
 * reported to the owning Screen. The keyboard's Done action clears composing text and calls
 * dispatchDefaultItemCommand.
 */
package com.lannonia.droidbridge.device.android;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.interfaces.IItemAccessor;
import com.lannonia.droidbridge.device.interfaces.ITextChanged;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;

public class AndroidTextFieldUI extends AndroidItemUI implements ITextChanged {
	TextField mTextFieldItem;
	EditText mEditText = null;
	/**
	 * True only while updateItemUI is pushing the item's text into the editor; onTextChanged
	 * checks it to skip the write-back.
	 */
	boolean mUpdateFromItem;
	/**
	 * Source of the default command that decides whether the row gets a button.
	 */
	IItemAccessor mItemAccessor;
	
	public AndroidTextFieldUI(MIDLetManager manager, TextField item, IItemAccessor itemAccessor) {
		super(manager, item);
		mTextFieldItem = item;
		mItemAccessor = itemAccessor;
	}

	@Override
	protected void createAndroidWidgets() {
		// The base call must run first: createTextEditor casts mView to a LinearLayout and adds
		// the row to it.
		super.createAndroidWidgets();
		createTextEditor();
		
	}

	private void createTextEditor() {
	    // Precondition: the base class has built mView as a LinearLayout, otherwise this cast
	    // throws ClassCastException.
	    final LinearLayout layout = (LinearLayout)mView;
		LinearLayout container = new LinearLayout(mActivity);
		container.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams containerLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(containerLp);
		layout.addView(container);
		Command cmd = mItemAccessor.getDefaultCommand();
		// The button appears only when there is a default command; a null or empty label shows
		// "..." instead.
		if (cmd != null) {
			Button b = new Button(mActivity);
			String label = cmd.getLabel();
			if (TextUtils.isEmpty(label)) {
				b.setText("...");
			}
			else {
				b.setText(label);
			}
			LayoutParams buttonLP =
					new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			buttonLP.leftMargin = 8;
			b.setLayoutParams(buttonLP);
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Screen owner = mItem.getOwner();
					// With no owning Screen the click is ignored.
					if (owner != null) {
						owner.itemClicked(mItem);
					}
				}
			});
			container.addView(b);
		}
		// Read once when the widgets are created. When true, the editor hides the soft keyboard on
		// detach and shows it on focus.
		final boolean autoSoftInput = mManager.getMIDletPreferences().getTextBoxAutoSoftInput();
		if (autoSoftInput) {
			mEditText =
					new EditText(mActivity) {
						// This causes the On Screen keyboard to be hidden when the text
						// producer gets out of the view.
						@Override
						protected void onDetachedFromWindow() {
							super.onDetachedFromWindow();
							InputMethodManager imm =
									(InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
						}
					};
		}
		else {
			mEditText = new EditText(mActivity);
		}
		// Set the input type - perhaps this should be done in MIDP, but...
        int textClass = 0;
        int textVariation = 0;
        int textFlags = 0;
        boolean singleLine = false;
        int constraints = mTextFieldItem.getConstraints();
        // Maps the MIDP constraint to an Android input type, e.g. DECIMAL gives TYPE_CLASS_NUMBER
        // with TYPE_NUMBER_FLAG_DECIMAL. A value matching no case leaves all parts 0, which is
        // InputType.TYPE_NULL.
        switch(constraints & TextField.CONSTRAINT_MASK) {
            case TextField.ANY:
                textClass = InputType.TYPE_CLASS_TEXT;
                break;
            case TextField.URL:
                textClass = InputType.TYPE_CLASS_TEXT;
                textVariation = InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT;
                singleLine = true;
                break;
            case TextField.NUMERIC:
                textClass = InputType.TYPE_CLASS_NUMBER;
                break;
            case TextField.DECIMAL:
                textClass = InputType.TYPE_CLASS_NUMBER;
                textFlags = InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case TextField.EMAILADDR:
                textClass = InputType.TYPE_CLASS_TEXT;
                textVariation = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case TextField.PHONENUMBER:
                textClass = InputType.TYPE_CLASS_PHONE;
                break;
            default:
                break;
        }
        // The PASSWORD modifier replaces any variation chosen above, so EMAILADDR|PASSWORD ends as
        // class TEXT with the password variation.
        if ((constraints & TextField.PASSWORD) != 0) {
            textVariation = InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        mEditText.setInputType(textFlags | textVariation | textClass);
        if (singleLine) {
            mEditText.setSingleLine(true);
        }
		mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasfocus) {
				if (hasfocus) {
					if (autoSoftInput) {
						InputMethodManager imm = 
							(InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
					}
					Screen owner = mItem.getOwner();
					if (owner != null) {
						owner.itemFocusReceived(mItem);
					}
				}
			}
		});
		int imeOptions = mEditText.getImeOptions();
		// Keeps only the bits under IME_MASK_ACTION, dropping the IME flags, then ORs in the Done
		// action.
		imeOptions = imeOptions & EditorInfo.IME_MASK_ACTION;
		mEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_DONE);
		mEditText.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean consumed = false;
				// Done is consumed here. Any other action returns false so the widget's default
				// handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					v.clearComposingText();
					dispatchDefaultItemCommand();
					consumed = true;
				}
				return consumed;
			}
		});
		// Set before the TextWatcher is attached, so filling in the initial text does not call
		// setString on the item.
		mEditText.setText(mTextFieldItem.getString());
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Forwards to the outer class's ITextChanged method, which writes the text into
				// the item.
				AndroidTextFieldUI.this.onTextChanged(s, start, before, count);
			}
		});
		// Stops input beyond the item's maximum size by limiting the editor's length to
		// getMaxSize().
		mEditText.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(mTextFieldItem.getMaxSize())
		}
		);
		LayoutParams lp = 
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 8;
		lp.rightMargin = 8;
		mEditText.setLayoutParams(lp);
		container.addView(mEditText); 
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Skips the write-back while updateItemUI is setting the text, so the item is not re-set
		// to its own string.
		if (!mUpdateFromItem) {
			mTextFieldItem.setString(s.toString());
		}
	}


	/*
	 * Refreshes the editor from the item without writing the change back to the item.
	 */
	@Override
    protected void updateItemUI() {
		super.updateItemUI();
		// The editor is null until createTextEditor has run, so only the base refresh happens
		// before then.
		if (mEditText != null) {
			try {
				mUpdateFromItem = true;
				mEditText.setText(mTextFieldItem.getString());
				mEditText.setSelection(mTextFieldItem.getCaretPosition());
			}
			finally {
				// The finally block clears the flag even if setText or setSelection throws, so
				// later user edits still reach the item.
				mUpdateFromItem = false;
			}
		}
	}

}

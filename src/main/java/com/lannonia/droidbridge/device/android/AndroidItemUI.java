/*
 * Base class for Android peers of LCDUI items. The view is built lazily: the first getView call,
 * under MIDletScreen.LOCK, runs createAndroidWidgets and then updateItemUI, and subclasses extend
 * both. itemContentsChanged folds any number of change notices into one posted updateItemUI and
 * ignores them until the view exists. The label is kept as the first child of the vertical layout.
 */
package com.lannonia.droidbridge.device.android;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.interfaces.ItemUI;

import javax.microedition.lcdui.Item;

public abstract class AndroidItemUI implements ItemUI {

    protected MIDLetManager mManager;
    protected Activity mActivity;
    protected View mView;
    protected TextView mLabelView;
    
    protected Item mItem;
    
    /**
     * True from posting an update until it runs; repeat notices in that time are dropped.
     */
    private boolean mItemContentsUpdatePending = false;
    
    public AndroidItemUI(MIDLetManager midletManager, Item item) {
        super();
        this.mManager = midletManager;
        this.mActivity = midletManager.getActivity();
        this.mItem = item;
    }
    
    /**
     * Overrides must leave mView a ViewGroup, since the label code casts it and inserts at index
     * 0.
     */
    protected void createAndroidWidgets() {
        mView = new LinearLayout(mActivity);
        ((LinearLayout) mView).setOrientation(LinearLayout.VERTICAL);
    }

    protected void updateItemUI() {
        updateItemLabelUI();
    }
    
    protected void dispatchDefaultItemCommand() {
        mManager.getDisplayAccess().dispatchDefaultItemCommand(mItem);
    }
    
    public Item getItem() {
        return mItem;
    }
    
    public View getView() {
        synchronized (MIDletScreen.LOCK) {
	        if (mView == null) {
            createAndroidWidgets();
            updateItemUI();
	        }
	        return mView;
        }
    }
    
    public void itemContentsChanged(Item item) {
        synchronized (MIDletScreen.LOCK) {
            // No view yet means there is nothing to update; the first getView runs updateItemUI
            // anyway.
            if (mItemContentsUpdatePending || mView == null)
                return;
            
            mItemContentsUpdatePending = true;
            UIUtils.post(new Runnable() {
               public void run() {
                   synchronized (MIDletScreen.LOCK) {
	                   mItemContentsUpdatePending = false;
	                   updateItemUI();
                   }
               } 
            });
        }
    }
    
    /**
     * A null or empty label removes any label view. Otherwise one TextView is made once, with
     * 8-pixel side margins, and placed at index 0 above the content; later calls change only its
     * text.
     */
    private void updateItemLabelUI() {
        String label = mItem.getLabel();
        if (TextUtils.isEmpty(label)) {
            if (mLabelView != null) {
                ((ViewGroup) mView).removeView(mLabelView);
                mLabelView = null;
            }
        } else {
            if (mLabelView == null) {
                if (AndroidDevice.sItemLabelStyle == 0)
                    mLabelView = new TextView(mActivity);
                else
                    mLabelView = new TextView(mActivity, null, AndroidDevice.sItemLabelStyle);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = 8;
                lp.leftMargin = 8;
                mLabelView.setLayoutParams(lp);
                ((ViewGroup) mView).addView(mLabelView, 0);
            }
            mLabelView.setText(label);
        }
    }
}

/*
 * Builds the Android row for one image-and-text list element: a horizontal LinearLayout holding an
 * optional fixed-size icon followed by a large-text label. createAndroidWidgets builds the row
 * once, and updateItemUI leaves it unchanged. The row uses AbsListView layout params, which a
 * ListView expects of its child rows, so the view can be handed straight to a list adapter.
 */
package com.lannonia.droidbridge.device.android;

import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.common.util.UIUtils;

import javax.microedition.lcdui.ImageStringItem;
import javax.microedition.lcdui.Item;

public class AndroidListItemUI extends AndroidItemUI {
    
    private ImageStringItem mImageStringItem;
    
    /**
     * Top and bottom padding inside the icon box, in pixels; with the 40-pixel box this leaves 40
     * - 5 - 5 = 30 pixels of height for the bitmap.
     */
    private static final int LIST_ITEM_IMAGE_VERTICAL_PAD = 5;
    /**
     * Width and height of the icon view, in pixels; FIT_CENTER scales the bitmap to fit inside
     * this box and keeps its aspect ratio.
     */
    private static final int LIST_ITEM_IMAGE_WH = 40;
    
    public AndroidListItemUI(MIDLetManager manager, ImageStringItem item) {
        super(manager, item);
        mImageStringItem = item;
    }

    @Override
    protected void createAndroidWidgets() {
        mView = new LinearLayout(mActivity);
        LinearLayout layout = (LinearLayout)mView;
        layout.setOrientation(LinearLayout.HORIZONTAL);
        int preferredHeight = UIUtils.getListPreferredItemHeight();
        // AbsListView params rather than LinearLayout ones, because the parent of this row is the
        // list view.
        layout.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // The minimum height follows the platform's preferred list item height, so rows with
        // little content still get the same height.
        mView.setMinimumHeight(preferredHeight);
        
        // Image to the left, if there is a valid image
        if ( mImageStringItem.getImage() !=  null
                && mImageStringItem.getImage().getBitmap() != null) {
            ImageView iv = new ImageView(mActivity);   
            iv.setImageBitmap(mImageStringItem.getImage().getBitmap());
            // The icon view has a fixed size whatever the bitmap's own size, so label text lines
            // up across rows that have icons.
            LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(LIST_ITEM_IMAGE_WH, LIST_ITEM_IMAGE_WH);
            iconLp.gravity = Gravity.CENTER_VERTICAL;
            iv.setLayoutParams(iconLp);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setPadding(0, LIST_ITEM_IMAGE_VERTICAL_PAD, 0, LIST_ITEM_IMAGE_VERTICAL_PAD);

            layout.addView(iv);
        }
        
        // Label text to the right
        TextView tv = new TextView(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        tv.setLayoutParams(lp);
        tv.setTextAppearance(tv.getContext(), 
                UIUtils.getResourceIdForAttr(android.R.attr.textAppearanceLarge));
        tv.setText(mImageStringItem.getText());
        // A small left gap in pixels separates the label from the icon, or from the row edge when
        // there is no icon.
        tv.setPadding(3, 0, 0, 0);

        layout.addView(tv);
    }

    @Override
    protected void updateItemUI() {
        // Nothing to update
    }

    @Override
    public Item getItem() {
        return mImageStringItem;
    }
}

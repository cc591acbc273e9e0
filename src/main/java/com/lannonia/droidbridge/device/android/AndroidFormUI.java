/*
 * Shows an LCDUI Form as an Android ListView with one row per item. Edits from the MIDlet side
 * (append, insert, set, delete) change mItems under MIDletScreen.LOCK, then refreshListView posts
 * one runnable that copies mItems into mAdapterItems and notifies the adapter, so the adapter and
 * list listeners only ever read that snapshot. Selection and click listeners track the selected
 * item and its peer and tell the Display when commands may have changed. While a custom item is
 * selected, D-pad keys are turned into traversals inside it.
 */
package com.lannonia.droidbridge.device.android;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.interfaces.FormUI;
import com.lannonia.droidbridge.device.interfaces.ICustomItemAccessor;
import com.lannonia.droidbridge.device.interfaces.ItemUI;
import com.lannonia.droidbridge.device.ui.AndroidDisplayableUI;

import java.util.ArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Screen;

public class AndroidFormUI extends AndroidDisplayableUI implements FormUI {
    public AndroidFormUI(MIDLetManager midletManager, Form form) {
        super(midletManager, form);
        scheduleCreateAndroidView();
    }

    private AndroidListView mListView;
    private AndroidListAdapter mListAdapter = new AndroidListAdapter(); 
    /**
     * True while a refresh runnable is posted but has not run yet; further edits in that window
     * share it.
     */
    private boolean listRefreshRequested = false;

    /**
     * Authoritative item order, changed only under MIDletScreen.LOCK.
     */
    private ArrayList<Item> mItems = new ArrayList<Item>();
    /**
     * Snapshot the adapter reads; it is replaced whole by a clone and never edited in place, so it
     * only changes right before notifyDataSetChanged.
     */
    private ArrayList<Item> mAdapterItems = new ArrayList<Item>();

    @Override
    protected void createAndroidView() {
    	view = new LinearLayout(activity);
        ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        mListView = new AndroidListView(activity);
        mListView.setAdapter(mListAdapter);
        mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        // Selection and click come back through the listeners below, which look items up in
        // mAdapterItems by position.
        mListView.setOnItemSelectedListener(itemSelectedListener);
        mListView.setOnItemClickListener(itemClickedListener);
        mListView.setOnKeyListener(new View.OnKeyListener() {
			
			
			// While a custom item is selected, D-pad key-downs become traversals inside it.
			// Returning traverseItem's result lets true consume the key, so the ListView does not
			// move its selection. mLastKeyCode records every key seen while something is selected;
			// the selection listener reuses it.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean res  = false;
				// Nothing is consumed when no peer is selected, when it is not a custom item, on
				// key-up, or for non-D-pad keys; res stays false and the ListView handles the key.
				if (mSelectedItemUI != null){
					mLastKeyCode = keyCode;
					if (  mSelectedItemUI instanceof AndroidCustomItemUI) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							//Keyboard events have been sent to the Item
							int[] visRect_inout = new int[4];
							AndroidCustomItemUI androidCustomItem = (AndroidCustomItemUI) mSelectedItemUI;
							ICustomItemAccessor ci = androidCustomItem.getAccessor();
					        switch (keyCode) {
					        case KeyEvent.KEYCODE_DPAD_DOWN:
					            res = ci.traverseItem(Canvas.DOWN,
					                    ci.getPrefContentWidthItem(-1), ci.getPrefContentHeightItem(-1),
					                    visRect_inout);
					            break;
					        case KeyEvent.KEYCODE_DPAD_UP:
					            res = ci.traverseItem(Canvas.UP,
					                    ci.getPrefContentWidthItem(-1), ci.getPrefContentHeightItem(-1),
					                    visRect_inout);
					            break;
					        case KeyEvent.KEYCODE_DPAD_LEFT:
					            res = ci.traverseItem(Canvas.LEFT,
					                    ci.getPrefContentWidthItem(-1), ci.getPrefContentHeightItem(-1),
					                    visRect_inout);
					            break;
					        case KeyEvent.KEYCODE_DPAD_RIGHT:
					            res = ci.traverseItem(Canvas.RIGHT,
					                    ci.getPrefContentWidthItem(-1), ci.getPrefContentHeightItem(-1),
					                    visRect_inout);
					            break;
				            default:
				            	break;
					        }
					    }
					}
					
			    }
				
				
				return res;
			}
		});
        ((LinearLayout) view).addView(mListView);
        
        
    }

    /**
     * Returns the new item's index, which is the size before adding: with three items the result
     * is 3. verifyItem claims ownership inside the lock, and the view refresh is requested after
     * it.
     */
    public int append(Item item) {
        int result;
        synchronized (MIDletScreen.LOCK) {
            verifyItem(item);
            result = mItems.size();
            mItems.add(item);
        }
        refreshListView();
        return result;
    }
    
    public void itemContentsChanged(Item item) {
       ItemUI itemUI = item.getItemUI();
       if (itemUI != null) {
           itemUI.itemContentsChanged(item);
       }
    }

    /**
     * An out-of-range index is ignored without an exception and posts no refresh. The removed
     * item's owner is cleared so it can be added to a screen again.
     */
    public void delete(int itemNum) {
        boolean wasRemoved = false;
        synchronized (MIDletScreen.LOCK) {
            if (itemNum >= 0 && itemNum < mItems.size()) {
                Item item = mItems.get(itemNum);
                mItems.remove(itemNum);
                item.setOwner(null);
                wasRemoved = true;
            }
        }
        if (wasRemoved) refreshListView();
    }

    /**
     * An empty form skips both the owner loop and the refresh.
     */
    public void deleteAll() {
        boolean wasRemoved = false;
        synchronized (MIDletScreen.LOCK) {
            if (mItems.size() != 0) {
                for (int i = 0; i < mItems.size(); i++) {
                    mItems.get(i).setOwner(null);
                }
                mItems.clear();
                wasRemoved = true;
            }
        }
        if (wasRemoved) refreshListView();
    }

    /**
     * The index may equal size, which appends: with two items, 2 goes at the end while 3 throws.
     * verifyItem has already set the owner, so the failing branch clears it again before throwing.
     */
    public void insert(int itemNum, Item item) {
        boolean wasAdded = false;
        synchronized (MIDletScreen.LOCK) {
            verifyItem(item);
            if (itemNum >= 0 && itemNum <= mItems.size()) {
                mItems.add(itemNum, item);
                wasAdded = true;
            } else {
                item.setOwner(null);
                throw new IndexOutOfBoundsException("invalid item index");
            }
        }
        if (wasAdded) refreshListView();
    }

    /**
     * Unlike insert, the index must be below size. ArrayList.set returns the replaced item, whose
     * owner is cleared; a bad index clears the new item's owner before throwing.
     */
    public void set(int itemNum, Item item) {
        boolean wasSet = false;
        synchronized (MIDletScreen.LOCK) {
            verifyItem(item);
            if (itemNum >= 0 && itemNum < mItems.size()) {
                mItems.set(itemNum, item).setOwner(null);
                wasSet = true;
            } else {
                item.setOwner(null);
                throw new IndexOutOfBoundsException("invalid item index");
            }
        }
        if (wasSet) refreshListView();
    }

    /**
     * Coalesces refreshes: only the first call while the flag is clear posts a runnable. The
     * runnable clears the flag under the lock before cloning, so edits made after the clone post a
     * new one. notifyDataSetChanged follows the swap in the same runnable, outside the lock.
     */
    private void refreshListView() {
        synchronized (MIDletScreen.LOCK) {
            if (listRefreshRequested) return;
            
            listRefreshRequested = true;
            UIUtils.post(new Runnable() {
                public void run() {
                    synchronized (MIDletScreen.LOCK) {
                        listRefreshRequested = false;
                        mAdapterItems = (ArrayList<Item>) mItems.clone();
                    }
                    mListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Both read mItems without the lock; getItem throws IndexOutOfBoundsException for a bad index.
     */
    public int size() {
        return mItems.size();
    }

    public Item getItem(int itemNum) {
        return mItems.get(itemNum);
    }

    /**
     * Order matters: null is rejected first, then an item owned by any screen, and only then is
     * ownership claimed. Callers must clear the owner again if they fail after this.
     */
    private void verifyItem(Item item) {
        if (item == null) {
            throw new NullPointerException("item is null");
        }
        if (item.getOwner() != null) {
            throw new IllegalStateException("item is already owned");
        }
        item.setOwner((Screen) displayable);
    }

    // We use one single handler when the notification is generated by mListView (ListView)
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {

            // Positions come from the adapter snapshot, so the item is looked up there.
            Item item = null;
            // A position past the snapshot's end leaves item null, so the event is dropped.
            try {
                item = mAdapterItems.get(position);
            } catch (IndexOutOfBoundsException e) {
            }

            // After onNothingSelected the same item is selected again with no peer in hand.
            if ((item != null) && (item != mSelectedItem || mSelectedItemUI == null)) {
                changeSelectedItem(item);
                // When selection moves onto a custom item, it gets one traversal in the direction
                // of the last key so it can place its inner focus. A non-D-pad mLastKeyCode does
                // nothing.
                if ( mSelectedItemUI instanceof AndroidCustomItemUI) {
                	// Unlike the key listener, the traversal result is not used here.
                	int[] visRect_inout = new int[4];
					AndroidCustomItemUI androidCustomItem = (AndroidCustomItemUI) mSelectedItemUI;
					ICustomItemAccessor ci = androidCustomItem.getAccessor();
				
			        switch (mLastKeyCode) {
			        case KeyEvent.KEYCODE_DPAD_DOWN:
			            ci.traverseItem(Canvas.DOWN,
			                    ci.getPrefContentWidthItem(-1), ci.getPrefContentHeightItem(-1),
			                    visRect_inout);
			            break;
			        case KeyEvent.KEYCODE_DPAD_UP:
			            ci.traverseItem(Canvas.UP,
			                    ci.getPrefContentWidthItem(-1), ci.getPrefContentHeightItem(-1),
			                    visRect_inout);
			            break;
			        case KeyEvent.KEYCODE_DPAD_LEFT:
			            ci.traverseItem(Canvas.LEFT,
			                    ci.getPrefContentWidthItem(-1), ci.getPrefContentHeightItem(-1),
			                    visRect_inout);
			            break;
			        case KeyEvent.KEYCODE_DPAD_RIGHT:
			            ci.traverseItem(Canvas.RIGHT,
			                    ci.getPrefContentWidthItem(-1), ci.getPrefContentHeightItem(-1),
			                    visRect_inout);
			            break;
		            default:
		            	break;
			        }
				}
                
            }
        }
        // mSelectedItem is kept, so its commands stay; reselecting it fetches its peer again.
        public void onNothingSelected(AdapterView<?> parent) {
            mSelectedItemUI = null;
        }

    };
    
    /**
     * A click selects the item if it is not already selected and always dispatches its default
     * command; unlike selection, it sends no traversal.
     */
    private  AdapterView.OnItemClickListener itemClickedListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parentView, View view,
				int position, long id) {
			
			Item item = null;
            try {
                item = mAdapterItems.get(position);
            } catch (IndexOutOfBoundsException e) { }
            
            if (item != null) {
                if (item != mSelectedItem)
                    changeSelectedItem(item);

                manager.getDisplayAccess().dispatchDefaultItemCommand(item);
            	
            }
			
		}
    	
    };
    private Item mSelectedItem;
    /**
     * Peer of mSelectedItem, or null after onNothingSelected or when the item has no peer yet.
     */
    private AndroidItemUI mSelectedItemUI = null;
    /**
     * Starts at 0, which matches no D-pad case, so a selection before any key press triggers no
     * traversal.
     */
    private int mLastKeyCode;
    
    public Item getSelectedItem() {
        return mSelectedItem;
    }
    
    /**
     * The selection fields are set before the lock is taken. Display is notified only when the old
     * or new item has commands: moving between two items without commands sends nothing, while
     * moving from one with commands to one without still notifies.
     */
    private void changeSelectedItem(Item item) {
        Item oldSelectedItem = mSelectedItem;
        mSelectedItem = item;
        mSelectedItemUI = (AndroidItemUI) mSelectedItem.getItemUI();
        synchronized (MIDletScreen.LOCK) {
            boolean oldHasCommands = oldSelectedItem != null ? oldSelectedItem.hasCommands() : false;
            boolean newHasCommands = mSelectedItem.hasCommands();
            if (oldHasCommands || newHasCommands) {
                Display.getInstance().notifyCommandsChanged(getDisplayable());
            }
        }
    }
    
    /**
     * Tells the FormUI that focus has just been assigned to the item.
     */
    public void itemFocusReceived(Item item) {
        // Unlike itemClicked, this reselects even the current item, which fetches its peer again
        // and may notify Display again.
        changeSelectedItem(item);
    }

    /**
     * Selects the clicked item and dispatches its default command.
     */    
    public void itemClicked(Item item) {
        if (item != mSelectedItem)
            changeSelectedItem(item);
        manager.getDisplayAccess().dispatchDefaultItemCommand(item);
    }

    private class AndroidListView extends ListView {

        public AndroidListView(Context context) {
            super(context);
        }
        
    }
    
    /**
     * Reads only mAdapterItems, so counts and rows match the last snapshot passed to
     * notifyDataSetChanged.
     */
    private class AndroidListAdapter extends BaseAdapter {        

        public int getCount() {
            return mAdapterItems.size();
        }

        /**
         * Ids are positions, so they do not stay the same across refreshes.
         */
        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            return mAdapterItems.get(position);
        }
        
        /**
         * IGNORE_ITEM_VIEW_TYPE stops recycling. Each row must be its item's
         * own persistent view, not a reused convertView.
         */
        public int getItemViewType(int position) {
            return Adapter.IGNORE_ITEM_VIEW_TYPE;
        }        

        /**
         * convertView is never reused; each row returns the item's own peer view, which
         * AndroidItemUI.getView builds on first use. An item without a peer is shown as a TextView
         * of its toString().
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Item item = null;  
            try {
                
                item = mAdapterItems.get(position);
            } catch (ArrayIndexOutOfBoundsException e) {
            }
            View view;
            if (item == null) {
                view = new LinearLayout(activity);
            } else {
            AndroidItemUI ui = (AndroidItemUI) item.getItemUI();
            if (ui == null) {
                
                
                TextView tv = new TextView(activity);
              tv.setText(item.toString());
                view = tv;
            } else {
                view = ui.getView();
            } } 
            return view;
        }

    }


}

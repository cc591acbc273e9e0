/*
 * Shows a MIDP List as an Android ListView and turns taps and long presses into MIDP commands.
 * Edits from the MIDlet side (append, insert, set, delete) change mItems under MIDletScreen.LOCK
 * and then ask for a refresh. The refresh posts a single runnable that copies mItems into
 * mAdapterItems and notifies the adapter, so the adapter only reads that snapshot. Each row's view
 * comes from the element's own item UI. A tap records the position and, for an IMPLICIT list,
 * dispatches its select command; a long press builds a context menu from the display's commands.
 */
package com.lannonia.droidbridge.device.android;

import android.graphics.drawable.BitmapDrawable;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.interfaces.IImage;
import com.lannonia.droidbridge.device.interfaces.ItemUI;
import com.lannonia.droidbridge.device.interfaces.ListUI;
import com.lannonia.droidbridge.device.ui.AndroidCommandUI;
import com.lannonia.droidbridge.device.ui.AndroidDisplayableUI;
import com.lannonia.droidbridge.util.log.Logger;

import java.util.ArrayList;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.ImageStringItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;

public class AndroidListUI extends AndroidDisplayableUI implements ListUI {
    private ListView listView;
    /**
     * Created with the object, so the list methods can request refreshes before the list view
     * exists.
     */
    private AndroidListAdapter listAdapter = new AndroidListAdapter();
    /**
     * True while a refresh runnable is posted but has not yet run; edits in that window are picked
     * up by the same runnable.
     */
    private boolean listRefreshRequested = false;
    /**
     * Working list changed by the List API methods; every change happens under MIDletScreen.LOCK.
     */
    private ArrayList<Item> mItems = new ArrayList<Item>();
    /**
     * Copy of mItems taken when the refresh runs; the only list the adapter reads, so its count
     * stays fixed between notifications.
     */
    private ArrayList<Item> mAdapterItems = new ArrayList<Item>();
    
    public AndroidListUI(MIDLetManager manager, List list) {
        super(manager, list);
        // View creation is deferred; the list methods only touch mItems and the adapter, so they
        // work before the view is built.
        scheduleCreateAndroidView();
    }
    
    protected void createAndroidView() {
        // The root container
        view = new LinearLayout(activity);
        ((LinearLayout)view).setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        
        // Create and add the list-view inside the root container
        listView = new ListView(activity);
        listView.setAdapter(listAdapter);
        listView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ((LinearLayout)view).addView(listView);        
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The position is an index into the adapter snapshot, which matches mItems as of
                // the last refresh.
                mSelectedPosition = position;
                
                // Dispatch the select command if the list is implicit
                List list = (List)displayable;
                // For other list types the tap only updates the selected position.
                if (list.getListType() == List.IMPLICIT) {
                    Command selectCommand = list.getSelectCommand();
                    if (selectCommand != null) {
                        manager.getDisplayAccess().dispatchCommand(selectCommand);
                    }
                } 
            }
        });
        
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            public void onCreateContextMenu(ContextMenu menu, View view,
                    ContextMenu.ContextMenuInfo menuInfo) {
                // The cast holds because a ListView reports AdapterContextMenuInfo for its rows.
                AdapterView.AdapterContextMenuInfo ainfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
                int position = ainfo.position;
                mSelectedPosition = position;
                // Reads the adapter snapshot and the display commands under the same lock the list
                // edits use.
                synchronized (MIDletScreen.LOCK) {
                    Item item = listAdapter.getItem(position);
                    // The header shows the element's text and, when it has one, its image; other
                    // item types fall back to their label.
                    if (item instanceof ImageStringItem) {
                        ImageStringItem isitem = (ImageStringItem) item;
                        menu.setHeaderTitle(isitem.getText());
                        IImage img = isitem.getImage();
                        if (img != null) {
                            BitmapDrawable bd = new BitmapDrawable(img.getBitmap());
                            menu.setHeaderIcon(bd);
                        }
                    } else {
                        menu.setHeaderTitle(item.getLabel());
                    }

                    Vector<Command> commands = manager.getDisplayAccess().getCommands();
                    if (commands != null) {
                        // Existing entries are cleared so the menu holds exactly one entry per
                        // display command.
                        menu.clear();
                        for (int i = 0; i < commands.size(); i++) {
                            Command cmd = commands.get(i);
                            // Menu ids are the command index plus one, and
                            // mOnMenuItemClickListener subtracts one; e.g. the third command (i =
                            // 2) gets id 3 and dispatches index 2.
                            MenuItem mitem = menu.add(Menu.NONE, i + 1, Menu.NONE,
                                    cmd.getLabel());
                            mitem.setOnMenuItemClickListener(mOnMenuItemClickListener);
                            AndroidCommandUI cmdUI = (AndroidCommandUI) cmd.getUi();
                            // A command without a UI object gets a menu entry with no icon.
                            if (cmdUI != null) {
                                mitem.setIcon(cmdUI.getDrawable());
                            }
                        }
                    }
                }
            }
        });
    }
    
    /**
     * -1 means no row has been tapped or long-pressed yet.
     */
    private int mSelectedPosition = -1;
    public int getSelectedIndex() {
        return mSelectedPosition;
    }
    
    /////////////////////////////////////////////////////////////////////////////
    // List UI    
    /////////////////////////////////////////////////////////////////////////////
    public String getString(int elementNum) {
        synchronized (MIDletScreen.LOCK) {
            // The element must be an ImageStringItem, or the cast throws; an out-of-range index
            // throws from the list.
            ImageStringItem item = (ImageStringItem)mItems.get(elementNum);
            return item.getText();            
        }
    }

    public int append(Item item) {
        int result;
        synchronized (MIDletScreen.LOCK) {
            // The new element's index is the old size; e.g. appending to a 3-element list returns
            // 3.
            result = mItems.size();
            mItems.add(item);
        }
        // The refresh is requested outside the lock; refreshListView takes the lock itself.
        refreshListView();
        return result;
    }

    public int size() {
        return mItems.size();
    }

    public void delete(int elementNum) {
        boolean wasRemoved = false;
        synchronized (MIDletScreen.LOCK) {
            // Valid indices are 0 to size - 1; anything else throws before the list changes.
            if (elementNum >= 0 && elementNum < mItems.size()) {
                mItems.remove(elementNum);    
                wasRemoved = true;
            } else {
                throw new IndexOutOfBoundsException("invalid item index");
            }
        }
        if (wasRemoved) {
            refreshListView();
        }
    }

    public void deleteAll() {
        boolean wasRemoved = false;
        synchronized (MIDletScreen.LOCK) {
            // Clearing an already empty list requests no refresh.
            if (mItems.size() > 0) {
                mItems.clear();
                wasRemoved = true;
            }
        }
        if (wasRemoved) {
            refreshListView();
        }
    }

    public void insert(int elementNum, Item imageStringItem) {
        boolean wasAdded = false;
        synchronized (MIDletScreen.LOCK) {
            // Unlike delete and set, index size is accepted here and appends; e.g. for 3 elements
            // index 3 is valid and 4 throws.
            if (elementNum >= 0 && elementNum <= mItems.size()) {
                mItems.add(elementNum, imageStringItem);
                wasAdded = true;
            } else {
                throw new IndexOutOfBoundsException("invalid item index");
            }
        }
        if (wasAdded) {
            refreshListView();
        }
    }

    public boolean isSelected(int elementNum) {
        // Compares against the last tapped or long-pressed position only.
        return (elementNum == mSelectedPosition);
    }

    public void set(int elementNum, Item imageStringItem) {
        boolean wasSet = false;
        synchronized (MIDletScreen.LOCK) {
            // Valid indices are 0 to size - 1; the element is replaced in place and the size is
            // unchanged.
            if (elementNum >= 0 && elementNum < mItems.size()) {
                mItems.set(elementNum, imageStringItem);    
                wasSet = true;
            } else {
                throw new IndexOutOfBoundsException("invalid item index");
            }
        }
        if (wasSet) {
            refreshListView();
        }
    }

    public void setFont(int elementNum, Font font) {
        Logger.info("AndroidListUI","The method set is not implimented yet.");
    }

    public void setSelectedIndex(int elementNum, boolean selected) {
        Logger.info("AndroidListUI","The method setSelectedIndex is not implimented yet.");
    }

    public void setFitPolicy(int fitPolicy) {
        Logger.info("AndroidListUI","The method setFitPolicy is not implimented yet.");
    }
    
    /**
     * Coalesces refresh requests: only the first call after a refresh posts a runnable, later
     * calls see the flag set and return, and the single run copies every edit made up to then.
     */
    private void refreshListView() {
        synchronized (MIDletScreen.LOCK) {
            if (!listRefreshRequested) {
                listRefreshRequested = true;
                // Post a runnable to run on UI thread: 
                UIUtils.post(new Runnable() {
                    public void run() {
                        synchronized (MIDletScreen.LOCK) {
                            // The flag is cleared in the same locked block as the copy, so an edit
                            // after the copy posts a new refresh instead of being dropped.
                            listRefreshRequested = false;
                            // Shallow clone: the adapter gets its own list holding the same Item
                            // objects.
                            mAdapterItems = (ArrayList<Item>)mItems.clone();
                        }
                        // Notification runs outside the lock, after the new snapshot is in place.
                        listAdapter.notifyDataSetChanged();
                    }
                    
                });
            }
        }
    }
    
    /**
     * Forwards a content change to the element's own item UI; an item without one is ignored.
     */
    public void itemContentsChanged(Item item){
        ItemUI ui = item.getItemUI();
        if (ui != null) {
            ui.itemContentsChanged(item);
        }
    }

    // The adapter used to render the UI of the list
    private class AndroidListAdapter extends BaseAdapter {

        /**
         * Count and items come from the snapshot, never from mItems.
         */
        public int getCount() {
            return mAdapterItems.size();
        }

        public Item getItem(int position) {
            return mAdapterItems.get(position);
        }

        public long getItemId(int position) {
            // Ids are plain positions, so they change when elements are inserted or deleted.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            Item item = null;
            try {
                item = mAdapterItems.get(position);
            } catch (IndexOutOfBoundsException ioobe) {}
            // A position with no element gets an empty LinearLayout instead of an exception.
            if (null == item)  {
                // return an empty view below; this is okay 
                // but should never happen
                view = new LinearLayout(activity);   
            } else {
                // convertView is not reused; each row is the view held by the element's item UI.
                AndroidItemUI ui = (AndroidItemUI)item.getItemUI();
                if (ui == null) {
                    // An element without an item UI is shown as its toString text.
                    view = new TextView(activity);
                    ((TextView)view).setText(item.toString());
                } else {
                    view = ui.getView();
                }
            }
            return view;
        }
    }

    private MenuItem.OnMenuItemClickListener mOnMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(android.view.MenuItem item) {
            // Undoes the plus-one offset applied when the context menu was built.
            int commandIndex = item.getItemId() - 1;
            manager.getDisplayAccess().dispatchCommand(commandIndex);
            // Returning true marks the click as handled.
            return true;
        }

    };    
    
}

/*
 * Walks a People cursor and turns each row into an `AndroidContact` that holds the row's id and
 * its formatted name. The constructor closes an empty cursor at once. `hasMoreElements` closes the
 * cursor when it is past the last row and sets it to null. `nextElement` reads the current row and
 * then advances, so the cursor is released after the last element has been read.
 */
package com.lannonia.droidbridge.j2me.pim;

import android.database.Cursor;
import android.provider.Contacts.People;
import android.text.TextUtils;

import java.util.Enumeration;

import javax.microedition.pim.Contact;

public class AndroidContactsEnumeration implements Enumeration
{

    

    /**
     * The projection `AndroidContactList.getItems` queries with. Columns are looked up by name in
     * the constructor, so their order here does not matter.
     */
    public static final String[] CONTACTS_PROJECTION = new String[] {
        People._ID,
        People.DISPLAY_NAME,
        People.NUMBER,
        People.TYPE,
        People.LABEL,
        People.PRIMARY_PHONE_ID,
        People.PRIMARY_EMAIL_ID
       
    };
   
    private Cursor mCursor;
    private int mIdColumnIndex; 
    private int mDisplayNameColumnIndex;
    private int mNumberColumnIndex;
    private int mTypeColumnIndex;
    private int mLabelColumnIndex;
    private int mPrimaryPhoneIdColumnIndex;
    private int mPrimaryEmailIdColumnIndex;
    private AndroidContactList mList;

    AndroidContactsEnumeration(AndroidContactList list, Cursor c)
    {
        mList = list;
        mCursor = c;
        // A null `mCursor` means the enumeration is exhausted; an empty result reaches that state
        // at once.
        if (!mCursor.moveToFirst()) {
            mCursor.close();
            mCursor = null;
            return;
        }
        
        mIdColumnIndex = mCursor.getColumnIndex(People._ID);
        mDisplayNameColumnIndex = mCursor.getColumnIndex(People.DISPLAY_NAME);
        
        mNumberColumnIndex = mCursor.getColumnIndex(People.NUMBER);
        mTypeColumnIndex = mCursor.getColumnIndex(People.TYPE);
        mLabelColumnIndex = mCursor.getColumnIndex(People.LABEL);
        mPrimaryPhoneIdColumnIndex = mCursor.getColumnIndex(People.PRIMARY_PHONE_ID);
        mPrimaryEmailIdColumnIndex = mCursor.getColumnIndex(People.PRIMARY_EMAIL_ID);
        
    }

     public synchronized boolean hasMoreElements()
     {
        boolean result;
        // Because the cursor is closed and dropped the first time it is found past the end, later
        // calls return false without touching it.
        if (mCursor == null)
            result = false;
        else if (mCursor.isAfterLast())
        {
            mCursor.close();
            mCursor = null;
            result = false;
        } else
            result = true;
        return result;
            
     }
     

     public Object nextElement()
     {
         Object result = null;
         // When exhausted, this returns null rather than throwing NoSuchElementException.
         if (!hasMoreElements()) {
             result = null;
         } else {
             long id = mCursor.getLong(mIdColumnIndex /*_ID*/);
             AndroidContact contact = new AndroidContact(mList, id);
             initAndroidContactFromCursor(contact);
             mCursor.moveToNext();
             result = contact;
         }
         return result;
     }

     private void initAndroidContactFromCursor(AndroidContact contact)
     {
        
         final String displayName = mCursor.getString(mDisplayNameColumnIndex);

         
         // A null or empty display name is stored as an empty string.
         String formattedName = TextUtils.isEmpty(displayName) ? "" : displayName;
        

       
         // One value slot is reserved, then the name is added with no attributes.
         contact.reserveField(Contact.FORMATTED_NAME, 1);
         contact.addString(Contact.FORMATTED_NAME, 0, formattedName);
        
     }
}

/*
 * Exposes the Android contacts provider, through its older People/Phones tables, as a JSR-75
 * `ContactList`. A static field table, name and address element tables and attribute tables answer
 * the base class's capability queries. `getItems` queries all people and wraps the cursor in
 * `AndroidContactsEnumeration`, which builds `AndroidContact` objects by row id. Reading a
 * contact's `TEL` values queries that person's phones sub-directory when asked. `createContact`
 * makes a contact with id -1, which has no provider row, and the three search methods return empty
 * enumerations whatever their argument.
 */
package com.lannonia.droidbridge.j2me.pim;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.text.TextUtils;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.utils.Utils;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;

public class AndroidContactList extends AndroidPIMList implements ContactList {
    /**
     * Taken from the application context, not the activity, and shared by the item listing and the
     * phone queries.
     */
    private ContentResolver mResolver;
    //
    // ADDR, BIRTHDAY, CLASS, EMAIL, FORMATTED_ADDR, FORMATTED_NAME, NAME, NICKNAME, NOTE, ORG
    // PHOTO, PHOTO_URL, PUBLIC_KEY, PUBLIC_KEY_STRING, REVISION, TEL, TITLE, UID, URL
    private static final AndroidPIMList.FieldInfo[] sFieldInfo = new AndroidPIMList.FieldInfo[] {
        new AndroidPIMList.FieldInfo(false, PIMItem.STRING_ARRAY, "Structured Address"),
        new AndroidPIMList.FieldInfo(false, PIMItem.DATE, "Birthday"),
        new AndroidPIMList.FieldInfo(true, PIMItem.INT, "Class"),
        new AndroidPIMList.FieldInfo(true, PIMItem.STRING, "E-mail"),
        new AndroidPIMList.FieldInfo(true, PIMItem.STRING, "Address"),
        new AndroidPIMList.FieldInfo(true, PIMItem.STRING, "Name"),
        new AndroidPIMList.FieldInfo(false, PIMItem.STRING_ARRAY, "Structured Name"),
        new AndroidPIMList.FieldInfo(false, PIMItem.STRING, "Nickname"),
        new AndroidPIMList.FieldInfo(false, PIMItem.STRING, "Note"),
        new AndroidPIMList.FieldInfo(false, PIMItem.STRING, "Organization"),
        new AndroidPIMList.FieldInfo(false, PIMItem.BINARY, "Photo"),
        new AndroidPIMList.FieldInfo(false, PIMItem.STRING, "Photo URL"),
        new AndroidPIMList.FieldInfo(false, PIMItem.BINARY, "Public Key"),
        new AndroidPIMList.FieldInfo(false, PIMItem.STRING, "Public Key String"),
        new AndroidPIMList.FieldInfo(false, PIMItem.DATE, "Revision"),
        new AndroidPIMList.FieldInfo(true, PIMItem.STRING, "Phone"),
        new AndroidPIMList.FieldInfo(false, PIMItem.STRING, "Title"),
        new AndroidPIMList.FieldInfo(false, PIMItem.STRING, "UID"),
        new AndroidPIMList.FieldInfo(false, PIMItem.STRING, "URL"),
    };
    /**
     * Reported to the base class through `getLastField`.
     */
    private static final int LAST_FIELD = 119;
    /**
     * Identity tables, indexed by element constant, where each slot holds its own index. The array
     * lengths in the static block must exceed the largest constant, or class loading fails with
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] sNameArrayElements;
    private static final int[] sAddressArrayElements;
    private static final int[] sTelAttributes;
    /**
     * Zero means "not yet built". `actualIsSupportedAttribute` ORs every `sTelAttributes` entry
     * into it on first use.
     */
    private static int sTelAttributesMask = 0;
    private static final int[] sFieldAttributes;
    
    
    static {
        
        sNameArrayElements = new int[5];
        sNameArrayElements[Contact.NAME_FAMILY] = Contact.NAME_FAMILY;
        sNameArrayElements[Contact.NAME_GIVEN] = Contact.NAME_GIVEN;
        sNameArrayElements[Contact.NAME_OTHER] = Contact.NAME_OTHER;
        sNameArrayElements[Contact.NAME_PREFIX] = Contact.NAME_PREFIX;
        sNameArrayElements[Contact.NAME_SUFFIX] = Contact.NAME_SUFFIX;
        
        
        sAddressArrayElements = new int[7];
        sAddressArrayElements[Contact.ADDR_POBOX] = Contact.ADDR_POBOX;
        sAddressArrayElements[Contact.ADDR_EXTRA] = Contact.ADDR_EXTRA;
        sAddressArrayElements[Contact.ADDR_STREET] = Contact.ADDR_STREET;
        sAddressArrayElements[Contact.ADDR_LOCALITY] = Contact.ADDR_LOCALITY;
        sAddressArrayElements[Contact.ADDR_REGION] = Contact.ADDR_REGION;
        sAddressArrayElements[Contact.ADDR_POSTALCODE] = Contact.ADDR_POSTALCODE;
        sAddressArrayElements[Contact.ADDR_COUNTRY] = Contact.ADDR_COUNTRY;
        
         // The set of phone attributes reported for `TEL`, and the source of `sTelAttributesMask`.
         sTelAttributes = new int[]
         {
             Contact.ATTR_ASST, Contact.ATTR_AUTO, Contact.ATTR_FAX, Contact.ATTR_HOME, Contact.ATTR_MOBILE,
             Contact.ATTR_OTHER, Contact.ATTR_PAGER, Contact.ATTR_PREFERRED, Contact.ATTR_SMS,
             Contact.ATTR_WORK
         };
         
         // Every field other than `TEL` reports only the preferred attribute.
         sFieldAttributes = new int[]
         {
             Contact.ATTR_PREFERRED
         };
    
    }
    
    AndroidContactList(MIDLetManager manager, int mode) {
        super(manager, mode);
        // `mManager` is inherited and set by the superclass constructor, which must run first.
        mResolver = mManager.getApplicationContext().getContentResolver();
    }


    @Override
    public Contact createContact() {
        // An id of -1 marks a contact with no provider row, so `getPhoneFieldValues` returns null
        // for it.
        AndroidContact result = new AndroidContact(this, -1);
        return result;
    }

    @Override
    public Contact importContact(Contact contact) {
        // A null contact fails with NullPointerException before any other work.
        if (contact == null)
            throw new NullPointerException("contact is null");
        
        Contact importedContact = null;
        
        // TODO implement!
        
        return importedContact;
    }

    @Override
    public void removeContact(Contact contact) throws PIMException {
        // Null fails with NullPointerException rather than with the PIMException below.
        if (contact == null)
            throw new NullPointerException("contact is null");
        
        throw new PIMException("not implemented yet");

    }

    @Override
    int getLastField() {
        return LAST_FIELD;
    }

    @Override
    AndroidPIMList.FieldInfo[] getFieldInfoList() {
        return sFieldInfo;
    }
    
    
    @Override
    ArrayList<AndroidPIMItem.Value> getFieldValues(PIMItem item, int field) {
        ArrayList<AndroidPIMItem.Value> result = null;
        // The cast assumes items come from this list; any other `PIMItem` type throws
        // ClassCastException. Fields other than `TEL` fall through and yield null.
        AndroidContact contact = (AndroidContact)item;  
        switch(field)
        {
          case Contact.TEL:
             result = getPhoneFieldValues(contact);
             break;
        }
        return result;
    }


    /**
     * These column indices must match the positions in `PHONES_PROJECTION`: 0 id, 1 number, 2
     * type, 3 label, 4 primary flag.
     */
    public static final int PHONES_ID_COLUMN = 0;

    public static final int PHONES_NUMBER_COLUMN = 1;

    public static final String[] PHONES_PROJECTION = new String[] {
        People._ID, // 0
        Phones.NUMBER, // 1
        Phones.TYPE, // 2
        Phones.LABEL,         // 3
        Phones.ISPRIMARY
    };
    

    public static final int PHONES_TYPE_COLUMN = 2;

    public static final int PHONES_LABEL_COLUMN = 3;

    public static final int PHONES_ISPRIMARY_COLUMN = 4;

    /**
     * Returns null for a contact with no id or a null cursor, and otherwise returns a list, which
     * is empty when the person has no non-empty numbers.
     */
    private ArrayList<AndroidPIMItem.Value> getPhoneFieldValues(AndroidContact contact)
    {
        ArrayList<AndroidPIMItem.Value> result = null;
        long id = contact.getContactId();
        if (id < 0)
            return null;
        
        // Builds the person URI from the id, then appends the phones sub-directory, so only that
        // person's numbers are queried.
        Uri uri = ContentUris.withAppendedId(People.CONTENT_URI, id);
        uri = Uri.withAppendedPath(uri, People.Phones.CONTENT_DIRECTORY);
        // Sorting on the primary flag in descending order puts primary numbers first, so the
        // preferred attribute below goes to a primary row.
        Cursor c = mResolver.query(uri, PHONES_PROJECTION, null, null, Phones.ISPRIMARY + " DESC");
        if (c == null)
            return null;

        // Set once a preferred number has been marked, so at most one value carries
        // `ATTR_PREFERRED` even if several rows are flagged primary.
        int primarySet = 0;
        result = new ArrayList<AndroidPIMItem.Value>(c.getCount());
        while (c.moveToNext()) {
            
            String number = c.getString(PHONES_NUMBER_COLUMN);
            int phoneType = c.getInt(PHONES_TYPE_COLUMN);
            int isPrimary = c.getInt(PHONES_ISPRIMARY_COLUMN);
            if (!TextUtils.isEmpty(number)) {
                
                number = Utils.getUndecoratedPhoneNumber(number);
                int attributes = 0;
                // Example: rows (primary, mobile), (primary, home) and (not primary, work) give
                // PREFERRED|MOBILE, then HOME, then WORK.
                if (isPrimary > 0 && primarySet == 0) {
                    attributes = Contact.ATTR_PREFERRED;
                    primarySet = 1;
                }
                
                // Fax types set two bits each; for example TYPE_FAX_HOME gives HOME|FAX. Any type
                // not listed, including custom types, maps to OTHER.
                switch (phoneType) {
                case Phones.TYPE_HOME:
                    attributes |= Contact.ATTR_HOME;
                    break;
                case Phones.TYPE_MOBILE:
                    attributes |= Contact.ATTR_MOBILE;
                    break;
                case Phones.TYPE_WORK:
                    attributes |= Contact.ATTR_WORK;
                    break;
                case Phones.TYPE_FAX_WORK:
                    attributes |= Contact.ATTR_WORK | Contact.ATTR_FAX;
                    break;
                case Phones.TYPE_FAX_HOME:
                    attributes |= Contact.ATTR_HOME | Contact.ATTR_FAX;
                    break;
                case Phones.TYPE_PAGER:
                    attributes |= Contact.ATTR_PAGER;
                    break;
                default:
                    attributes |= Contact.ATTR_OTHER;
                }
                
                AndroidPIMItem.Value val = new AndroidPIMItem.Value();
                val.value = number;
                val.attributes = attributes;
                result.add(val);
            }
        }
        // Closed only after the loop finishes reading every row.
        c.close();
        return result;
    }
    
    

    @Override
    int[] actualGetSupportedArrayElements(int stringArrayField) {
        int[] result = null;
        switch (stringArrayField)
        {
        case Contact.ADDR:
            result = sAddressArrayElements;
            break;
        case Contact.NAME:
            result = sNameArrayElements;
            break;
        default:
            result = new int[0];
        }
        return result;
    }

    @Override
    int[] actualGetSupportedAttributes(int field) {
        int [] result = null;
        switch (field)
        {
        case Contact.TEL:
            result = sTelAttributes;
            break;
        default:
            result = sFieldAttributes;
        }
        return result;
    }

    @Override
    boolean actualIsSupportedArrayElement(int stringArrayField, int arrayElement) {
        boolean result = false;
        switch (stringArrayField)
        {
        case Contact.NAME:
            result = arrayElement >= 0 && arrayElement <= Contact.NAME_SUFFIX;
            break;
        case Contact.ADDR:
            result = arrayElement >= 0 && arrayElement <= Contact.ADDR_COUNTRY;
            break;
        default:
            result = false;
        }
        return result;
    }

    @Override
    boolean actualIsSupportedAttribute(int field, int attribute) {
        boolean result = false;
        switch (field)
        {
        case Contact.TEL:
            // the mask is built on first use
            if (sTelAttributesMask == 0) {
                for (int i = 0; i < sTelAttributes.length; i++)
                    sTelAttributesMask |= sTelAttributes[i];
            }
            // A subset test: every bit of `attribute` must be in the mask. HOME|FAX passes, and so
            // does 0, because 0 & mask equals 0.
            result = (sTelAttributesMask & attribute) == attribute;
            break;
        default:
            // Passes whenever the preferred bit is present. For example, PREFERRED|HOME gives
            // true, and HOME alone or 0 gives false.
            result = (attribute & Contact.ATTR_PREFERRED) == Contact.ATTR_PREFERRED;
        }
        return result;
    }

    @Override
    Enumeration getItems() throws PIMException
    {
        
        // Lists every person in the provider's default sort order. If the query returns a null
        // cursor, the base class's enumeration is used instead.
        Cursor c = mResolver.query(People.CONTENT_URI,
        AndroidContactsEnumeration.CONTACTS_PROJECTION, null, null, People.DEFAULT_SORT_ORDER);
        Enumeration items = null;
        if (c == null)
        {
            items = super.getItems();
        } else {
            items = new AndroidContactsEnumeration(this, c);
        }
        return items;
    }
    
    @Override
    Enumeration getItemsByItem(PIMItem matchingContact) throws PIMException
    {
        // An empty enumeration, whatever the matching item.
        return new EmptyEnumeration();
        
    }
    
    @Override
    Enumeration getItemsByString(String matchingValue) throws PIMException
    {
       return new EmptyEnumeration();
    }
    
    @Override
    Enumeration getItemsByCategory(String category) throws PIMException
    {
       return new EmptyEnumeration();
    }
    
}

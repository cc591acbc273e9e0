package com.lannonia.droidbridge.j2me.pim;

import com.lannonia.droidbridge.app.MIDLetManager;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

/**
 * Base of the PIM lists. The public JSR-75 methods call the package-private template methods,
 * which a subclass answers from its field tables and its provider.
 */
public abstract class AndroidPIMList implements PIMList {
    /** The standard JSR-75 field ids start here; getLastField() is one past the last one. */
    static final int FIRST_FIELD = 100;

    /**
     * What a list says about one field. getFieldInfoList() holds one per field id, in id order
     * from FIRST_FIELD.
     */
    static class FieldInfo {
        final boolean supported;
        final int dataType;
        final String label;

        FieldInfo(boolean supported, int dataType, String label) {
            this.supported = supported;
            this.dataType = dataType;
            this.label = label;
        }
    }

    protected MIDLetManager mManager;
    private boolean mClosed;

    /** The lists only read, so mode (a PIM open mode) is not kept. */
    AndroidPIMList(MIDLetManager manager, int mode) {
        mManager = manager;
    }

    /**
     * Opens the contact list of the suite run by manager (for PIM.openPIMList, whose package
     * cannot reach the AndroidContactList constructor).
     */
    public static ContactList openContactList(MIDLetManager manager, int mode) {
        return new AndroidContactList(manager, mode);
    }

    abstract int getLastField();

    abstract FieldInfo[] getFieldInfoList();

    /** The values of field read for item, or null when there are none to read. */
    abstract ArrayList<AndroidPIMItem.Value> getFieldValues(PIMItem item, int field);

    abstract int[] actualGetSupportedArrayElements(int stringArrayField);

    abstract int[] actualGetSupportedAttributes(int field);

    abstract boolean actualIsSupportedArrayElement(int stringArrayField, int arrayElement);

    abstract boolean actualIsSupportedAttribute(int field, int attribute);

    /** All items. The base list has no source of items, so it gives none. */
    Enumeration getItems() throws PIMException {
        return new EmptyEnumeration();
    }

    abstract Enumeration getItemsByItem(PIMItem matchingItem) throws PIMException;

    abstract Enumeration getItemsByString(String matchingValue) throws PIMException;

    abstract Enumeration getItemsByCategory(String category) throws PIMException;

    public Enumeration items() throws PIMException {
        checkOpen();
        return getItems();
    }

    public Enumeration items(PIMItem matchingItem) throws PIMException {
        checkOpen();
        return getItemsByItem(matchingItem);
    }

    public Enumeration items(String matchingValue) throws PIMException {
        checkOpen();
        return getItemsByString(matchingValue);
    }

    public Enumeration itemsByCategory(String category) throws PIMException {
        checkOpen();
        return getItemsByCategory(category);
    }

    public int[] getSupportedFields() {
        FieldInfo[] info = getFieldInfoList();
        int count = 0;
        for (int i = 0; i < info.length; i++) {
            if (info[i].supported)
                count++;
        }
        int[] result = new int[count];
        count = 0;
        for (int i = 0; i < info.length; i++) {
            if (info[i].supported)
                result[count++] = FIRST_FIELD + i;
        }
        return result;
    }

    public boolean isSupportedField(int field) {
        return field >= FIRST_FIELD && field < getLastField()
                && getFieldInfoList()[field - FIRST_FIELD].supported;
    }

    public String getFieldLabel(int field) {
        return getFieldInfo(field).label;
    }

    public int getFieldDataType(int field) {
        return getFieldInfo(field).dataType;
    }

    public int[] getSupportedAttributes(int field) {
        return actualGetSupportedAttributes(field);
    }

    public boolean isSupportedAttribute(int field, int attribute) {
        return actualIsSupportedAttribute(field, attribute);
    }

    public int[] getSupportedArrayElements(int stringArrayField) {
        return actualGetSupportedArrayElements(stringArrayField);
    }

    public boolean isSupportedArrayElement(int stringArrayField, int arrayElement) {
        return actualIsSupportedArrayElement(stringArrayField, arrayElement);
    }

    /** After close, items() and the other queries of items throw PIMException. */
    public void close() throws PIMException {
        checkOpen();
        mClosed = true;
    }

    /** The table entry of field; IllegalArgumentException when field is not a field of the list. */
    private FieldInfo getFieldInfo(int field) {
        if (field < FIRST_FIELD || field >= getLastField())
            throw new IllegalArgumentException("invalid field " + field);
        return getFieldInfoList()[field - FIRST_FIELD];
    }

    private void checkOpen() throws PIMException {
        if (mClosed)
            throw new PIMException("list is closed");
    }
}

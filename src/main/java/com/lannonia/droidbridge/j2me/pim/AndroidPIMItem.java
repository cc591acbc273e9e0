package com.lannonia.droidbridge.j2me.pim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.microedition.pim.PIMItem;

/**
 * An item of an AndroidPIMList. A field is either reserved and filled by whoever creates the item
 * (as the contacts enumeration does with the display name), or read once through the list's
 * getFieldValues on its first use.
 */
public class AndroidPIMItem implements PIMItem {

    /** One value of a field with its attribute bits. */
    static class Value {
        Object value;
        int attributes;
    }

    private AndroidPIMList mList;
    /** field -> its values, for the fields reserved or read so far */
    private HashMap<Integer, ArrayList<Value>> mFields = new HashMap<Integer, ArrayList<Value>>();

    AndroidPIMItem(AndroidPIMList list) {
        mList = list;
    }

    /**
     * Marks field as known with room for count values; it is then filled by addString and never
     * read through the list.
     */
    void reserveField(int field, int count) {
        mFields.put(field, new ArrayList<Value>(count));
    }

    public void addString(int field, int attributes, String value) {
        Value val = new Value();
        val.value = value;
        val.attributes = attributes;
        getValues(field).add(val);
    }

    public int countValues(int field) {
        return getValues(field).size();
    }

    public String getString(int field, int index) {
        return (String) getValues(field).get(index).value;
    }

    public int getAttributes(int field, int index) {
        return getValues(field).get(index).attributes;
    }

    /** Reads every field of the list that is not known yet. */
    public int[] getFields() {
        int[] result = new int[mList.getLastField() - AndroidPIMList.FIRST_FIELD];
        int count = 0;
        for (int field = AndroidPIMList.FIRST_FIELD; field < mList.getLastField(); field++) {
            if (countValues(field) > 0)
                result[count++] = field;
        }
        return Arrays.copyOf(result, count);
    }

    /** The values of field; a field neither reserved nor read yet is read through the list. */
    private ArrayList<Value> getValues(int field) {
        ArrayList<Value> values = mFields.get(field);
        if (values == null) {
            values = mList.getFieldValues(this, field);
            // null means there is nothing to read; it is stored as no values, so read only once.
            if (values == null)
                values = new ArrayList<Value>();
            mFields.put(field, values);
        }
        return values;
    }
}

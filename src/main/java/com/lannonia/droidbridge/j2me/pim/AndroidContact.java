package com.lannonia.droidbridge.j2me.pim;

import javax.microedition.pim.Contact;

/**
 * A contact of an AndroidContactList, known by its People row id; -1 marks a contact that is not
 * stored.
 */
public class AndroidContact extends AndroidPIMItem implements Contact {
    private long mContactId;

    AndroidContact(AndroidContactList list, long id) {
        super(list);
        mContactId = id;
    }

    long getContactId() {
        return mContactId;
    }
}

/*
 * Tests the JSR-75 contact list that the bridge serves from the Android contacts provider, filled
 * through a test provider under the "contacts" authority. Each test resets shared state,
 * optionally fills the provider, then starts the activity and opens the list through PIM. The
 * tests check enumeration order, how phone numbers are normalised and mapped to TEL attributes,
 * the static field and attribute tables, which list types and names can be opened, and behaviour
 * with no provider, unsaved contacts, two primary numbers and empty numbers.
 */
package com.lannonia.droidbridge.j2me.pim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.provider.Contacts.Phones;

import com.minotra.dropplings.DropplingsActivity;
import com.minotra.dropplings.MidpTestRunner;
import com.minotra.dropplings.TestReset;

import contactsprovider.ContactsProviderStandIn;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The JSR-75 contact list over the contacts provider. */
@RunWith(MidpTestRunner.class)
public class ContactsTest {
    /**
     * Provider row ids returned when the people are added; fillProvider sets them and the phone
     * rows refer to them.
     */
    private long alice, bob, carol;

    @Before
    public void setUp() throws Exception {
        // Clears shared state so a provider or list left over from an earlier test cannot leak in.
        TestReset.reset();
    }

    /** Registers the stand-in provider with three contacts (added out of name order). */
    private void fillProvider() {
        // Tests that skip this step have no provider for "contacts" at all.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, "contacts");
        // Insertion order is Carol, Alice, Bob, so a result in name order cannot simply come from
        // insertion order.
        carol = ContactsProviderStandIn.addPerson("Carol");
        alice = ContactsProviderStandIn.addPerson("Alice");
        bob = ContactsProviderStandIn.addPerson("Bob");
        ContactsProviderStandIn.addPhone(alice, Phones.TYPE_HOME, "555 0100", false);
        // Alice's second number is the primary one and carries brackets, spaces and dashes; Bob
        // has two numbers, neither primary, and Carol has none.
        ContactsProviderStandIn.addPhone(alice, Phones.TYPE_MOBILE, "+1 (555) 010-2030", true);
        ContactsProviderStandIn.addPhone(bob, Phones.TYPE_FAX_WORK, "(555) 010-9999", false);
        ContactsProviderStandIn.addPhone(bob, Phones.TYPE_CUSTOM, "555-0111", false);
    }

    /** Starts the program and opens the contact list as a MIDlet does. */
    private static ContactList open() throws PIMException {
        // The activity must be set up before PIM.getInstance is used, so the list is opened as a
        // running MIDlet would open it.
        Robolectric.buildActivity(DropplingsActivity.class).setup();
        return (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
    }

    private static List<Contact> all(ContactList list) throws PIMException {
        // Collects the enumeration into a list so it can be searched or compared more than once.
        List<Contact> result = new ArrayList<Contact>();
        for (Enumeration e = list.items(); e.hasMoreElements(); )
            result.add((Contact) e.nextElement());
        return result;
    }

    private static List<String> names(ContactList list) throws PIMException {
        List<String> result = new ArrayList<String>();
        for (Contact c : all(list))
            result.add(c.getString(Contact.FORMATTED_NAME, 0));
        return result;
    }

    private static Contact find(ContactList list, String name) throws PIMException {
        for (Contact c : all(list)) {
            if (c.getString(Contact.FORMATTED_NAME, 0).equals(name))
                return c;
        }
        // Throwing AssertionError fails the calling test with the missing name.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void itemsEnumeratesContactsByDisplayNameInProviderOrder() throws PIMException {
        fillProvider();
        // Expected in alphabetical order even though the rows were inserted as Carol, Alice, Bob.
        assertEquals(List.of("Alice", "Bob", "Carol"), names(open()));
    }

    @Test
    public void emptyProviderEnumeratesNone() throws PIMException {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, "contacts");
        assertFalse(open().items().hasMoreElements());
    }

    @Test
    public void telValuesAreUndecoratedWithAttributes() throws PIMException {
        fillProvider();
        ContactList list = open();
        Contact a = find(list, "Alice");
        assertEquals(2, a.countValues(Contact.TEL));
        // The primary mobile number comes first, and "+1 (555) 010-2030" keeps only the plus sign
        // and the digits, giving "+15550102030".
        assertEquals("+15550102030", a.getString(Contact.TEL, 0));
        // The primary flag gives ATTR_PREFERRED, which is combined with the type's ATTR_MOBILE.
        assertEquals(Contact.ATTR_PREFERRED | Contact.ATTR_MOBILE, a.getAttributes(Contact.TEL, 0));
        assertEquals("5550100", a.getString(Contact.TEL, 1));
        assertEquals(Contact.ATTR_HOME, a.getAttributes(Contact.TEL, 1));
        // A contact reports only the fields that have values, here the name and its numbers.
        assertArrayEquals(new int[] {Contact.FORMATTED_NAME, Contact.TEL}, a.getFields());

        Contact b = find(list, "Bob");
        assertEquals(2, b.countValues(Contact.TEL));
        for (int i = 0; i < 2; i++) {
            // Bob's two numbers have no fixed order, so the expected attributes are chosen by
            // value: the work fax gives WORK|FAX and the custom type gives OTHER.
            int expected = b.getString(Contact.TEL, i).equals("5550109999")
                    ? Contact.ATTR_WORK | Contact.ATTR_FAX : Contact.ATTR_OTHER;
            assertEquals(expected, b.getAttributes(Contact.TEL, i));
        }
        assertEquals(0, find(list, "Carol").countValues(Contact.TEL));
    }

    @Test
    public void fieldTablesAnswerAsTheContactListSays() throws PIMException {
        // Runs without a provider, because the field tables do not depend on stored contacts.
        ContactList list = open();
        // 101 BIRTHDAY, 102 CLASS, 103 EMAIL, 104 FORMATTED_ADDR
        assertArrayEquals(new int[] {102, 103, 104, Contact.FORMATTED_NAME, Contact.TEL},
                list.getSupportedFields());
        assertTrue(list.isSupportedField(Contact.TEL));
        assertFalse(list.isSupportedField(Contact.NAME));
        assertFalse(list.isSupportedField(99));
        assertEquals("Phone", list.getFieldLabel(Contact.TEL));
        assertEquals("Structured Name", list.getFieldLabel(Contact.NAME));
        assertEquals(PIMItem.STRING_ARRAY, list.getFieldDataType(Contact.ADDR));
        assertEquals(PIMItem.DATE, list.getFieldDataType(101));
        // TEL supports ten attributes, but field 103 supports only ATTR_PREFERRED.
        assertEquals(10, list.getSupportedAttributes(Contact.TEL).length);
        assertArrayEquals(new int[] {Contact.ATTR_PREFERRED}, list.getSupportedAttributes(103));
        // A mask of two attribute bits is accepted when both bits are supported for the field.
        assertTrue(list.isSupportedAttribute(Contact.TEL, Contact.ATTR_HOME | Contact.ATTR_FAX));
        assertFalse(list.isSupportedAttribute(103, Contact.ATTR_HOME));
        // NAME supports elements 0 to 4, so element 5 is rejected further down.
        assertArrayEquals(new int[] {0, 1, 2, 3, 4}, list.getSupportedArrayElements(Contact.NAME));
        assertEquals(7, list.getSupportedArrayElements(Contact.ADDR).length);
        assertEquals(0, list.getSupportedArrayElements(Contact.TEL).length);
        assertTrue(list.isSupportedArrayElement(Contact.ADDR, Contact.ADDR_COUNTRY));
        assertFalse(list.isSupportedArrayElement(Contact.NAME, 5));
        try {
            // An unknown field id throws IllegalArgumentException instead of returning a null
            // label.
            list.getFieldLabel(119);
            fail("field 119 has a label");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void onlyContactListsOpen() throws PIMException {
        open();
        PIM pim = PIM.getInstance();
        // Read-write mode and the name "Contacts" are both accepted for the contact list.
        assertTrue(pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE, "Contacts") instanceof ContactList);
        // Known but unsupported list types fail with PIMException, while the invalid type 7 below
        // fails with IllegalArgumentException.
        for (int type : new int[] {PIM.EVENT_LIST, PIM.TODO_LIST}) {
            try {
                pim.openPIMList(type, PIM.READ_ONLY);
                fail("list type " + type + " opened");
            } catch (PIMException expected) {
            }
        }
        try {
            pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY, "Friends");
            fail("unknown list name opened");
        } catch (PIMException expected) {
        }
        try {
            pim.openPIMList(7, PIM.READ_ONLY);
            fail("list type 7 opened");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void unsavedContactHasNoNumbers() throws PIMException {
        fillProvider();
        // A contact that was created but never saved has no provider row, so it reports no
        // numbers.
        assertEquals(0, open().createContact().countValues(Contact.TEL));
    }

    @Test
    public void nullCursorGivesNoItemsAndNoNumbers() throws PIMException {
        // no provider is registered for "contacts", so every query returns null
        AndroidContactList list = (AndroidContactList) open();
        assertFalse(list.items().hasMoreElements());
        assertEquals(0, new AndroidContact(list, 1).countValues(Contact.TEL));
    }

    @Test
    public void onlyOneOfTwoPrimaryNumbersIsPreferred() throws PIMException {
        fillProvider();
        ContactsProviderStandIn.addPhone(carol, Phones.TYPE_WORK, "555 0001", true);
        ContactsProviderStandIn.addPhone(carol, Phones.TYPE_HOME, "555 0002", true);
        Contact c = find(open(), "Carol");
        assertEquals(2, c.countValues(Contact.TEL));
        // ANDing both attribute masks with ATTR_PREFERRED is zero unless both numbers are
        // preferred, and ORing them is non-zero if either one is, so together the two checks mean
        // exactly one is preferred.
        int preferred = c.getAttributes(Contact.TEL, 0) & c.getAttributes(Contact.TEL, 1)
                & Contact.ATTR_PREFERRED;
        int either = (c.getAttributes(Contact.TEL, 0) | c.getAttributes(Contact.TEL, 1))
                & Contact.ATTR_PREFERRED;
        assertEquals(0, preferred);
        assertEquals(Contact.ATTR_PREFERRED, either);
    }

    @Test
    public void emptyNumbersAreSkipped() throws PIMException {
        fillProvider();
        // The empty number is primary; it is dropped, and its flag is not passed on, so the
        // remaining number has only ATTR_MOBILE.
        ContactsProviderStandIn.addPhone(carol, Phones.TYPE_HOME, "", true);
        ContactsProviderStandIn.addPhone(carol, Phones.TYPE_MOBILE, "555 0003", false);
        Contact c = find(open(), "Carol");
        assertEquals(1, c.countValues(Contact.TEL));
        assertEquals("5550003", c.getString(Contact.TEL, 0));
        assertEquals(Contact.ATTR_MOBILE, c.getAttributes(Contact.TEL, 0));
    }
}

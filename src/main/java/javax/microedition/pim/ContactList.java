package javax.microedition.pim;

/**
 * A PIM list of contacts (JSR-75).
 */
public interface ContactList extends PIMList {

    /** A new contact that is not yet in the list. */
    Contact createContact();

    /** A contact of this list made from contact. */
    Contact importContact(Contact contact);

    void removeContact(Contact contact) throws PIMException;
}

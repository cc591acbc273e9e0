package javax.microedition.pim;

/**
 * An entry of a contact list (JSR-75).
 */
public interface Contact extends PIMItem {
    /** Fields. */
    int ADDR = 100;
    int FORMATTED_NAME = 105;
    int NAME = 106;
    int TEL = 115;

    /** Elements of the ADDR string array. */
    int ADDR_POBOX = 0;
    int ADDR_EXTRA = 1;
    int ADDR_STREET = 2;
    int ADDR_LOCALITY = 3;
    int ADDR_REGION = 4;
    int ADDR_POSTALCODE = 5;
    int ADDR_COUNTRY = 6;

    /** Elements of the NAME string array. */
    int NAME_FAMILY = 0;
    int NAME_GIVEN = 1;
    int NAME_OTHER = 2;
    int NAME_PREFIX = 3;
    int NAME_SUFFIX = 4;

    /** Value attributes, bit flags. */
    int ATTR_ASST = 1;
    int ATTR_AUTO = 2;
    int ATTR_FAX = 4;
    int ATTR_HOME = 8;
    int ATTR_MOBILE = 16;
    int ATTR_OTHER = 32;
    int ATTR_PAGER = 64;
    int ATTR_PREFERRED = 128;
    int ATTR_SMS = 256;
    int ATTR_WORK = 512;
}

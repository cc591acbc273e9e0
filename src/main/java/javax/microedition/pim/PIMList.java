package javax.microedition.pim;

import java.util.Enumeration;

/**
 * A list of PIM items and what its fields support (JSR-75).
 */
public interface PIMList {

    /** All items of the list. */
    Enumeration items() throws PIMException;

    /** The items that match matchingItem. */
    Enumeration items(PIMItem matchingItem) throws PIMException;

    /** The items with a string value that contains matchingValue. */
    Enumeration items(String matchingValue) throws PIMException;

    /** The items in category. */
    Enumeration itemsByCategory(String category) throws PIMException;

    int[] getSupportedFields();

    boolean isSupportedField(int field);

    String getFieldLabel(int field);

    int getFieldDataType(int field);

    int[] getSupportedAttributes(int field);

    boolean isSupportedAttribute(int field, int attribute);

    int[] getSupportedArrayElements(int stringArrayField);

    boolean isSupportedArrayElement(int stringArrayField, int arrayElement);

    /** Closes the list; its items can no longer be read through it. */
    void close() throws PIMException;
}

package javax.microedition.pim;

/**
 * An item of a PIM list: each field holds zero or more values, each value with its attributes
 * (JSR-75).
 */
public interface PIMItem {
    /** Field data types. */
    int BINARY = 0;
    int DATE = 2;
    int INT = 3;
    int STRING = 4;
    int STRING_ARRAY = 5;

    /** The number of values in field. */
    int countValues(int field);

    /** The string value at index of field. */
    String getString(int field, int index);

    /** The attributes of the value at index of field. */
    int getAttributes(int field, int index);

    /** The fields that hold at least one value. */
    int[] getFields();
}

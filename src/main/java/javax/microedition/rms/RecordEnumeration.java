package javax.microedition.rms;

/**
 * Walks the record ids of a RecordStore.
 */
public interface RecordEnumeration {
    /** Returns the next record id; throws NoSuchElementException when none is left. */
    int nextRecordId();
}

package javax.microedition.rms;

import com.lannonia.droidbridge.app.MIDLetManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * A MIDP record store kept as one file in the app's private files directory, so its records
 * survive the activity being destroyed and started again. Record ids are 1, 2, ... in the order
 * the records were added; every change is written to the file at once.
 */
public class RecordStore {
    private final File file;
    private final ArrayList<byte[]> records = new ArrayList<byte[]>();

    private RecordStore(File file) {
        this.file = file;
    }

    /**
     * Opens the store with the given name. A missing store is created when createIfNecessary is
     * true; otherwise a FileNotFoundException is thrown.
     */
    public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary)
            throws IOException {
        File dir = MIDLetManager.getInstance().getApplicationContext().getFilesDir();
        RecordStore store = new RecordStore(new File(dir, recordStoreName + ".rms"));
        if (store.file.exists()) {
            DataInputStream in = new DataInputStream(new FileInputStream(store.file));
            try {
                for (int n = in.readInt(); n > 0; n--) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    store.records.add(data);
                }
            } finally {
                in.close();
            }
        } else if (createIfNecessary) {
            store.write();
        } else {
            throw new FileNotFoundException("record store " + recordStoreName);
        }
        return store;
    }

    /** Enumerates the record ids in ascending order; filter and comparator are not supported. */
    public RecordEnumeration enumerateRecords(Object filter, Object comparator, boolean keepUpdated) {
        final int count = records.size();
        return new RecordEnumeration() {
            private int next = 1;

            @Override
            public int nextRecordId() {
                if (next > count) {
                    throw new NoSuchElementException();
                }
                return next++;
            }
        };
    }

    /** Returns a copy of the record's data. */
    public byte[] getRecord(int recordId) {
        return records.get(recordId - 1).clone();
    }

    /** Appends a record and returns its id. */
    public int addRecord(byte[] data, int offset, int numBytes) throws IOException {
        records.add(copy(data, offset, numBytes));
        write();
        return records.size();
    }

    /** Replaces the data of an existing record. */
    public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws IOException {
        records.set(recordId - 1, copy(newData, offset, numBytes));
        write();
    }

    /** Nothing to release: changes are already in the file. */
    public void closeRecordStore() {
    }

    private static byte[] copy(byte[] data, int offset, int numBytes) {
        byte[] b = new byte[numBytes];
        System.arraycopy(data, offset, b, 0, numBytes);
        return b;
    }

    private void write() throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeInt(records.size());
            for (byte[] data : records) {
                out.writeInt(data.length);
                out.write(data);
            }
        } finally {
            out.close();
        }
    }
}

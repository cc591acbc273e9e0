package javax.microedition.pim;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.j2me.pim.AndroidPIMList;

/**
 * Entry point to the PIM lists of the device (JSR-75). Only the contact list is available; it
 * reads the contacts of the running suite's Android context.
 */
public class PIM {
    /** List types. */
    public static final int CONTACT_LIST = 1;
    public static final int EVENT_LIST = 2;
    public static final int TODO_LIST = 3;

    /** Open modes. */
    public static final int READ_ONLY = 1;
    public static final int WRITE_ONLY = 2;
    public static final int READ_WRITE = 3;

    /** The name of the one contact list. */
    private static final String CONTACT_LIST_NAME = "Contacts";

    private static PIM sInstance;

    protected PIM() {
    }

    public static synchronized PIM getInstance() {
        if (sInstance == null)
            sInstance = new PIM();
        return sInstance;
    }

    /**
     * Opens the default list of pimListType. Only CONTACT_LIST is supported: EVENT_LIST and
     * TODO_LIST throw PIMException, an unknown type or mode IllegalArgumentException.
     */
    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (mode != READ_ONLY && mode != WRITE_ONLY && mode != READ_WRITE)
            throw new IllegalArgumentException("invalid mode " + mode);
        switch (pimListType) {
        case CONTACT_LIST:
            return AndroidPIMList.openContactList(MIDLetManager.getInstance(), mode);
        case EVENT_LIST:
        case TODO_LIST:
            throw new PIMException("list type not supported: " + pimListType);
        default:
            throw new IllegalArgumentException("invalid list type " + pimListType);
        }
    }

    /**
     * Opens the list called name; the contact list is called "Contacts". Any other name throws
     * PIMException, a null name NullPointerException.
     */
    public PIMList openPIMList(int pimListType, int mode, String name) throws PIMException {
        PIMList list = openPIMList(pimListType, mode);
        if (!name.equals(CONTACT_LIST_NAME))
            throw new PIMException("no such list: " + name);
        return list;
    }
}

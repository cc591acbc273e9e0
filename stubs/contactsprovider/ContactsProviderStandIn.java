// A stand-in for the Android contacts provider, which Robolectric lacks. It answers the two
// queries of com.lannonia.droidbridge.j2me.pim (content://contacts/people and
// content://contacts/people/<id>/phones, with android.provider.Contacts column names) from an
// in-memory SQLite database that is new each time the provider is created, and is read only.
// Register: Robolectric.setupContentProvider(ContactsProviderStandIn.class, "contacts"),
// then fill it with addPerson / addPhone.
package contactsprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class ContactsProviderStandIn extends ContentProvider {
    private static final int PEOPLE = 1;
    private static final int PERSON_PHONES = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /** People columns: a person's row and the number, type and label of its primary phone */
    private static final Map<String, String> PEOPLE_COLUMNS = new HashMap<>();

    static {
        MATCHER.addURI("contacts", "people", PEOPLE);
        MATCHER.addURI("contacts", "people/#/phones", PERSON_PHONES);
        PEOPLE_COLUMNS.put("_id", "people._id AS _id");
        PEOPLE_COLUMNS.put("name", "people.name AS name");
        PEOPLE_COLUMNS.put("display_name", "people.name AS display_name");
        PEOPLE_COLUMNS.put("number", "phones.number AS number");
        PEOPLE_COLUMNS.put("type", "phones.type AS type");
        PEOPLE_COLUMNS.put("label", "phones.label AS label");
        PEOPLE_COLUMNS.put("primary_phone", "people.primary_phone AS primary_phone");
        PEOPLE_COLUMNS.put("primary_email", "people.primary_email AS primary_email");
    }

    /** The database of the provider created last */
    private static SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        if (db != null)
            db.close();
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY, name TEXT,"
                + " primary_phone INTEGER, primary_email INTEGER)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, person INTEGER, type INTEGER,"
                + " number TEXT, label TEXT, isprimary INTEGER)");
        return true;
    }

    /** Adds a person (its display name is name) and returns its id. */
    public static long addPerson(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return db.insert("people", null, values);
    }

    /**
     * Adds a phone number (type: a Contacts.Phones TYPE_ constant) to the person; a primary one
     * also becomes the person's primary phone. Returns the phone's id.
     */
    public static long addPhone(long personId, int type, String number, boolean isPrimary) {
        ContentValues values = new ContentValues();
        values.put("person", personId);
        values.put("type", type);
        values.put("number", number);
        values.put("isprimary", isPrimary ? 1 : 0);
        long id = db.insert("phones", null, values);
        if (isPrimary) {
            ContentValues primary = new ContentValues();
            primary.put("primary_phone", id);
            db.update("people", primary, "_id = ?", new String[] {String.valueOf(personId)});
        }
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (MATCHER.match(uri)) {
        case PEOPLE:
            builder.setTables("people LEFT OUTER JOIN phones ON people.primary_phone = phones._id");
            builder.setProjectionMap(PEOPLE_COLUMNS);
            break;
        case PERSON_PHONES:
            builder.setTables("phones");
            String[] personArgs = {uri.getPathSegments().get(1)};
            selection = DatabaseUtils.concatenateWhere("person = ?", selection);
            selectionArgs = selectionArgs == null ? personArgs
                    : DatabaseUtils.appendSelectionArgs(personArgs, selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("not a People or People/Phones uri: " + uri);
        }
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only; use addPerson / addPhone");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}

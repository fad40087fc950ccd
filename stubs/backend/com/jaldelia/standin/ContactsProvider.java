/*
 * Serves contacts-provider queries from a local SQLite database filled through addContact,
 * matching four URIs under the contacts authority.
 */
package com.jaldelia.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

/**
 * Stand-in for the device's contacts provider, which Robolectric does not have. Registered under
 * ContactsContract.AUTHORITY, it answers the contacts list, its filter by name, and the phone and
 * email rows of a contact, with the platform's column names. Contacts are kept in SQLite.
 */
public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int CONTACTS_FILTER = 2;
    private static final int PHONES = 3;
    private static final int EMAILS = 4;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/filter/*", CONTACTS_FILTER);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "standin_contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (" + Contacts._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Contacts.DISPLAY_NAME + " TEXT)");
                // One row per phone number or email address, told apart by mimetype.
                db.execSQL("CREATE TABLE data (" + Phone._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Phone.CONTACT_ID + " INTEGER, " + Phone.MIMETYPE + " TEXT, " + Phone.DATA1 + " TEXT, "
                        + Phone.TYPE + " INTEGER, " + Phone.NORMALIZED_NUMBER + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Adds a contact with one mobile number and one email address; returns its id.
     */
    public long addContact(String name, String phoneNumber, String emailAddress) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contact = new ContentValues();
        contact.put(Contacts.DISPLAY_NAME, name);
        long id = db.insert("contacts", null, contact);

        ContentValues phone = new ContentValues();
        phone.put(Phone.CONTACT_ID, id);
        phone.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, phoneNumber);
        phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
        phone.put(Phone.NORMALIZED_NUMBER, phoneNumber.replaceAll("[^+0-9]", ""));
        db.insert("data", null, phone);

        ContentValues email = new ContentValues();
        email.put(Email.CONTACT_ID, id);
        email.put(Email.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        email.put(Email.ADDRESS, emailAddress);
        db.insert("data", null, email);
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACTS_FILTER:
                return db.query("contacts", projection, Contacts.DISPLAY_NAME + " LIKE ?",
                        new String[] { "%" + uri.getLastPathSegment() + "%" }, null, null, sortOrder);
            case PHONES:
                return queryData(db, Phone.CONTENT_ITEM_TYPE, projection, selection, selectionArgs, sortOrder);
            case EMAILS:
                return queryData(db, Email.CONTENT_ITEM_TYPE, projection, selection, selectionArgs, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private Cursor queryData(SQLiteDatabase db, String mimeType, String[] projection, String selection,
                             String[] selectionArgs, String sortOrder) {
        String[] args = new String[(selectionArgs == null ? 0 : selectionArgs.length) + 1];
        args[0] = mimeType;
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        String where = Phone.MIMETYPE + "=?" + (selection == null ? "" : " AND (" + selection + ")");
        return db.query("data", projection, where, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI in this stub, whereas the platform's contacts provider returns
        // the MIME type of the rows a URI names.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Unlike the platform's contacts provider, which accepts inserts, updates and deletes,
        // this stub throws for all three.
        throw new UnsupportedOperationException("Contacts are added with addContact");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}

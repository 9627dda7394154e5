/*
 * Stand-in for the phone's contacts store (authority com.android.contacts): raw contacts, their
 * data rows (names, phone numbers), the contacts list and the phones list. A test registers it;
 * the app never does. A contact's id is its raw contact's id, and its display name is the given
 * name. Rows live in an in-memory SQLite database.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class ContactsProvider extends ContentProvider {
	private static final int CONTACTS = 1, CONTACT = 2, RAW = 3, DATA = 4, PHONES = 5, PHONE = 6;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String authority = ContactsContract.AUTHORITY;
		MATCHER.addURI(authority, "contacts", CONTACTS);
		MATCHER.addURI(authority, "contacts/#", CONTACT);
		MATCHER.addURI(authority, "raw_contacts", RAW);
		MATCHER.addURI(authority, "data", DATA);
		MATCHER.addURI(authority, "data/phones", PHONES);
		MATCHER.addURI(authority, "data/phones/#", PHONE);
	}
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, deleted INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
				+ " contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			// Projection, selection, args and sort are all ignored here, unlike in the platform
			// provider, which honours them.
			return db.rawQuery("SELECT r._id AS _id, (SELECT d.data2 FROM data d WHERE d.raw_contact_id = r._id"
					+ " AND d.mimetype = ?) AS display_name FROM raw_contacts r ORDER BY r._id",
					new String[] {StructuredName.CONTENT_ITEM_TYPE});
		case PHONES:
			return db.query("data", projection, "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")"),
					concat(Phone.CONTENT_ITEM_TYPE, args), null, null, sort);
		default:
			// contacts/#, raw_contacts and data queries give null here, where the platform
			// provider returns a cursor.
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		if (MATCHER.match(uri) == RAW) {
			id = db.insert("raw_contacts", "deleted", values);
		} else {
			values.put("contact_id", values.getAsLong("raw_contact_id"));
			id = db.insert("data", null, values);
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		if (MATCHER.match(uri) == PHONE) {
			return db.update("data", values, "_id = ?", new String[] {uri.getLastPathSegment()});
		}
		return db.update("data", values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		if (MATCHER.match(uri) != CONTACT) {
			// Only contacts/# deletes anything here. The platform provider also deletes through
			// its other URIs.
			return 0;
		}
		String[] id = {uri.getLastPathSegment()};
		db.delete("data", "raw_contact_id = ?", id);
		return db.delete("raw_contacts", "_id = ?", id);
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, where the platform provider returns contact and data MIME
		// types.
		return null;
	}

	private static String[] concat(String first, String[] rest) {
		String[] all = new String[1 + (rest == null ? 0 : rest.length)];
		all[0] = first;
		for (int i = 1; i < all.length; i++) {
			all[i] = rest[i - 1];
		}
		return all;
	}
}

/*
 * Stand-in for the phone's APN table, the system provider behind content://telephony/carriers
 * and content://telephony/carriers/preferapn. A test registers it (authority "telephony");
 * the app never does. Rows live in an in-memory SQLite table.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ApnProvider extends ContentProvider {
	private SQLiteDatabase db;
	private long preferredId = -1;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, apn TEXT,"
				+ " type TEXT, proxy TEXT, port TEXT, mcc TEXT, mnc TEXT, numeric TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		String last = uri.getLastPathSegment();
		if ("preferapn".equals(last)) {
			return db.query("carriers", projection, "_id=?", new String[] {String.valueOf(preferredId)}, null, null, null);
		}
		if (!"carriers".equals(last)) {
			return db.query("carriers", projection, "_id=?", new String[] {last}, null, null, null);
		}
		return db.query("carriers", projection, selection, args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("carriers", null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		if ("preferapn".equals(uri.getLastPathSegment())) {
			preferredId = values.getAsLong("apn_id");
			return 1;
		}
		return db.update("carriers", values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("carriers", selection, args);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gives null here, whereas the platform's telephony provider returns a carrier
		// MIME type for its URIs.
		return null;
	}
}

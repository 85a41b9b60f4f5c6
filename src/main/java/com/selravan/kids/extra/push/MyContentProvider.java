/*
 * ContentProvider over a SQLite database with one table per push message kind; each msg/<table>
 * URI is mapped to its table by position in TABLES, and query, insert, delete and update go
 * straight to SQLiteDatabase. Every write that returns normally sends a change notification on
 * MSG_URI, even when no row changed, so observers of that one URI hear about all tables.
 */
package com.selravan.kids.extra.push;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 推送消息的本地存储：每类消息一张表，任何修改后通知 MSG_URI
 */
public class MyContentProvider extends ContentProvider {
	public static final String AUTHORITY = "com.selravan.kids.provider";

	/**
	 * MSG_URI is not registered with the matcher, so reading or writing it throws; it serves only
	 * as the notification target.
	 */
	public static final Uri MSG_URI = Uri.parse("content://" + AUTHORITY + "/msg");
	public static final Uri AUTHPASS_URI = Uri.parse("content://" + AUTHORITY + "/msg/authpass");
	public static final Uri AUTHPHONE_URI = Uri.parse("content://" + AUTHORITY + "/msg/authphone");
	public static final Uri OWNERCHANGE_URI = Uri.parse("content://" + AUTHORITY + "/msg/ownerchange");
	public static final Uri ISCHAGER_URI = Uri.parse("content://" + AUTHORITY + "/msg/ischager");
	public static final Uri ISLOWBAT_URI = Uri.parse("content://" + AUTHORITY + "/msg/islowbat");
	public static final Uri PUSHFENCING_URI = Uri.parse("content://" + AUTHORITY + "/msg/pushfencing");
	public static final Uri SOSMSG_URI = Uri.parse("content://" + AUTHORITY + "/msg/sosmsg");
	public static final Uri KICKUSER_URI = Uri.parse("content://" + AUTHORITY + "/msg/kickuser");

	/**
	 * Each name's position is the UriMatcher code that table() maps back, so codes and names stay
	 * aligned through this one array; each name must also be a table created in DbHelper.onCreate.
	 */
	private static final String[] TABLES = { "authpass", "authphone", "ownerchange", "ischager",
			"islowbat", "pushfencing", "sosmsg", "kickuser" };

	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		for (int i = 0; i < TABLES.length; i++) {
			matcher.addURI(AUTHORITY, "msg/" + TABLES[i], i);
		}
	}

	private SQLiteOpenHelper helper;

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			// Version 1: onCreate runs only when the database file does not yet exist, so schema
			// edits reach existing installs only through a higher version and onUpgrade.
			super(context, "kids_push.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every table starts with these three columns; all but kickuser then add isread and
			// date, and MessageCounter's isread filter relies on that column.
			String common = "_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, terminalid TEXT, ";
			db.execSQL("CREATE TABLE authpass(" + common
					+ "isread INTEGER, imei TEXT, time TEXT, ispass INTEGER, date INTEGER)");
			db.execSQL("CREATE TABLE authphone(" + common
					+ "isread INTEGER, isauth INTEGER, imei TEXT, time TEXT, logid TEXT, phone TEXT, date INTEGER)");
			db.execSQL("CREATE TABLE ownerchange(" + common
					+ "isread INTEGER, imei TEXT, time TEXT, date INTEGER)");
			db.execSQL("CREATE TABLE ischager(" + common
					+ "isread INTEGER, userterminalname TEXT, ischager INTEGER, time TEXT, date INTEGER)");
			db.execSQL("CREATE TABLE islowbat(" + common
					+ "isread INTEGER, userterminalname TEXT, islowbat INTEGER, time TEXT, date INTEGER)");
			db.execSQL("CREATE TABLE pushfencing(" + common
					+ "isread INTEGER, userterminalname TEXT, time TEXT, origilng INTEGER, origilat INTEGER,"
					+ " fencingid TEXT, fencingname TEXT, notice INTEGER, pushdesc TEXT, date INTEGER)");
			db.execSQL("CREATE TABLE sosmsg(" + common
					+ "isread INTEGER, userterminalname TEXT, origilng INTEGER, origilat INTEGER,"
					+ " pushdesc TEXT, time TEXT, date INTEGER)");
			db.execSQL("CREATE TABLE kickuser(" + common + "imei TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private String table(Uri uri) {
		int code = matcher.match(uri);
		// UriMatcher returns NO_MATCH, which is -1, for any path not registered in the static
		// block.
		if (code < 0)
			throw new IllegalArgumentException("Unknown uri " + uri);
		return TABLES[code];
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(MSG_URI, null);
	}

	@Override
	public boolean onCreate() {
		helper = new DbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure, and that value is appended to the URI as
		// is; the notification still fires.
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		notifyChange();
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String table = table(uri);
		// One transaction for the batch: three rows commit together and raise one notification. A
		// row whose insert fails returns -1 without throwing yet still counts in the returned
		// length; an exception rolls everything back and skips the notification.
		db.beginTransaction();
		try {
			for (ContentValues v : values) {
				db.insert(table, null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChange();
		return values.length;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Returns the number of rows removed and notifies even when that number is 0.
		int n = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		notifyChange();
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		notifyChange();
		return n;
	}
}

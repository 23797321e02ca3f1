/*
 * Reads and writes title/description pairs in the reminder table through the helper it is given.
 * open() must run before use, and close() shuts that helper for every adapter sharing it. Rows can
 * be fetched, deleted by row id or title, and have their title replaced.
 */
package net.pelnonor.indotv.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class ReminderDBAdapter {
	
	private static final String TAG = "Reminder DB Adapter";

	// database fields
	public static final String TABLE = "reminder";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DESC = "description";

	// create table
	public static final String CREATE_TABLE = "create table " + TABLE + " ("
			+ KEY_ROWID
			+ " integer primary key autoincrement, " + KEY_TITLE
			+ " text not null, " + KEY_DESC
			+ " text not null" + ");";

	protected static final String[] allRows = new String[] { KEY_ROWID,
			KEY_TITLE, KEY_DESC };

	private OpenDBHelper mOpenDBHelper;
	private SQLiteDatabase mDb;

	public ReminderDBAdapter(OpenDBHelper openDBHelper) {
		this.mOpenDBHelper = openDBHelper;
	}

	public ReminderDBAdapter open() throws SQLException {
		mDb = mOpenDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mOpenDBHelper.close();
	}

	public long insertItem(int title, String desc) {
		ContentValues initialValues = new ContentValues();
		// title arrives as an int but the column is text, so SQLite stores it as text:
		// insertItem(42, "x") stores "42", which fetchByTitle("42") and deleteItem("42") then
		// match.
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_DESC, desc);

		return mDb.insert(TABLE, null, initialValues);
	}

	public Cursor fetchAllItems() {
		return mDb
				.query(TABLE, allRows, null, null, null, null, null);

	}

	public Cursor fetchItem(long rowId) throws SQLException {
		Cursor mCursor = mDb.query(true, TABLE, allRows, KEY_ROWID + "="
				+ rowId, null, null, null, null, null);
		return mCursor;
	}

	public boolean updateItem(long rowId, String title) {
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, title);
		// Changes only the title and leaves the description as it was; returns true when the row
		// id existed.
		return mDb.update(TABLE, args, KEY_ROWID
				+ "=" + rowId, null) > 0;
	}

	public boolean deleteItem(long rowId) {
		return mDb.delete(TABLE, 
				KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * String.valueOf turns a null title into the text "null".
	 */
	public boolean deleteItem(String title) {
		return mDb.delete(TABLE, 
				KEY_TITLE + "=?", new String[] { String.valueOf(title) }) > 0;
	}
	
	public boolean deleteAll() {
		return mDb.delete(TABLE, null, null) > 0;
	}

	public Cursor fetchByTitle(String title) {
		// The bound argument compares as text against the title column.
		return mDb
				.query(true, TABLE, allRows, KEY_TITLE
						+ "=?", new String[] { String.valueOf(title) }, null, null, null, null);
	}

}

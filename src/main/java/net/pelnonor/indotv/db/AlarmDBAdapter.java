/*
 * Stores alarm entries in the alarm_schedule table of the database opened through OpenDBHelper. A
 * caller builds it with a helper, calls open() before any insert, query or delete, and calls
 * close() afterwards. Every method works on the handle that open() sets.
 */
package net.pelnonor.indotv.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class AlarmDBAdapter {

	private static final String TAG = "Alarm DB Adapter";

	// database fields
	public static final String TABLE = "alarm_schedule";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_TIME = "time";
	public static final String KEY_TITLE = "title";
	public static final String KEY_EXTRA = "extra";
	public static final String KEY_TYPE = "type";
		
	// type
	public static final int TYPE_INDOVISION = 1;
	/**
	 * These values go in the type column, but insertItem stores whatever int it is given, and the
	 * column default of 0 matches neither constant.
	 */
	public static final int TYPE_RELEASE_DATE = 2;

	// create table
	public static final String CREATE_TABLE = "create table " + TABLE + " ("
			+ KEY_ROWID
			+ " integer primary key autoincrement, "
			+ KEY_TIME
			+ " text, "
			+ KEY_TITLE
			+ " text, "
			+ KEY_EXTRA
			+ " text, "
			+ KEY_TYPE 
			+ " integer default 0); ";

	/**
	 * Every query here uses this column order, so cursor index 0 is _id and index 4 is type.
	 */
	protected static final String[] allRows = new String[] { KEY_ROWID,
			KEY_TIME, KEY_TITLE, KEY_EXTRA, KEY_TYPE };

	private OpenDBHelper mOpenDBHelper;
	private SQLiteDatabase mDb;

	public AlarmDBAdapter(OpenDBHelper openDBHelper) {
		this.mOpenDBHelper = openDBHelper;
	}

	public AlarmDBAdapter open() throws SQLException {
		// mDb stays null until this runs, so every other method needs open() to have been called
		// first.
		mDb = mOpenDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// This closes the helper itself, which any other adapter built on the same OpenDBHelper
		// also uses.
		mOpenDBHelper.close();
	}

	public long insertItem(String time, String title, String extra, int type) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TIME, time);
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_EXTRA, extra);
		initialValues.put(KEY_TYPE, type);

		// Returns the new row id, or -1 when SQLite rejects the insert.
		return mDb.insert(TABLE, null, initialValues);
	}

	public Cursor fetchAllItems() {
		return mDb
				.query(TABLE, allRows, null, null, null, null, null);

	}

	/**
	 * time is a text column, so rows of one type sort by string comparison: "09:00" sorts before
	 * "10:00", but "9:00" sorts after it.
	 */
	public Cursor fetchAllItemsOrderByTypeAndTime() {
		return mDb
				.query(TABLE, allRows, null, null, null, null, KEY_TYPE + ", " + KEY_TIME);

	}
	
	public Cursor fetchItem(long rowId) throws SQLException {
		Cursor mCursor = mDb.query(true, TABLE, allRows, KEY_ROWID + "="
				+ rowId, null, null, null, null, null);
		return mCursor;
	}


	public boolean deleteItem(long rowId) {
		return mDb.delete(TABLE, 
				KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Returns false when the table was already empty, because no row was deleted.
	 */
	public boolean deleteAll() {
		return mDb.delete(TABLE, null, null) > 0;
	}
	
}

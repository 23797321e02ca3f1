/*
 * Keeps the channel list in the channel table, with each channel's selected flag, type and
 * last-update text. insertItem adds rows with selected and type left at their default 0. Rows are
 * looked up by row id, channel id or name, and switched on or off by name or all at once;
 * aChannelIsSelected reports whether any row has the flag set. open() must run before any other
 * call, and close() shuts the helper that other adapters may also use.
 */
package net.pelnonor.indotv.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import net.pelnonor.indotv.model.Channel;

public class ChannelDBAdapter {

	private static final String TAG = "Channel DB Adapter";

	// database fields
	public static final String TABLE = "channel";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CHANNEL = "channel";
	public static final String KEY_SELECTED = "selected";
	public static final String KEY_TYPE = "type";
	public static final String KEY_CHANNEL_ID = "channel_id";
	public static final String KEY_LAST_UPDATE = "last_update";
	
	// selected flag
	public static final int SELECTED = 1;
	/**
	 * These values go in the selected integer column. Queries pass SELECTED as the bound string
	 * "1", and SQLite gives it numeric affinity when comparing it with that column.
	 */
	public static final int NOT_SELECTED = 0;

	// create table
	public static final String CREATE_TABLE = "create table " + TABLE + " ("
			+ KEY_ROWID + " integer primary key autoincrement, " + KEY_CHANNEL
			+ " text not null, " + KEY_CHANNEL_ID + " integer not null, " + KEY_SELECTED
			+ " integer default 0, " + KEY_TYPE + " integer default 0, "
			+ KEY_LAST_UPDATE + " text" + ");";

	protected static final String[] allRows = new String[] { KEY_ROWID,
			KEY_CHANNEL, KEY_CHANNEL_ID, KEY_SELECTED, KEY_TYPE, KEY_LAST_UPDATE };

	private OpenDBHelper mOpenDBHelper;
	private SQLiteDatabase mDb;

	public ChannelDBAdapter(OpenDBHelper openDBHelper) {
		this.mOpenDBHelper = openDBHelper;
	}

	public ChannelDBAdapter open() throws SQLException {
		mDb = mOpenDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mOpenDBHelper.close();
	}

	public long insertItem(int channelId, String channel, String lastUpdate) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CHANNEL, channel);
		initialValues.put(KEY_CHANNEL_ID, channelId);
		initialValues.put(KEY_LAST_UPDATE, lastUpdate);

		// selected and type are not set here, so a new channel starts unselected with type 0.
		// Returns -1 when the insert fails.
		return mDb.insert(TABLE, null, initialValues);
	}

	public Cursor fetchAllItems() {
		return mDb.query(TABLE, allRows, null, null, null, null, null);
	}

	public Cursor fetchAllItemsOrdered() {
		String orderBy = KEY_CHANNEL;
		return mDb.query(TABLE, allRows, null, null, null, null, orderBy);
	}
	
	public Cursor fetchItem(long rowId) throws SQLException {
		Cursor mCursor = mDb.query(true, TABLE, allRows, KEY_ROWID + "="
				+ rowId, null, null, null, null, null);
		return mCursor;
	}
	
	public Cursor fetchByChannelId(int channelId) {
		return mDb.query(true, TABLE, allRows, KEY_CHANNEL_ID
				+ "=?", new String[] { String.valueOf(channelId) }, null, null, null, null);
	}
	
	public Cursor fetchByName(String name) {
		return mDb.query(true, TABLE, allRows, KEY_CHANNEL
				+ "=?", new String[] { name }, null, null, null, null);
	}
	
	/**
	 * Reads only the first matching row and fills in just the name and channel id. Returns null
	 * when no row matches, and closes the cursor in both cases.
	 */
	public Channel getByName(String name) {
		Cursor c = fetchByName(name);
		Channel channel = null;
		if (c != null) {
			if (c.moveToFirst()) {
				channel = new Channel();
				channel.setChannel(c.getString(c.getColumnIndex(ChannelDBAdapter.KEY_CHANNEL)));
				channel.setChannelId(c.getInt(c.getColumnIndex(ChannelDBAdapter.KEY_CHANNEL_ID)));
			}
			c.close();
		}
		return channel;
	}
	
	/**
	 * Returns only rows whose selected flag is 1, sorted by channel name.
	 */
	public Cursor fetchActiveItems() {
		String[] selectionArgs = new String[] { String.valueOf(ChannelDBAdapter.SELECTED)};
		String orderBy = KEY_CHANNEL;
		return mDb.query(TABLE, allRows, 
				KEY_SELECTED + "=?", selectionArgs, null, null, orderBy);
	}

	public void setAllActive(){
		ContentValues args = new ContentValues();
		args.put(KEY_SELECTED, SELECTED);
		// A null where clause updates every row in the table.
		mDb.update(TABLE, args, null, null);
	}

	public void setActive(String channel){
		ContentValues args = new ContentValues();
		args.put(KEY_SELECTED, SELECTED);
		// The schema does not make names unique, so every row with this name is updated.
		mDb.update(TABLE, args, KEY_CHANNEL
				+ "=?", new String[] { channel });
	}

	public void setAllInactive(){
		ContentValues args = new ContentValues();
		args.put(KEY_SELECTED, NOT_SELECTED);
		mDb.update(TABLE, args, null, null);
	}

	/**
	 * Counts rows instead of fetching them: 3 selected rows give true and 0 give false. The cursor
	 * is closed on each path.
	 */
	public boolean aChannelIsSelected(){
		Cursor cursor = mDb.rawQuery("select count(*) from " +
				TABLE + " where " + KEY_SELECTED + "=?", new String[] { String.valueOf(ChannelDBAdapter.SELECTED)});
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				if(cursor.getInt(0)>0){
					cursor.close();
					return true;
				}
			}
			cursor.close();
		}
		return false;
	}

	public void setInactive(String channel){
		ContentValues args = new ContentValues();
		args.put(KEY_SELECTED, NOT_SELECTED);
		mDb.update(TABLE, args, KEY_CHANNEL
				+ "=?", new String[] { channel });
	}
	
	public boolean updateLastUpdate(int channelId, String lastUpdate) {
		ContentValues args = new ContentValues();
		args.put(KEY_LAST_UPDATE, lastUpdate);
		// Matches on channel_id, not row id, and returns true when at least one row changed.
		return mDb.update(TABLE, args, KEY_CHANNEL_ID
				+ "=?", new String[] { String.valueOf(channelId) }) > 0;
	}

	public void setType(int type){
		ContentValues args = new ContentValues();
		args.put(KEY_TYPE, type);
		// No where clause is given, so every row gets the same type.
		mDb.update(TABLE, args, null, null);
	}

	public boolean deleteItem(long rowId) {
		return mDb.delete(TABLE, 
				KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	public boolean deleteItem(String name) {
		// String.valueOf turns a null name into the text "null", so that call deletes only rows
		// literally named "null".
		return mDb.delete(TABLE, 
				KEY_CHANNEL + "=?", new String[] { String.valueOf(name) }) > 0;
	}
	
	public boolean deleteAll() {
		return mDb.delete(TABLE, null, null) > 0;
	}
	
}

package net.pelnonor.indotv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Adapter for the tv_schedule table. Rows are keyed by station_id, while the schedule table is
 * keyed by channel_id.
 */
public class TVScheduleDBAdapter 
{	
	private static final String TAG = "TV Schedule DB Adapter";	
	
	
	// The columns of the TV schedule table	
	public static final String TABLE = "tv_schedule";	
	public static final String KEY_ROWID = "_id";	
	public static final String KEY_STATION_ID = "station_id";
	public static final String KEY_DATE = "date";	
	public static final String KEY_TIME = "time";
	public static final String KEY_TITLE = "title";
	
	/**
	 * station_id is left out, so cursors from this adapter do not contain it, and
	 * getColumnIndex(KEY_STATION_ID) returns -1 on them.
	 */
	protected static final String[]  allRows =
		{KEY_ROWID, KEY_DATE, KEY_TIME,KEY_TITLE};	
		
	// SQL Statement to create the table.	
	public static final String CREATE_TABLE = "create table " + TABLE + " (" + KEY_ROWID +" integer primary key autoincrement, " + KEY_STATION_ID +" integer not null, " + KEY_DATE +" text not null, " + KEY_TIME + " text not null, " + KEY_TITLE + " text not null);";
	// Variable to hold the database instance	
	private SQLiteDatabase mDb;	
	// Helper that opens the database.	
	private OpenDBHelper mOpenDBHelper;
	
	private Context c;
	/**
	 * Constructor - keeps the given context and opens the database through a helper of its own
	 * 
	 * @param context the Context within which to work
	 */
	public TVScheduleDBAdapter(Context context)	{
		c = context;
		mOpenDBHelper = new OpenDBHelper(context);
	}
	
	public TVScheduleDBAdapter(OpenDBHelper openDBHp)
	{
		this.mOpenDBHelper = openDBHp;
	}
	
	/**
	 * Open the database for writing.
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException if the database could be neither opened or created
	 */
	public TVScheduleDBAdapter open() throws SQLException
	{
		mDb = mOpenDBHelper.getWritableDatabase();
		return this;
	}
	
	public void close(){
		mOpenDBHelper.close();
	}
	/**
	 * Create a new schedule entry. If the entry is successfully created return the new
	 * rowId, otherwise return a -1 to indicate failure.
	 * 
	 * @param stationId the id of the station
	 * @param date the date of the broadcast
	 * @param time the time of the broadcast
	 * @param title the title of the program
	 * @return rowId or -1 if failed
	 */
	public long insertItem(int stationId, String date,String time,String title)	{
		// stationId is stored as an integer and date and time as text. Any ordering or range query
		// on time depends on the format the caller uses.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATION_ID, stationId);
		initialValues.put(KEY_DATE, date);
		initialValues.put(KEY_TIME, time);
		initialValues.put(KEY_TITLE, title);
		return mDb.insert(TABLE, null, initialValues);
	}
	
	
	/**
	 * Return a Cursor over the list of all schedule items in the database
	 * 
	 * @return Cursor over all items
	 */
	
	public Cursor fetchAllItems()
	{	
		return mDb.query(TABLE, allRows,null, null, null,null, null);	
	}

	
	/**
	 * Return a Cursor over the item with the given rowId
	 * 
	 * @param rowId id of item to retrieve
	 * @return Cursor over the matching item
	 */
	public Cursor fetchItem(long rowId) throws SQLException
	{	
		Cursor mCursor = mDb.query(true, TABLE, allRows, KEY_ROWID +"="+ rowId, null,null,null,null,null);	
		return mCursor;	
	}
	
	/**	 
	 * Return a Cursor over the schedule items with the given title	
	 * @return Cursor over schedule items
	 */	
	public Cursor fetchByTitle(String title)
	{		
		return mDb.query(true, TABLE, allRows,
				KEY_TITLE + "=?", new String[] {String.valueOf(title)}, null,
				null, null, null);
	}
	
	
	public Cursor fetchByStationIdAndDate(int stationId, String date)
	{		
		// stationId is bound as its text form. SQLite compares it against the integer column
		// through column affinity, so 5 binds as "5" and still matches.
		return mDb.query(true, TABLE, allRows,KEY_STATION_ID + "=? AND " + KEY_DATE
				+ "=?", new String[] {String.valueOf(stationId), date}, 
				null, null, null, null);
	}
	
	
	
	/**
	 * Only the title is written. desc and playingAt are accepted but not stored.
	 */
	public boolean updateItem(long rowId, String title, String desc, String playingAt)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, title);
		return mDb.update(TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	
	/**
	 * Delete the Item with the given rowId
	 * 
	 * @param rowId id of item to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteItem(long rowId)
	{	
		return mDb.delete(TABLE, KEY_ROWID + "=" + rowId, null) > 0;	
	}
	
	public boolean deleteItem(String title)
	{	
		// Removes every row with this title. A null title is bound as the text "null".
		return mDb.delete(TABLE, KEY_TITLE + "=?", new String[] {String.valueOf(title)}) > 0;	
	}
	
	public boolean deleteAll() {
		return mDb.delete(TABLE, null, null) > 0;	
	}
	
	/**
	 * Removes all rows for the station. Returns false if the station had none.
	 */
	public boolean deleteSchedule(int stationId) {
		return mDb.delete(TABLE, KEY_STATION_ID + "=" + stationId, null)>0;
	}
	
}

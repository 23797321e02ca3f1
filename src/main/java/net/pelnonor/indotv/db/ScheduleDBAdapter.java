package net.pelnonor.indotv.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Adapter for the schedule table. Every query method needs open() to have run first, because it
 * reads mDb.
 */
public class ScheduleDBAdapter
{
	private static final String TAG = "Schedule DB Adapter";	
	// The columns of the schedule table	
	public static final String TABLE = "schedule";	
	public static final String KEY_ROWID = "_id";	
	public static final String KEY_CHANNEL_ID = "channel_id";	
	public static final String KEY_DATE = "date";	
	public static final String KEY_TIME = "time";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DURATION = "duration";	
	protected static final String[]  allRows =
		{KEY_ROWID,KEY_CHANNEL_ID,KEY_DATE, KEY_TIME,KEY_TITLE, KEY_DURATION};	
	// SQL Statement to create the table.	
	public static final String CREATE_TABLE = "create table " + TABLE + " (" + KEY_ROWID +" integer primary key autoincrement, " + KEY_CHANNEL_ID +" integer not null, " + KEY_DATE +" text not null, " + KEY_TIME + " text not null, " + KEY_TITLE + " text not null, " + KEY_DURATION + " text not null);";
	// Variable to hold the database instance	
	private SQLiteDatabase mDb;	
	// Helper that opens the database.	
	private OpenDBHelper mOpenDBHelper;
	/**
	 * Constructor - takes the helper used to open the database
	 * 
	 * @param openDBHp the helper that opens the database
	 */
	public ScheduleDBAdapter(OpenDBHelper openDBHp)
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
	public ScheduleDBAdapter open() throws SQLException
	{
		mDb = mOpenDBHelper.getWritableDatabase();
		return this;
	}
	public void close()
	{
		mOpenDBHelper.close();
	}
	/**
	 * Create a new schedule entry. If the entry is successfully created
	 * return the new rowId, otherwise return a -1 to
	 * indicate failure.
	 * 
	 * @param channelId the id of the channel
	 * @param date the date of the broadcast
	 * @param time the time of the broadcast
	 * @param title the title of the schedule
	 * @param duration the duration of the broadcast
	 * @return rowId or -1 if failed
	 */
	public long insertItem(int channelId, String date,String time,String title, String duration)
	{
		// channelId is stored as an integer. The other values are stored as text exactly as given,
		// with no parsing or formatting.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CHANNEL_ID, channelId);
		initialValues.put(KEY_DATE, date);
		initialValues.put(KEY_TIME, time);
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_DURATION, duration);
		return mDb.insert(TABLE, null, initialValues);
	}
	/**
	 * Return a Cursor over the list of all schedule results in the database
	 * 
	 * @return Cursor over all items
	 */
	
	public Cursor fetchAllItems()
	{	
		// No ORDER BY is given, so callers cannot rely on any row order.
		return mDb.query(TABLE, allRows,null, null, null,null, null);	
	}

	
	/**
	 * Return a Cursor over the item with the given rowId
	 * 
	 * @param rowId id of schedule to retrieve
	 * @return Cursor over the matching item
	 */
	public Cursor fetchItem(long rowId) throws SQLException
	{	
		// This passes distinct = true, but _id is unique, so DISTINCT never removes a row here.
		// The same holds for every distinct query below.
		Cursor mCursor = mDb.query(true, TABLE, allRows, KEY_ROWID +"="+ rowId, null,null,null,null,null);	
		return mCursor;	
	}
	
	/**
	 * Update the title of the schedule with the given rowId. The other
	 * values are not stored.
	 * 
	 * @param rowId id of schedule to update
	 * @param title value to set schedule title to
	 * @param desc unused
	 * @param playingAt unused
	 * @return true if the item was successfully updated, false otherwise
	 */
	public boolean updateItem(long rowId, String title, String desc, String playingAt)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, title);
		return mDb.update(TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
	/**	 
	 * Return a Cursor over the schedule items with the given title	
	 * @return Cursor over schedule items
	 */	
	public Cursor fetchByTitle(String title)
	{		
		// String.valueOf turns a null title into the text "null". A null title therefore matches
		// rows whose title is literally "null", not rows with a missing title.
		return mDb.query(true, TABLE, allRows,
				KEY_TITLE + "=?", new String[] {String.valueOf(title)}, null,
				null, null, null);
	}
	
	
	/**
	 * channelId is an int and is inlined into the clause. The date is bound as a parameter.
	 */
	public Cursor fetchByChannelIdAndDate(int channelId, String date)
	{		
		return mDb.query(true, TABLE, allRows,
				KEY_CHANNEL_ID + "=" + channelId + 
				" AND " + KEY_DATE + "=?" , new String[] {String.valueOf(date)}, null,
				null, null, null);
	}
	
	public Cursor fetchByDateAndTime(String date, String start, String end)
	{		
		return mDb.query(true, TABLE, allRows,
				KEY_DATE + "=? AND " + KEY_TIME + ">=? AND " + KEY_TIME + "<=?", 
				new String[] {date, start, end}, null,
				null, null, null);
	}
		
	/**
	 * Time bounds are compared as text, and both ends are inclusive. The result is only right if
	 * every time has the same fixed width. For example, "09:30" <= "10:00" holds, but "9:30" sorts
	 * after "10:00".
	 */
	public Cursor fetchNowPlayingItems(String todayString, String bottomMarkerString, String topMarkerString)
	{
		Log.d(TAG," today " + todayString );
		return mDb.query(true, TABLE, allRows,
				KEY_DATE + "=? AND " + KEY_TIME + ">=? AND " + KEY_TIME + "<=?", 
				new String[] {String.valueOf(todayString), String.valueOf(bottomMarkerString), String.valueOf(topMarkerString)}, null,
				null, null, null);
	}
	
	
	/**
	 * Rows dated tomorrowString, from the start of that day up to and including topMarkerString.
	 * Time is compared as text.
	 */
	public Cursor fetchNowPlayingTomorrowItems(String tomorrowString, String topMarkerString)
	{
		Log.d(TAG," tomorrow" + tomorrowString + " top marker " + topMarkerString);
		return mDb.query(true, TABLE, allRows,
				KEY_DATE + "=? AND " + KEY_TIME + "<=?", 
				new String[] {String.valueOf(tomorrowString), String.valueOf(topMarkerString)}, null,
				null, null, null);
	}
	
	/**
	 * Rows dated todayString, from todayMarkerString onward, to the end of the day. Used together
	 * with fetchNowPlayingTomorrowItems, the two cursors span a range that runs past midnight.
	 */
	public Cursor fetchNowPlayingTodayTopItems(String todayString, String todayMarkerString)
	{
		Log.d(TAG," today" + todayString + " today marker " + todayMarkerString);
		return mDb.query(true, TABLE, allRows,
				KEY_DATE + "=? AND " + KEY_TIME + ">=?", 
				new String[] {String.valueOf(todayString), String.valueOf(todayMarkerString)}, null,
				null, null, null);
	}
	
	/**
	 * Rows dated yesterdayString, from bottomMarkerString to the end of that day. Used together
	 * with fetchNowPlayingTodayBottomItems, the two cursors span a range that starts before
	 * midnight.
	 */
	public Cursor fetchNowPlayingYesterdayItems(String yesterdayString, String bottomMarkerString)
	{
		Log.d(TAG," yesterday" + yesterdayString + " bottom marker " + bottomMarkerString);
		return mDb.query(true, TABLE, allRows,
				KEY_DATE + "=? AND " + KEY_TIME + ">=?", 
				new String[] {String.valueOf(yesterdayString), String.valueOf(bottomMarkerString)}, null,
				null, null, null);
	}
	
	public Cursor fetchNowPlayingTodayBottomItems(String todayString, String todayMarkerString)
	{
		Log.d(TAG," today" + todayString + " today marker " + todayMarkerString);
		return mDb.query(true, TABLE, allRows,
				KEY_DATE + "=? AND " + KEY_TIME + "<=?", 
				new String[] {String.valueOf(todayString), String.valueOf(todayMarkerString)}, null,
				null, null, null);
	}
	/**
	 * Delete the Item with the given rowId
	 * 
	 * @param rowId id of item to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteItem(long rowId)
	{	
		// Returns true only if at least one row was removed. An unknown rowId gives false.
		return mDb.delete(TABLE, KEY_ROWID + "=" + rowId, null) > 0;	
	}
	
	public boolean deleteItem(String title)
	{	
		// Removes every row with this title, not just one.
		return mDb.delete(TABLE, KEY_TITLE + "=?", new String[] {String.valueOf(title)}) > 0;	
	}
	
	/**
	 * Returns false when the table was already empty.
	 */
	public boolean deleteAll()
	{
		return mDb.delete(TABLE, null, null) > 0;	
	}
	
	
	public boolean deleteChannel(int channelId)
	{
		return mDb.delete(TABLE, KEY_CHANNEL_ID + "=?", new String[] {String.valueOf(channelId)}) > 0;	
	}
}

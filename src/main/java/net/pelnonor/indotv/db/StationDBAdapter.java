package net.pelnonor.indotv.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import net.pelnonor.indotv.model.Station;

/**
 * Adapter for the station table. Station names are not unique, so the name-based updates affect
 * every row with that name.
 */
public class StationDBAdapter
{
	private static final String TAG = "Station DB Adapter";
	// The columns of the station table
	public static final String TABLE = "station";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_STATION = "station";
	public static final String KEY_SELECTED = "selected";
	public static final String KEY_TYPE = "type";
	public static final String KEY_LAST_UPDATE = "last_update";	
	
	// selected
	public static final int NOT_SELECTED = 0;
	public static final int SELECTED = 1;
	public static final int HAVE_CHILD = 10;
	
	// station names
	public static final String INDOSIAR  = "INDOSIAR";
	public static final String SCTV = "SCTV";
	public static final String RCTI = "RCTI" ;
	public static final String TRANSTV = "Trans TV";
	public static final String GLOBALTV = "Global TV";
	public static final String ANTV = "ANTV";
	public static final String MNCTV = "MNC TV";
	public static final String TRANS7 = "TRANS 7";
	public static final String TVONE = "TV One";
	public static final String SINDOTV = "SINDO TV";
	public static final String BCHANNEL = "B Channel";
	public static final String METROTV = "Metro TV";
	
	public static final String INDOVISION = "Indovision";
	public static final String SIARAN_LANGSUNG = "Siaran Langsung";
	
	protected static final String[]  allRows = 
		{KEY_ROWID,KEY_STATION,KEY_SELECTED,KEY_TYPE,KEY_LAST_UPDATE};
	
	// SQL Statement to create the table.	
	public static final String CREATE_TABLE = "create table " + TABLE + " (" + KEY_ROWID +" integer primary key autoincrement, " + KEY_STATION +" text not null, " + KEY_SELECTED +" integer default 0, " + KEY_TYPE +" integer default 0, " + KEY_LAST_UPDATE + " text);";
	// Variable to hold the database instance
	private SQLiteDatabase mDb;	
	// Helper that opens the database.
	private OpenDBHelper mOpenDBHelper;
	/**
	 * Constructor - takes the helper used to open the database
	 * 
	 * @param openDBHp the helper that opens the database
	 */
	public StationDBAdapter(OpenDBHelper openDBHp)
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
	public StationDBAdapter open() throws SQLException
	{
		mDb = mOpenDBHelper.getWritableDatabase();
		return this;
	}
	
	public void close()
	{
		mOpenDBHelper.close();
	}
	/**
	 * Create a new record If the record is successfully created
	 * return the new rowId, otherwise return
	 * a -1 to indicate failure.	
	 * @param station the station name
	 * @param last_update the last update value
	 * @return rowId or -1 if failed
	 */
	public long insertItem(String station, String last_update)
	{
		// Only the name and last_update are set. selected and type take their defaults of 0.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATION, station);
		initialValues.put(KEY_LAST_UPDATE, last_update);		
		return mDb.insert(TABLE, null, initialValues);
	}
	/**	 
	 * Return a Cursor over the list of all stations in the database	 
	 * @return Cursor over all stations
	 */
	public Cursor fetchAllItems()
	{
		return mDb.query(TABLE, allRows,null, null, null,null, null);
	}
	
	public Cursor fetchActiveItems()
	{
		String[] whereArgs = new String[1];
		whereArgs[0] = String.valueOf(SELECTED);
		StringBuilder whereClause = new StringBuilder();
		whereClause.append(KEY_SELECTED + "=?");
		return mDb.query(TABLE, allRows,whereClause.toString(), whereArgs,null, null, null);
	}
	
	
	public Cursor fetchActiveItem(String station)
	{
		String[] whereArgs = new String[2];
		whereArgs[0] = station;
		whereArgs[1] = String.valueOf(SELECTED);
		StringBuilder whereClause = new StringBuilder();
		whereClause.append(KEY_STATION + "=? AND " + KEY_SELECTED + "=?");
		return mDb.query(TABLE, allRows,whereClause.toString(), whereArgs,null, null, null);
	}
	
	
	/**
	 * One row per distinct station name, with no _id column. Such a cursor cannot back an adapter
	 * that needs _id.
	 */
	public Cursor fetchStations()
	{		
		StringBuilder sb = new StringBuilder();
		sb.append("select distinct(");
		sb.append(KEY_STATION);
		sb.append(") from ");
		sb.append(TABLE);		
		return mDb.rawQuery(sb.toString(),null);
	}
	
	public Cursor fetchActiveStations()
	{		
		StringBuilder sb = new StringBuilder();
		sb.append("select distinct(");
		sb.append(KEY_STATION);
		sb.append(") from ");
		sb.append(TABLE);
		sb.append(" where ");
		sb.append(KEY_SELECTED);
		// The literal 1 must stay equal to SELECTED, or this query and fetchActiveItems will
		// disagree.
		sb.append("=1");		
		return mDb.rawQuery(sb.toString(),null);
	}

	
	/**
	 * Return a Cursor over the record with the given rowId
	 * 
	 * @param rowId id of item to retrieve
	 * @return Cursor over the matching record
	 */
	public Cursor fetchItem(long rowId) throws SQLException
	{
		Cursor mCursor = mDb.query(true, TABLE, allRows, KEY_ROWID +"="+ rowId, null,null,null,null,null);
		return mCursor;
	}
	
	
	
	public Cursor fetchByName(String name)
	{
		String[] whereArgs = new String[1];
		whereArgs[0] = name;
		return mDb.query(true, TABLE, allRows, KEY_STATION + "=?", 
				whereArgs, null,null,null,null);
	}
	
	/**
	 * Returns null when no row matches. If several rows share the name, only the first row of the
	 * cursor is used.
	 */
	public Station getByName(String name) {
		Cursor c = fetchByName(name);
		Station station=null;
		if (c!= null && c.moveToFirst()) {
			station = new Station();
			station.setName(c.getString(c.getColumnIndex(KEY_STATION)));
			station.setId(c.getInt(c.getColumnIndex(KEY_ROWID)));
		}
		c.close();
		return station;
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
	
	public void setActive(String station) {
		ContentValues args = new ContentValues();
		args.put(KEY_SELECTED, SELECTED);		
		// Marks every row with this station name as SELECTED. A name with no rows changes nothing,
		// and nothing is reported.
		mDb.update(TABLE, args, KEY_STATION + "=?", new String[] {station});
	}
	
	public void setInactive(String station) {
		ContentValues args = new ContentValues();
		args.put(KEY_SELECTED, NOT_SELECTED);		
		mDb.update(TABLE, args, KEY_STATION + "=?", new String[] {station});
	}
	
	/**
	 * Returns false when no row has this id.
	 */
	public boolean updateLastUpdate(int id, String newLastUpdate) {
		ContentValues args = new ContentValues();
		args.put(KEY_LAST_UPDATE, newLastUpdate);	
		return mDb.update(TABLE, args, KEY_ROWID + "=?", 
				new String[] {String.valueOf(id)}) > 0;
	}
	
	
	/**
	 * The type is written to every row with this station name.
	 */
	public void setType(String station, int type) {
		ContentValues args = new ContentValues();
		args.put(KEY_TYPE, type);
		mDb.update(TABLE, args, KEY_STATION + "=?", new String[] {station});
	}
	
}

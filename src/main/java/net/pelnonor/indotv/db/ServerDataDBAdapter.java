package net.pelnonor.indotv.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Adapter for a key/value table. Keys are not unique, because key_var has no UNIQUE constraint.
 */
public class ServerDataDBAdapter 
{
	private static final String TAG = "ServerDataDBAdapter";	
	// The columns of the server data table	
	public static final String TABLE = "server_data";	
	public static final String KEY_ROWID = "_id";	
	public static final String KEY_VAR = "key_var";	
	public static final String KEY_VALUE_VAR = "value_var";
	protected static final String[]  allRows = 
		{KEY_ROWID,KEY_VAR,KEY_VALUE_VAR};	
	// SQL Statement to create the table.	
	public static final String CREATE_TABLE = "create table " + TABLE + " (" + KEY_ROWID +" integer primary key autoincrement, " + KEY_VAR +" text not null, " + KEY_VALUE_VAR +" text not null);";
	// Variable to hold the database instance	
	private SQLiteDatabase mDb;	
	
	// Helper that opens the database.	
	private OpenDBHelper mOpenDBHelper;
	
	/**
	 * Constructor - takes the helper used to open the database
	 * 
	 * @param openDBHp the helper that opens the database
	 */
	public ServerDataDBAdapter(OpenDBHelper openDBHp)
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
    public ServerDataDBAdapter open() throws SQLException
    {
    	mDb = mOpenDBHelper.getWritableDatabase();
    	return this;
    }
    
    public void close(){
    	mOpenDBHelper.close();
    }
    
    /**
     * Create a new server data entry
     * If the entry is successfully created return the new
     * rowId, otherwise return
     * a -1 to indicate failure.
     * 	
     * @param var name of variable
     * @param value string value
     * @return rowId or -1 if failed
     */
    public long insertItem(String var, String value)
    {
    	// Each call adds a new row, even if var already exists. Later lookups by var can then
    	// return several rows.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(KEY_VAR, var);
    	initialValues.put(KEY_VALUE_VAR, value);
    	return mDb.insert(TABLE, null, initialValues);
    }
    
    /**
     * Return a Cursor over the list of all server data entries in the database
     * 
     * @return Cursor over all entries
     */
    
    public Cursor fetchAllItems()
    {	
    	return mDb.query(TABLE, allRows,
    			null, null, null,
    			null, null);	
    }
    
    /**
     * Return a Cursor over the entry with the given rowId
     * 
     * @param rowId id of entry to retrieve
     * @return Cursor over the matching entry
     */
    public Cursor fetchItem(long rowId) throws SQLException
    {
    	Cursor cursor = mDb.query(true, TABLE, allRows,
    			KEY_ROWID + "=" + rowId, null,
    			null, null, null, null);
    	
    	return cursor;
    }
    
    
    public Cursor fetchItem(String var) {
    	// May return zero, one or several rows, because var is not unique. A null var is bound as
    	// the text "null".
    	Cursor cursor = mDb.query(true, TABLE, allRows,
    			KEY_VAR + "=?", new String[] {String.valueOf(var)},
    			null, null, null, null);
    	return cursor;
    }
    
    
    /**
     * Changes only the value. The row is chosen by _id, so a caller looking up by key must find
     * the rowId first, for example through fetchItem(String).
     */
    public boolean updateItem(long rowId, String value)
    {
    	ContentValues args = new ContentValues();
    	args.put(KEY_VALUE_VAR, value);
    	// Returns false when no row has this rowId.
    	return mDb.update(TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    } 

}

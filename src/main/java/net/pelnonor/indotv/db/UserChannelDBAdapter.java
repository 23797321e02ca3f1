/*
 * Wraps the user_channel SQLite table by holding its column names and create statement, and by
 * running inserts, queries, updates and deletes on a database handle taken from an OpenDBHelper.
 * Call open() before any other method, because every query uses mDb and only open() assigns it;
 * close() closes the helper. Methods that return a Cursor leave closing it to the caller, while
 * getItemById and getByName copy the first row into a UserChannel and close the cursor themselves.
 * The selected column works as a 1/0 active flag that insertItem, the active fetches and
 * setActive/setInactive read or write.
 */
package net.pelnonor.indotv.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import net.pelnonor.indotv.model.UserChannel;

/*
 * Description : Doing database operation on User Channel Table
 * 
 */
public class UserChannelDBAdapter {
	
	private static final String TAG = "User Channel DB Adapter";
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_DESC = "description";
	public static final String KEY_IMAGE_NAME = "image_name";
	public static final String KEY_SELECTED = "selected";
	public static final String KEY_DISPLAY_NAME = "display_name";
	public static final String KEY_SUB_DISPLAY_NAME = "sub_display_name";
	public static final String KEY_TYPE = "type";
	public static final String KEY_LAST_UPDATE = "last_update";
	
	/**
	 * Projection used by every row query in this class, so each returned cursor has these columns
	 * in this order.
	 */
	protected static final String[] allRows=new String[] {KEY_ROWID, KEY_NAME, KEY_DISPLAY_NAME, KEY_SUB_DISPLAY_NAME,
		KEY_IMAGE_NAME, KEY_DESC, KEY_SELECTED, KEY_TYPE, KEY_LAST_UPDATE};
	
	public static final int SELECTED=1;
	public static final int NOT_SELECTED=0;
	
	private OpenDBHelper mOpenDBHelper;
	public static final String TABLE="user_channel";
	private SQLiteDatabase mDb;
	
	/**
	 * Rows that get no value for selected or type default to 0; name has no unique constraint, so
	 * the same name can appear on several rows.
	 */
	public static final String CREATE_TABLE="create table "+TABLE+" ("+
	KEY_ROWID+" integer primary key autoincrement, "+
	KEY_NAME+" text not null, "+
	KEY_DISPLAY_NAME+" text not null, "+
	KEY_SUB_DISPLAY_NAME+" text, "+
	KEY_IMAGE_NAME+" text, "+
	KEY_DESC+" text not null, "+
	KEY_SELECTED+" integer default 0, "+
	KEY_TYPE+" integer default 0, "+
	KEY_LAST_UPDATE+" text);";
	
	
	public UserChannelDBAdapter(OpenDBHelper openDBHelper)
	{
		mOpenDBHelper=openDBHelper;
		
	}
	
	public UserChannelDBAdapter open() throws SQLException
	{
		// Both reads and writes go through this writable handle, so every method here depends on
		// this call having run first.
		mDb=mOpenDBHelper.getWritableDatabase();
		return this;
	}
	
	public void close()
	{
		mOpenDBHelper.close();
	}
	
	public long insertItem(String userChannelName, String displayName, String subDisplayName,
			String imageName, String description, String lastUpdate)
	{
		ContentValues initialValues=new ContentValues();
		initialValues.put(KEY_NAME, userChannelName);
		initialValues.put(KEY_DISPLAY_NAME, displayName);
		initialValues.put(KEY_SUB_DISPLAY_NAME, subDisplayName);
		initialValues.put(KEY_IMAGE_NAME, imageName);
		initialValues.put(KEY_DESC, description);
		// New rows start as selected, so they show up at once in fetchActiveItems; type is not set
		// and keeps its column default of 0.
		initialValues.put(KEY_SELECTED, SELECTED);
		initialValues.put(KEY_LAST_UPDATE, lastUpdate);
		
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert failed, for example
		// when a not-null column such as name or description is null.
		return mDb.insert(TABLE, null, initialValues);
	}
	
	public Cursor fetchAllItems()
	{
		return mDb.query(TABLE, allRows, null, null, null, null, null);
	}
	
	public Cursor fetchActiveItems()
	{
		String whereArgs[]={String.valueOf(SELECTED)};
		return mDb.query(TABLE, allRows, KEY_SELECTED+"=?", whereArgs, null, null, null);
	}
	
	public Cursor fetchActiveItem(String userChannelName)
	{
		String whereArgs[]={userChannelName, String.valueOf(SELECTED)};
		// Both the name and the selected flag must match; the name is bound as an argument, so
		// quotes in it need no escaping.
		return mDb.query(TABLE, allRows, KEY_NAME+"=? AND "+KEY_SELECTED+"=?", whereArgs, null, null, null);
	}
	
	public Cursor fetchUserChannels()
	{
		// Returns each name once, even when several rows share it.
		String sql="select distinct("+KEY_NAME+") from "+TABLE;
		
		return mDb.rawQuery(sql, null);
	}
	
	public Cursor fetchActiveUserChannels()
	{
		String sql="select distinct("+KEY_NAME+") from "+TABLE+" where "+KEY_SELECTED+"="+SELECTED;
		
		return mDb.rawQuery(sql, null);
	}
	
	public Cursor fetchItem(long rowId) throws SQLException
	{
		// The numeric row id is put straight into the where clause, so it needs no quoting.
		Cursor mCursor =
			mDb.query(true, TABLE, allRows,  KEY_ROWID+"="+rowId, null, null, null, null,
				null);
		
		return mCursor;
	}
	
	public UserChannel getItemById(long rowId)
	{
		Cursor c=fetchItem(rowId);
		
		UserChannel userChannel=null;
		
		// Only the first row is read; when nothing matches, the method returns null.
		if(c!=null && c.moveToFirst())
		{
			userChannel=new UserChannel();
			userChannel.setName(c.getString(c.getColumnIndex(KEY_NAME)));
			userChannel.setId(c.getInt(c.getColumnIndex(KEY_ROWID)));
		}
		
		c.close();
		
		return userChannel;
	}
	
	public Cursor fetchByName(String name)
	{
		// Several rows can share a name; getByName uses only the first one the cursor returns.
		Cursor c=mDb.query(true, TABLE, allRows, KEY_NAME+"=?", new String[]{name}, null, null, null, null);
		
		return c;
	}
	
	public UserChannel getByName(String name)
	{
		Cursor c=fetchByName(name);
		
		UserChannel userChannel=null;
		
		if(c!=null && c.moveToFirst())
		{
			userChannel=new UserChannel();
			userChannel.setName(c.getString(c.getColumnIndex(KEY_NAME)));
			userChannel.setId(c.getInt(c.getColumnIndex(KEY_ROWID)));
		}
		
		c.close();
		
		return userChannel;
	}
	
	public boolean deleteItem(long rowId) {
		// Returns true only when at least one row was removed.
		return mDb.delete(TABLE, KEY_ROWID+"="+rowId, null)>0;
	}
	
	public void setActive(String userChannelName)
	{
		ContentValues args=new ContentValues();
		args.put(KEY_SELECTED, SELECTED);
		// Changes every row with this name, not just one.
		mDb.update(TABLE, args, KEY_NAME+"=?", new String[]{userChannelName});
	}
	
	public void setInactive(String userChannelName)
	{
		ContentValues args=new ContentValues();
		args.put(KEY_SELECTED, NOT_SELECTED);
		mDb.update(TABLE, args, KEY_NAME+"=?", new String[]{userChannelName});
	}
	
	public void setType(int type)
	{
		ContentValues args=new ContentValues();
		args.put(KEY_TYPE, type);
		// The where clause is null, so this writes the same type to every row in the table.
		mDb.update(TABLE, args, null, null);
	}
	
	public boolean updateLastUpdate(long id, String newLastUpdate)
	{
		ContentValues args=new ContentValues();
		args.put(KEY_LAST_UPDATE, newLastUpdate);
		return mDb.update(TABLE, args, KEY_ROWID+"=?", new String[]{String.valueOf(id)})>0;
	}
	
	public boolean updateItem(long rowId, String channelName, String displayName,
			String subDisplayName, String imageName, String description,
			String lastUpdate) {
		
		ContentValues args=new ContentValues();
		
		args.put(KEY_NAME, channelName);
		args.put(KEY_DISPLAY_NAME, displayName);
		args.put(KEY_SUB_DISPLAY_NAME, subDisplayName);
		args.put(KEY_IMAGE_NAME, imageName);
		args.put(KEY_DESC, description);
		args.put(KEY_LAST_UPDATE, lastUpdate);
		
		// Leaves selected and type unchanged; returns true when the row id matched a row.
		return mDb.update(TABLE, args, KEY_ROWID+"="+rowId, null)>0;
	}
	
}

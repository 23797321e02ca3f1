/*
 * Wraps the user_content SQLite table and works the same way as the channel adapter: open() must
 * run first to set mDb, and every method then runs against that handle. Each row holds a label,
 * content, tags and a text type, plus user_channel_id, a plain integer with no foreign-key
 * constraint, which fetchByChannelId and deleteByChannelId filter on. Fetch methods return open
 * cursors that the caller must close, and the update and delete methods return true when at least
 * one row changed.
 */
package net.pelnonor.indotv.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/*
 * Description : Doing database operation on User Content Table
 * 
 */
public class UserContentDBAdapter {
	
	private static final String TAG="User Content DB Adapter";
	
	public static final String KEY_ROWID="_id";
	public static final String KEY_USER_CHANNEL_ID="user_channel_id";
	public static final String KEY_LABEL="label";
	public static final String KEY_CONTENT="content";
	public static final String KEY_TAGS="tags";
	public static final String KEY_TYPE="type";
	
	protected static final String[] allRows=new String[] {KEY_ROWID, KEY_USER_CHANNEL_ID,
			KEY_LABEL, KEY_CONTENT, KEY_TAGS, KEY_TYPE};
	
	public static final String TABLE="user_content";
	
	/**
	 * Every column is not null, so an insert with a null label, content, tags or type fails and
	 * insertItem returns -1.
	 */
	public static final String CREATE_TABLE="create table "+TABLE+" ("+
	KEY_ROWID+" integer primary key autoincrement, "+
	KEY_USER_CHANNEL_ID+" integer not null, "+
	KEY_LABEL+" text not null, "+
	KEY_CONTENT+" text not null, "+
	KEY_TAGS+" text not null, "+
	KEY_TYPE+" text not null);";
		
	private OpenDBHelper mOpenDBHelper;
	private SQLiteDatabase mDb;
	
	public UserContentDBAdapter(OpenDBHelper openDBHelper)
	{
		mOpenDBHelper=openDBHelper;
	}
		
	public UserContentDBAdapter open() throws SQLException
	{
		mDb=mOpenDBHelper.getWritableDatabase();
		return this;
	}
	
	public void close()
	{
		mOpenDBHelper.close();
	}
	
	public long insertItem(long userChannelId, String label, String content, String tags,
			String type)
	{
		ContentValues initialValues=new ContentValues();
		initialValues.put(KEY_USER_CHANNEL_ID, userChannelId);
		initialValues.put(KEY_LABEL, label);
		initialValues.put(KEY_CONTENT, content);
		initialValues.put(KEY_TAGS, tags);
		initialValues.put(KEY_TYPE, type);
		
		return mDb.insert(TABLE, null, initialValues);
	}
	
	public Cursor fetchAllItems()
	{
		return mDb.query(TABLE, allRows, null, null, null, null, null);
	}
	
	public Cursor fetchByLabel(String label)
	{
		return mDb.query(true, TABLE, allRows, KEY_LABEL+"=?", new String[]{label}, null, null, null, null);
	}
	
	public Cursor fetchItem(long rowId) throws SQLException
	{
		Cursor mCursor =
			mDb.query(true, TABLE, allRows,  KEY_ROWID+"="+rowId, null, null, null, null,
				null);
		
		return mCursor;
	}
	
	/**
	 * Only the content column changes; label, tags and type stay as they were.
	 */
	public boolean updateItem(long rowId, String content) {
		
		ContentValues args=new ContentValues();
		args.put(KEY_CONTENT, content);

		return mDb.update(TABLE, args, KEY_ROWID+"="+rowId, null)>0;
	}
		
	public Cursor fetchByType(String type)
	{
		String where=KEY_TYPE+"=?";
		
		return mDb.query(true, TABLE, allRows, where, new String[]{type}, null, null, null, null);
	}
	
	public Cursor fetchByChannelId(long channelId)
	{
		// The channel id is a long joined straight into the clause, so no binding is needed.
		String where=KEY_USER_CHANNEL_ID+"="+channelId;
		
		return mDb.query(true, TABLE, allRows, where, null, null, null, null, null);
	}

	public boolean deleteItem(long rowId) {
		return mDb.delete(TABLE, KEY_ROWID+"="+rowId, null)>0;
	}
	
	/**
	 * Despite the parameter name, this matches on the content column and removes every row whose
	 * content equals the given text.
	 */
	public boolean deleteItem(String title) {
		return mDb.delete(TABLE, KEY_CONTENT+"=?", new String[]{title})>0;
	}
	
	public boolean deleteAll() {
		// The null where clause removes all rows; the result is false when the table was already
		// empty.
		return mDb.delete(TABLE, null, null)>0;
	}
	
	public boolean deleteByChannelId(long userChannelId)
	{
		return mDb.delete(TABLE, KEY_USER_CHANNEL_ID+"=?", new String[]{String.valueOf(userChannelId)})>0;
	}
}

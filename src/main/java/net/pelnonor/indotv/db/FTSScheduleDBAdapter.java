package net.pelnonor.indotv.db;

import android.app.SearchManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.HashMap;

/**
 * Adapter over an FTS3 virtual table. Its columns are the search suggestion columns, so cursors
 * can feed search suggestions directly.
 */
public class FTSScheduleDBAdapter {

	private static final String TAG = "FTS Schedule DB Adapter";

	// database fields
	public static final String FTS_VIRTUAL_TABLE = "FTS_schedule";
	/**
	 * docid is the FTS alias for rowid.
	 */
	public static final String KEY_ROWID = "docid";
	/**
	 * This runs before KEY_TITLE and KEY_INFO appear in the text. It still sees their values
	 * because they are compile-time constants. Non-constant initializers would put null keys in
	 * the map.
	 */
	private static final HashMap<String,String> mColumnMap = buildColumnMap();
	public static final String KEY_TITLE = SearchManager.SUGGEST_COLUMN_TEXT_1;
	public static final String KEY_INFO = SearchManager.SUGGEST_COLUMN_TEXT_2;

	// create table
	public static final String CREATE_TABLE = "create virtual table " 
			+ FTS_VIRTUAL_TABLE + " using fts3 (" 
			+ KEY_TITLE
			+ ", " + KEY_INFO
			+ ");";

	protected static final String[] allRows = new String[] { KEY_TITLE };

	/**
	 * Builds a map for all columns that may be requested, which will be given
	 * to the SQLiteQueryBuilder. This is a good way to define aliases for
	 * column names, but must include all columns, even if the value is the key.
	 */
	private static HashMap<String,String> buildColumnMap() {
		HashMap<String,String> map = new HashMap<String,String>();
		map.put(KEY_TITLE, KEY_TITLE);
		map.put(KEY_INFO, KEY_INFO);
		// rowid is exposed under _id and under the suggestion intent and shortcut ids, so a chosen
		// suggestion carries the rowid that getWord takes.
		map.put(BaseColumns._ID, "rowid AS " + BaseColumns._ID);
		map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
				"rowid AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
		map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
				"rowid AS " + SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
		return map;
	}


	private OpenDBHelper mOpenDBHelper;
	private SQLiteDatabase mDb;

	public FTSScheduleDBAdapter(OpenDBHelper openDBHelper) {
		this.mOpenDBHelper = openDBHelper;
	}

	public FTSScheduleDBAdapter open() throws SQLException {
		mDb = mOpenDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mOpenDBHelper.close();
	}

	public long insertItem(String title, String info) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_INFO, info);

		// Returns the new docid, or -1 on failure.
		return mDb.insert(FTS_VIRTUAL_TABLE, null, initialValues);
	}

	public Cursor fetchItem(long rowId) throws SQLException {
		String[] columns = new String[] {KEY_TITLE, KEY_INFO};
		Cursor c = mDb.query(true, FTS_VIRTUAL_TABLE, columns, KEY_ROWID + "="
				+ rowId, null, null, null, null, null);		
		return c;
	}

	/**
	 * Uses exact equality on the title, not MATCH.
	 */
	public boolean deleteItem(String title) {
		return mDb.delete(FTS_VIRTUAL_TABLE, 
				KEY_TITLE + "=?", new String[] { String.valueOf(title) }) > 0;
	}

	/**
	 * Removes the rows whose info starts with the given prefix, e.g. one channel's shows.
	 */
	public boolean deleteInfoPrefix(String prefix) {
		return mDb.delete(FTS_VIRTUAL_TABLE, "substr(" + KEY_INFO + ", 1, length(?1)) = ?1",
				new String[] { prefix }) > 0;
	}

	public boolean deleteAll() {
		return mDb.delete(FTS_VIRTUAL_TABLE, null, null) > 0;
	}


	/**
	 * Returns a Cursor over all titles that match the given query as a prefix
	 * (FTS3 MATCH with a trailing wildcard).
	 *
	 * @param query The string to search for
	 * @param columns The columns to include, if null then all are included
	 * @return Cursor over all matching rows
	 */
	public Cursor getWordMatches(String query, String[] columns) {
		// Only the title column is searched. The trailing "*" makes the last term a prefix, so
		// "new" matches "news". The argument is parsed as FTS query syntax.
		String selection = KEY_TITLE + " MATCH ?";
		String[] selectionArgs = new String[] {query+"*"};
		Log.d(TAG, selection + " : " + query + "*");
		return query(selection, selectionArgs, columns);
	}

	/**
	 * Returns a Cursor over the row specified by rowId
	 *
	 * @param rowId id of the row to retrieve
	 * @param columns The columns to include, if null then all are included
	 * @return Cursor over the matching row
	 */
	public Cursor getWord(String rowId, String[] columns) {
		// rowId stays a string and is bound as a parameter.
		String selection = "rowid = ?";
		String[] selectionArgs = new String[] {rowId};
		return query(selection, selectionArgs, columns);
	}


	/**
	 * Performs a database query.
	 * @param selection The selection clause
	 * @param selectionArgs Selection arguments for "?" components in the selection
	 * @param columns The columns to return
	 * @return A Cursor over all rows matching the query
	 */
	private Cursor query(String selection, String[] selectionArgs, String[] columns) {
		/* The SQLiteQueryBuilder maps requested columns to the actual
		 * columns in the database, giving a simple column alias mechanism
		 */
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(FTS_VIRTUAL_TABLE);
		// With a projection map, null columns selects every mapped column, and a column missing
		// from the map makes the query throw.
		builder.setProjectionMap(mColumnMap);

		Cursor cursor = builder.query(mDb,
				columns, selection, selectionArgs, null, null, null);

		return cursor;
	}
}

/*
 * Keeps one process-wide holder for the app's database adapters, all built over a single shared
 * OpenDBHelper. getDB creates the holder on first use and reopens it whenever its database has
 * been closed, so callers receive an opened instance. open() builds the helper and the nine
 * adapters once, then opens the writable database and every adapter together. The static close()
 * shuts the helper and database and drops the instance, so the next getDB call starts over with
 * new objects.
 */
package net.pelnonor.indotv.db;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SingletonDB
{	
	private static final String TAG = "Indovision SingletonDB";	
	
	/**
	 * Defaults to true; it is only stored and read through the synchronized accessors below.
	 */
	private static boolean allowDestroy = true;
	
	private SQLiteDatabase mDb;
	private OpenDBHelper mDbHelper;
	private StationDBAdapter mStationDBAdapter;
	private ChannelDBAdapter mChannelDBAdapter;
	private ScheduleDBAdapter mScheduleDBAdapter;
	private TVScheduleDBAdapter mTVScheduleDBAdapter;
	private FTSScheduleDBAdapter mFTSScheduleDBAdapter;
	private UserChannelDBAdapter mUserChannelDBAdapter;
	private UserContentDBAdapter mUserContentDBAdapter;
	private ServerDataDBAdapter mServerDataDBAdapter;
	private AlarmDBAdapter mAlarmDBAdapter;
	
	/**
	 * Set by getDB and cleared by close; null means the next getDB call constructs a new holder.
	 */
	private static SingletonDB instance;
	
	private Context mContext;
	
	/**
	 * Synchronized so that concurrent first calls cannot create two holders; a holder whose
	 * database was closed elsewhere is reopened here rather than replaced.
	 */
	public static synchronized SingletonDB getDB(Context ctx)
	{
		if (instance == null) {
			instance = new SingletonDB(ctx);
		}
		if (!instance.isOpen()){			
			instance.open();
		}
		return instance;
	}	
	
	public static synchronized void setAllowDestroy(boolean b){
		allowDestroy = b;
	}
	
	
	public static synchronized boolean isAllowedToDestroy(){
		return allowDestroy;
	}
	
	
	/**
	 * The instance is cleared even when it was not open, so a later getDB never reuses a stale
	 * helper or adapters.
	 */
	public static synchronized void close(){
		if (instance!= null && instance.isOpen()) {
			Log.d(TAG,"Closing Singleton DB!");
			instance.closeInstance();
		}
		instance = null;
	}
	
	// Does nothing.
	public static void checkNonMandatoryPrebakedDB(Activity activity){
	}
	
	public SingletonDB(Context ctx)
	{
		mContext = ctx;
		Log.d(TAG,"Creating new singleton db instance");
	}
	
	/**
	 * Adapters are created only once per instance and opened along with mDb: on the first call,
	 * and again whenever mDb has been closed.
	 */
	public SingletonDB open()
	{
		if (mDbHelper ==null )
			mDbHelper = new OpenDBHelper(mContext);
		if (mStationDBAdapter==null) {
			mStationDBAdapter = new StationDBAdapter(mDbHelper);
		}
		if (mChannelDBAdapter==null) 
		{
			mChannelDBAdapter = new ChannelDBAdapter(mDbHelper);
		}	
		if (mScheduleDBAdapter==null){
			mScheduleDBAdapter = new ScheduleDBAdapter(mDbHelper);
		}		
		if (mTVScheduleDBAdapter==null){
			mTVScheduleDBAdapter = new TVScheduleDBAdapter(mDbHelper);
		}
		if (mFTSScheduleDBAdapter==null){
			mFTSScheduleDBAdapter = new FTSScheduleDBAdapter(mDbHelper);
		}
		if (mUserChannelDBAdapter==null){
			mUserChannelDBAdapter = new UserChannelDBAdapter(mDbHelper);
		}
		if(mUserContentDBAdapter==null){
			mUserContentDBAdapter = new UserContentDBAdapter(mDbHelper);
		}
		
		if (mServerDataDBAdapter==null){
			mServerDataDBAdapter = new ServerDataDBAdapter(mDbHelper);
		}
		
		if (mAlarmDBAdapter==null){
			mAlarmDBAdapter = new AlarmDBAdapter(mDbHelper);
		}
		
		// The database is taken first, then each adapter takes its own writable handle from the
		// same helper; this block runs on the first call and whenever mDb has been closed.
		if (mDb==null ||!mDb.isOpen())
		{
			mDb = mDbHelper.getWritableDatabase();
			mStationDBAdapter.open();
			mChannelDBAdapter.open();
			mScheduleDBAdapter.open();
			mTVScheduleDBAdapter.open();
			mFTSScheduleDBAdapter.open();
			mUserChannelDBAdapter.open();
			mUserContentDBAdapter.open();
			mServerDataDBAdapter.open();
			mAlarmDBAdapter.open();
		}
		
		return this;
	}
	
	
	/**
	 * The helper is closed first; mDb is then closed only if it is still open.
	 */
	public void closeInstance(){
		mDbHelper.close();
		if (mDb.isOpen()) {
			mDb.close();
		}
	}
	
	/**
	 * Only mDb is checked. The adapters share its database and are reopened with it.
	 */
	public boolean isOpen()
	{
		if (mDb!= null && mDb.isOpen()) return true;
		else return false;
	}
	
	/**
	 * This and the other getters return null until open() has run on this instance.
	 */
	public OpenDBHelper getDBHelper()
	{
		return mDbHelper;
	}
	
	public StationDBAdapter getStationDBAdapter()
	{
		return mStationDBAdapter;
	}
	
	public ChannelDBAdapter getChannelDBAdapter()
	{
		return mChannelDBAdapter;
	}
	
	public ScheduleDBAdapter getScheduleDBAdapter()
	{
		return mScheduleDBAdapter;
	}

	public TVScheduleDBAdapter getTVScheduleDBAdapter()
	{
		return mTVScheduleDBAdapter;
	}
	
	public FTSScheduleDBAdapter getFTSScheduleDBAdapter()
	{
		return mFTSScheduleDBAdapter;
	}
	

	
	public UserChannelDBAdapter getUserChannelDBAdapter(){
		return mUserChannelDBAdapter;
	}
	
	
	public UserContentDBAdapter getUserContentDBAdapter(){
		return mUserContentDBAdapter;
	}
	
	public ServerDataDBAdapter getServerDataDBAdapter(){
		return mServerDataDBAdapter;
	}
	
	public AlarmDBAdapter getAlarmDBAdapter()
	{
		return mAlarmDBAdapter;
	}
}

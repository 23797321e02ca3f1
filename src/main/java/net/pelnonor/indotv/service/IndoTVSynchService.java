/*
 * Downloads TV schedules, Indovision channel schedules and user channel content from the sync
 * server into the local database. Each request builds a URL from a fixed endpoint plus a
 * ParamBuilder query, fetches a string, checks its version and parses the JSON. On first run,
 * empty station and user channel tables are seeded before syncing. The service counts the active
 * items, walks stations, Indovision channels and user channels, and broadcasts start, progress and
 * stop intents against one shared SyncCounter. Every step swallows its own failures, so one bad
 * response never stops the rest of the run.
 */
package net.pelnonor.indotv.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import net.pelnonor.indotv.db.ChannelDBAdapter;
import net.pelnonor.indotv.db.FTSScheduleDBAdapter;
import net.pelnonor.indotv.db.ScheduleDBAdapter;
import net.pelnonor.indotv.db.ServerDataDBAdapter;
import net.pelnonor.indotv.db.SingletonDB;
import net.pelnonor.indotv.db.StationDBAdapter;
import net.pelnonor.indotv.db.TVScheduleDBAdapter;
import net.pelnonor.indotv.db.UserChannelDBAdapter;
import net.pelnonor.indotv.db.UserContentDBAdapter;
import net.pelnonor.indotv.exception.WrongVersionException;
import net.pelnonor.indotv.model.Channel;
import net.pelnonor.indotv.model.Station;
import net.pelnonor.indotv.model.UserChannel;
import net.pelnonor.indotv.network.SimpleHttpRequestHelper;
import net.pelnonor.indotv.util.ParamBuilder;
import net.pelnonor.indotv.util.TapestryParamBuilder;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, so the adapters
 * and the counter are never touched by two syncs at once.
 */
public class IndoTVSynchService extends IntentService {
	
	/**
	 * Key of the server data row that holds the last known change stamp of the user channel list.
	 * The same key is sent to the check-update endpoint, and the key_var it returns is used to
	 * look the local row up.
	 */
	private static final String KEYVAR_FOR_USERCHANNEL = "user channel lastupdate";

	private static final String TAG = "IndoTV SynchService";
	
	public static final int CHECK_UPDATE = 0;
	public static final int SYNCH = 1;
	public static final int CLEAN_DATABASE = 2;
	
	/**
	 * Joins channel, date and time in the full-text info column. Old entries are deleted by
	 * matching the channel name followed by this separator as a prefix, so the format must stay
	 * the same on both sides.
	 */
	public static final String INFO_SEPARATOR = " : ";
	
	private StationDBAdapter mStationDBAdapter;
	private ChannelDBAdapter mChannelDBAdapter;
	private ScheduleDBAdapter mScheduleDBAdapter;
	private TVScheduleDBAdapter mTVScheduleDBAdapter;
	private FTSScheduleDBAdapter mFTSScheduleDBAdapter;
	private UserChannelDBAdapter mUserChannelDBAdapter;
	private UserContentDBAdapter mUserContentDBAdapter;
	private ServerDataDBAdapter mServerDataDBAdapter;
	
	/**
	 * Builds the query text that is appended directly to each endpoint URL. It is created once in
	 * onCreate and reused for every request this instance makes.
	 */
	private ParamBuilder mParamBuilder;
	
	public IndoTVSynchService () {
		super(TAG);
	}
	
	/**
	 * All adapters come from the shared SingletonDB. They are set here, and onCreate always runs
	 * before onHandleIntent.
	 */
	@Override
	public void onCreate() {
	    super.onCreate();
	    Log.i(TAG, "Initializing Sync Service...");
	    mStationDBAdapter = SingletonDB.getDB(getApplicationContext()).getStationDBAdapter();
	    mChannelDBAdapter = SingletonDB.getDB(getApplicationContext()).getChannelDBAdapter();
	    mScheduleDBAdapter = SingletonDB.getDB(getApplicationContext()).getScheduleDBAdapter();
	    mTVScheduleDBAdapter = SingletonDB.getDB(getApplicationContext()).getTVScheduleDBAdapter();
	    mFTSScheduleDBAdapter = SingletonDB.getDB(getApplicationContext()).getFTSScheduleDBAdapter();
	    mUserChannelDBAdapter = SingletonDB.getDB(getApplicationContext()).getUserChannelDBAdapter();
	    mUserContentDBAdapter = SingletonDB.getDB(getApplicationContext()).getUserContentDBAdapter();
	    mServerDataDBAdapter = SingletonDB.getDB(getApplicationContext()).getServerDataDBAdapter();
	    if (mParamBuilder == null){
	    	mParamBuilder = new TapestryParamBuilder();
	    }
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// This is the entry-point for all worker thread tasks sent to this service.
		
		SingletonDB.setAllowDestroy(false);
		//Make synch begin know to application
		Intent syncBeginIntent = new Intent("net.pelnonor.indotv.START_SYNC");
		sendBroadcast(syncBeginIntent);
		
		// Seeding must come before counting: on a fresh install the stations and channels only
		// become active in setDefaultActiveStationAndChannel, and only active rows are counted.
		initIfNeeded();
		
		// Totals are counted before any work, so every progress broadcast reports against a total
		// that does not change during the run.
		SyncCounter syncCounter = new SyncCounter();
		countSyncItems(syncCounter);
		sync(syncCounter);
		
		// STOP_SYNC carries the final progress and total, so a receiver can compare them to see
		// how far the run got.
		Intent syncEndIntent = new Intent("net.pelnonor.indotv.STOP_SYNC");
		syncEndIntent.putExtra("progress", syncCounter.getProgress());
		syncEndIntent.putExtra("total", syncCounter.getTotal());
		sendBroadcast(syncEndIntent);
	}
	
	/**
	 * Initialize channel if needed
	 */
	private void initIfNeeded(){
		// Stations are seeded before user channels, but the two are independent, and each checks
		// its own table.
		initTVStationIfNeeded();
		initUserChannelIfNeeded();
	}
	
	/**
	 * Seeds only when the station table is empty. If the download fails, the table stays empty and
	 * the next run tries again.
	 */
	private void initTVStationIfNeeded(){
		Cursor c = mStationDBAdapter.fetchAllItems();
		if (c!=null && c.getCount()<=0){
			Log.d(TAG, "Initilize station before sync process");
			// The two downloads run before the defaults are applied, so the defaults act on the
			// freshly inserted stations and channels.
			initTVStation();
			initIndovisionChannel();
			setDefaultActiveStationAndChannel();
		}
		c.close();
	}
	
	/**
	 * Fetches the station list. Each entry's name is stored with an empty last update, so the
	 * first schedule request for that station carries an empty last update.
	 */
	private void initTVStation(){
		Log.d(TAG, "Sync TV station");
		String synchURL = "http://www.indotv-sync.example/IndoTVServer/sync/stationSP.update/";
		
		String parameter = mParamBuilder.build();
		
		String fullURL = synchURL + parameter;
		
		String result = SimpleHttpRequestHelper.getStringFromServer(fullURL);
		Log.d(TAG,"Stations : "+result);
		
		// An empty string is treated as a failed request and nothing is inserted.
		if(!"".equalsIgnoreCase(result)){
			//parsing JSONobject
			JSONObject resultJSON;
			try {
				resultJSON = new JSONObject(result);
				//Check Version
				checkVersion(resultJSON);

				// getJSONArray throws when "stations" is absent, which ends in the JSONException
				// catch. Stations inserted before a malformed entry stay in the table.
				JSONArray stationArr = resultJSON.getJSONArray("stations");
				
				for (int i=0;i<stationArr.length();i++){
					String station = stationArr.getJSONObject(i).getString("name");
					mStationDBAdapter.insertItem(station, ""); //insert with empty last_update
				}
				
			} catch (WrongVersionException e) {
				// On a version mismatch nothing is inserted, but WRONG_VERSION is broadcast and
				// the rest of the sync still runs.
				Log.w(TAG, "Wrong Version !");
				Log.d(TAG,"Broadcasting Wrong Version in Handler !");
				Intent wrongVersionIntent = new Intent("net.pelnonor.indotv.WRONG_VERSION");
				sendBroadcast(wrongVersionIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same flow as initTVStation, but a missing "channels" array is allowed through optJSONArray
	 * and simply inserts nothing.
	 */
	private void initIndovisionChannel(){
		Log.d(TAG, "Sync Indovision Channel");
		String synchURL = "http://www.indotv-sync.example/IndoTVServer/sync/stationSP.updateChannel/";
		
		String parameter = mParamBuilder.build("Indovision");
		
		String fullURL = synchURL + parameter;
		
		String result = SimpleHttpRequestHelper.getStringFromServer(fullURL);
		Log.d(TAG,"Indovision Channels : "+result);
		
		if(!"".equalsIgnoreCase(result)){
			//parsing JSONobject
			JSONObject resultJSON;
			try {
				resultJSON = new JSONObject(result);
				//Check Version
				checkVersion(resultJSON);
				
				JSONArray channelArr = resultJSON.optJSONArray("channels");
				
				if (channelArr !=null){
					for (int i=0;i<channelArr.length();i++){
						JSONObject channelObj = channelArr.getJSONObject(i);
						String channel = channelObj.getString("name");
						int channelId = channelObj.getInt("channel_id");
						// The server's channel_id becomes the local channel id.
						// storeIndovisonSchedule later deletes and inserts schedules by this id.
						mChannelDBAdapter.insertItem(channelId, channel, ""); //insert with empty last_update
					}
				}
			} catch (WrongVersionException e) {
				Log.w(TAG, "Wrong Version !");
				Log.d(TAG,"Broadcasting Wrong Version in Handler !");
				Intent wrongVersionIntent = new Intent("net.pelnonor.indotv.WRONG_VERSION");
				sendBroadcast(wrongVersionIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Marks a fixed set of stations and the HBO channel active by name. Names the server did not
	 * return cannot be matched by these calls.
	 */
	private void setDefaultActiveStationAndChannel(){
		//Set default active station
		mStationDBAdapter.setActive("Metro TV");
		mStationDBAdapter.setActive("Siaran Langsung");
		mStationDBAdapter.setActive("MNC TV");
		mStationDBAdapter.setActive("RCTI");
		mStationDBAdapter.setActive("SCTV");
		mStationDBAdapter.setActive("TRANS 7");
		mStationDBAdapter.setActive("INDOSIAR");
		mStationDBAdapter.setActive("TV One");
		mStationDBAdapter.setActive("Indovision");
		mStationDBAdapter.setActive("Trans TV");
		mStationDBAdapter.setActive("Global TV");
		mStationDBAdapter.setActive("ANTV");
		
		//Set default type
		mStationDBAdapter.setType("Indovision", 10);
		
		//Set default Indovision Channel
		mChannelDBAdapter.setActive("HBO");
	}
	
	/**
	 * Seeds the user channel table on first run. The empty string makes updateUserChannel send the
	 * bare parameters without a channel list.
	 */
	private void initUserChannelIfNeeded(){
		Cursor c = mUserChannelDBAdapter.fetchAllItems();
		if (c!=null && c.getCount()<=0){
			Log.d(TAG, "Initilize user channel before sync process");
			updateUserChannel("");
		}
		c.close();
	}
	
	/**
	 * The total is the sum of active stations, active Indovision channels and active user
	 * channels, which are the same rows the sync loops walk.
	 */
	private void countSyncItems(SyncCounter syncCounter){
		//count station
		countStation(syncCounter);
		
		//count Indovision Channel items
		countIndovisionChannel(syncCounter);
		
		//count user channel
		countUserChannel(syncCounter);
	}
	
	/**
	 * When the cursor is empty, moveToFirst is false, so neither the station count nor the total
	 * is changed.
	 */
	private void countStation(SyncCounter syncCounter){
		Cursor cActive = mStationDBAdapter.fetchActiveItems();
		if (cActive != null){
			if(cActive.moveToFirst()){
				int count = cActive.getCount();
				Log.d(TAG, "Station count: "+count);
				syncCounter.setStationCount(count);
				syncCounter.addTotal(count);
			}
			cActive.close();
		}
	}
	
	private void countIndovisionChannel(SyncCounter syncCounter){
		Cursor cActive = mChannelDBAdapter.fetchActiveItems();
		if (cActive != null){
			if(cActive.moveToFirst()){
				int count = cActive.getCount();
				Log.d(TAG, "Indovision count: "+count);
				syncCounter.setIndovisionChannelCount(count);
				syncCounter.addTotal(count);
			}
			cActive.close();
		}
	}
	
	private void countUserChannel(SyncCounter syncCounter){
		Cursor cActive = mUserChannelDBAdapter.fetchActiveItems();
		if (cActive!= null){
			if (cActive.moveToFirst()){
				int count = cActive.getCount();
				Log.d(TAG, "User channel count: "+count);
				syncCounter.setUserChannelCount(count);
				syncCounter.addTotal(count);
			}
			cActive.close();
		}
	}
	
	/**
	 * Stations, including the Indovision channels, run first and user content runs second.
	 * Progress keeps growing across both phases.
	 */
	private void sync(SyncCounter syncCounter){
		Log.i(TAG, "Sync for TV Stations");
		syncStations(syncCounter);
		
		Log.i(TAG, "Sync for User Channels");
		syncUserChannels(syncCounter);
	}
	/**
	 * One progress Intent is reused for every station, and its extras are overwritten each time
	 * round. The broadcast goes out before the station's request, so the name shown is the station
	 * being fetched.
	 */
	private void syncStations(SyncCounter syncCounter){
		Log.d(TAG, "Starting sync tv station process");
		Cursor c = mStationDBAdapter.fetchActiveItems();
		
		if (c!=null){
			if (c.moveToFirst()){
				Intent progressIntent = new Intent("net.pelnonor.indotv.SYNC_IS_RUNNING");
				do{
					String stationName = c.getString(c.getColumnIndex("station"));
					String lastUpdate = c.getString(c.getColumnIndex("last_update"));
					
					// == Update Progress == 
					// Update OK Count
					syncCounter.addProgress();
					
					progressIntent.putExtra("progress", syncCounter.getProgress());
					progressIntent.putExtra("total", syncCounter.getTotal());
					Log.d(TAG, "Sync Station Progress: "+syncCounter.getProgress()+" from: "+syncCounter.getStationCount()+" total: "+syncCounter.getTotal());
					progressIntent.putExtra("name",stationName);						
					sendBroadcast(progressIntent);
					
					// The comparison ignores case. Any other name gets a single station schedule
					// request, while Indovision fans out into one request per active channel.
					if(!stationName.equalsIgnoreCase("Indovision")){
						updateSchedules(lastUpdate, stationName);
					} else { //Station name == Indovision
						updateIndovisionSchedules(syncCounter);
					}
					
				}while (c.moveToNext());
			}
			
			c.close();
		}
	}
	
	/**
	 * Each active Indovision channel adds one progress step and gets its own request. The name
	 * shown has the form "Indovision: <channel>".
	 */
	private void updateIndovisionSchedules(SyncCounter syncCounter){
		Cursor c = mChannelDBAdapter.fetchActiveItems();
		
		if (c!=null){
			if (c.moveToFirst()){
				do{
					String stationName = "Indovision";
					String channelName = c.getString(c.getColumnIndex("channel"));
					String lastUpdate = c.getString(c.getColumnIndex("last_update"));
					
					// == Update Progress ==
					Intent progressIntent = new Intent("net.pelnonor.indotv.SYNC_IS_RUNNING");
					// Update OK Count
					syncCounter.addProgress();
					//send broadcast with param for activity to receive
					progressIntent.putExtra("progress", syncCounter.getProgress());
					progressIntent.putExtra("total", syncCounter.getTotal());
					Log.d(TAG, "Indovision schedules Progress: "+syncCounter.getProgress()+" from: "+syncCounter.getStationCount()+" total: "+syncCounter.getTotal());
					progressIntent.putExtra("name",stationName+": "+channelName);						
					sendBroadcast(progressIntent);
					
					updateIndovisionSchedule(lastUpdate, stationName, channelName);

				}while (c.moveToNext());
			}
			
			c.close();
		}
	}
	
	/**
	 * Sends the stored last update with the station and channel names. When the reply lacks
	 * update_needed or has it false, optBoolean yields false and nothing is stored.
	 */
	private void updateIndovisionSchedule(String lastUpdate, String stationName, String channelName){
		Log.d(TAG, "updating indovision schedule");
		String synchURL = "http://www.indotv-sync.example/IndoTVServer/sync/scheduleSP.update/";
		
		String parameter = mParamBuilder.build(lastUpdate, stationName, channelName);
		
		Log.d(TAG, "Update parameter "+parameter);
		String fullURL = synchURL + parameter;
		
		String result = SimpleHttpRequestHelper.getStringFromServer(fullURL);
		
		if (!"".equalsIgnoreCase(result)){
			JSONObject resultJSON;
			try {
				resultJSON = new JSONObject(result);
				//Check Version
				checkVersion(resultJSON);
				
				Log.d(TAG,"result : "+result);

				if (resultJSON.optBoolean("update_needed")){
					String newLastUpdate = resultJSON.optString("last_update");
					// A channel with an empty name is never stored, even when the server says an
					// update is needed.
					if (!"".equalsIgnoreCase(channelName))
						storeIndovisonSchedule(stationName, channelName, resultJSON, newLastUpdate);
				}
			}catch (WrongVersionException e) {
				Log.w(TAG, "Wrong Version !");
				Log.d(TAG,"Broadcasting Wrong Version in Handler !");
				Intent wrongVersionIntent = new Intent("net.pelnonor.indotv.WRONG_VERSION");
				sendBroadcast(wrongVersionIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Replaces the channel's schedules completely: the old schedule rows and full-text rows are
	 * deleted first, then the new rows are inserted. The new stamp is saved only after the loop,
	 * so if getString throws partway through, the old stamp stays and the next sync asks for this
	 * channel again.
	 */
	private void storeIndovisonSchedule(String stationName, String channelName, JSONObject resultJSON, String newLastUpdate)
			throws JSONException {
		Log.d(TAG, "Start Storing INDOVISION SCHEDULE to database.");
		JSONArray scheduleArr = resultJSON.optJSONArray("schedules");
		if (scheduleArr!=null){
			Channel channel = mChannelDBAdapter.getByName(channelName);
			
			// Delete data with old schedule first
			mScheduleDBAdapter.deleteChannel(channel.getChannelId());
			mFTSScheduleDBAdapter.deleteInfoPrefix(channel.getChannel() + INFO_SEPARATOR);
			
			for (int i=0;i<scheduleArr.length();i++){
					JSONObject scheduleObj = scheduleArr.optJSONObject(i);
					String label = scheduleObj.getString("title");
					// The date field is expected to hold a date and a time separated by one space.
					// Trimming first stops leading or trailing spaces from adding empty parts to
					// the split.
					String dbDatetime = scheduleObj.getString("date").trim(); //will be separate to date and time later
					String duration = scheduleObj.getString("duration");
					
					String[] datetimeArr = dbDatetime.split(" ");
					
					// Only exactly two parts are stored. For example, "A B" splits into ["A","B"]
					// and is kept, while "A  B" with two spaces splits into three parts and is
					// silently skipped.
					if (datetimeArr.length==2){
						mScheduleDBAdapter.insertItem(channel.getChannelId(), datetimeArr[0], datetimeArr[1], label, duration);
						
						// For channel HBO and the parts A and B, the info is "HBO : A : B". The
						// prefix "HBO : " deleted above removes this entry on the next refresh.
						String info = channel.getChannel()+INFO_SEPARATOR+datetimeArr[0]+INFO_SEPARATOR+datetimeArr[1];
						mFTSScheduleDBAdapter.insertItem(label, info);
					}
			}
			mChannelDBAdapter.updateLastUpdate(channel.getChannelId(), newLastUpdate);
		}else { //schedules is null
			Log.e(TAG, "Schedules is null");
		}
	}
	
	/**
	 * The regular-station counterpart of updateIndovisionSchedule. It builds parameters from the
	 * last update and the station name only.
	 */
	private void updateSchedules(String lastUpdate, String stationName){
		Log.d(TAG, "updating tv schedules");
		String synchURL = "http://www.indotv-sync.example/IndoTVServer/sync/scheduleSP.update/";
		
		String parameter = mParamBuilder.build(lastUpdate, stationName);
		Log.d(TAG, "Update parameter "+parameter);
		
		String fullURL = synchURL + parameter;
		
		String result = SimpleHttpRequestHelper.getStringFromServer(fullURL);
		
		if (!"".equalsIgnoreCase(result)){
			JSONObject resultJSON;
			try {
				resultJSON = new JSONObject(result);
				//Check Version
				checkVersion(resultJSON);
				
				Log.d(TAG,"result : "+result);

				if (resultJSON.optBoolean("update_needed")){
					String newLastUpdate = resultJSON.optString("last_update");
					storeTVSchedule(stationName, resultJSON, newLastUpdate);
				}
			}catch (WrongVersionException e) {
				Log.w(TAG, "Wrong Version !");
				Log.d(TAG,"Broadcasting Wrong Version in Handler !");
				Intent wrongVersionIntent = new Intent("net.pelnonor.indotv.WRONG_VERSION");
				sendBroadcast(wrongVersionIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same replace-all and stamp-last order as storeIndovisonSchedule, but keyed by station id,
	 * with no duration and no full-text entries.
	 */
	private void storeTVSchedule(String stationName, JSONObject resultJSON, String newLastUpdate)
			throws JSONException {
		Log.d(TAG, "Start Storing TV SCHEDULE to database.");
		JSONArray scheduleArr = resultJSON.optJSONArray("schedules");
		if (scheduleArr!=null){
			Station station = mStationDBAdapter.getByName(stationName);
			
			// Delete data with old schedule first
			mTVScheduleDBAdapter.deleteSchedule(station.getId());
			
			for (int i=0;i<scheduleArr.length();i++){
					JSONObject scheduleObj = scheduleArr.optJSONObject(i);
					String label = scheduleObj.getString("title");
					String dbDatetime = scheduleObj.getString("date").trim(); //will be separate to date and time later
					
					String[] datetimeArr = dbDatetime.split(" ");
					
					if (datetimeArr.length==2){
						mTVScheduleDBAdapter.insertItem(station.getId(), datetimeArr[0], datetimeArr[1], label);
					}
			}
			mStationDBAdapter.updateLastUpdate(station.getId(), newLastUpdate);
		}else { //schedules is null
			Log.e(TAG, "Schedules is null");
		}
	}
	/**
	 * Checks the server's change stamp and refreshes the channel list only when it moved, then
	 * always refreshes the content. The local stamp is saved last, and only when the list refresh
	 * succeeded.
	 */
	private void syncUserChannels(SyncCounter syncCounter){
		Log.d(TAG, "Start Sync for User channels");
		Cursor c = mUserChannelDBAdapter.fetchAllItems();
		if (c!=null){
			Log.d(TAG, "Check if there's a change with user channel in the server");
			// A null result means no change, a failed request, a wrong version or a JSON error. In
			// all those cases the channel list is left untouched.
			JSONObject serverDataJSON = checkUserChannelChanges();
			
			boolean updated = false;
			if (serverDataJSON!=null){
				try{
					JSONArray userChannelParam = generateUserChannelParam();
					// A non-empty local list is sent as a JSON array string of names. An empty one
					// falls back to the same bare request used for first-run seeding.
					if (userChannelParam.length()>0) updated = updateUserChannel(userChannelParam.toString());
					else updated = updateUserChannel("");
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
			
			//Check / Update User Content for each channel
			checkAndUpdateUserContent(syncCounter);
			
			//a failed update keeps the old value, so the next sync asks again
			if (serverDataJSON!=null && updated){
				//store server data table
				long rowId = serverDataJSON.optLong("row_id");
				// A row_id of -1 comes from checkUserChannelChanges when no local row exists yet,
				// so a new key row is inserted. Otherwise the existing row gets the server's
				// value.
				if (rowId< 0){ //-1 means there is no local entry yet
					mServerDataDBAdapter.insertItem(KEYVAR_FOR_USERCHANNEL, serverDataJSON.optString("value"));
				} else {
					String valueVar = serverDataJSON.optString("value");
					if (rowId<0 || "".equals(valueVar))
						Log.e(TAG,"Can't Update SERVER DATA !");
					else mServerDataDBAdapter.updateItem(rowId, valueVar);
				}				
			}
		}
		c.close();
	}
	
	/**
	 * Returns row_id and value when the server stamp is more than one second newer than the local
	 * one, or when no local row exists (row_id -1). Returns null otherwise.
	 */
	private JSONObject checkUserChannelChanges(){
		JSONObject serverDataJSON = null;
		
		Log.d(TAG, "cecking user channel for changes");
		String synchURL = "http://www.indotv-sync.example/IndoTVServer/sync/serverdataSP.checkupdate/";
		
		String parameter = mParamBuilder.build(KEYVAR_FOR_USERCHANNEL);
		Log.d(TAG, "Update parameter "+parameter);
		
		String fullURL = synchURL + parameter;
		
		String result = SimpleHttpRequestHelper.getStringFromServer(fullURL);
		
		if (!"".equalsIgnoreCase(result)){
			JSONObject resultJSON;
			try {
				resultJSON = new JSONObject(result);
				//Check Version
				checkVersion(resultJSON);
				
				Log.d(TAG,"result : "+result);
				
				String keyVar = resultJSON.getString("key_var");
				String valueVar = resultJSON.getString("value_var");
				
				// The row is looked up by the key the server echoes back, not by
				// KEYVAR_FOR_USERCHANNEL directly.
				Cursor c = mServerDataDBAdapter.fetchItem(keyVar);
				if (c!=null){
					if (c.moveToFirst()){
						
						// Both stamps must match this pattern exactly, with a 24-hour clock and
						// seconds.
						DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
						String localLastUpdate = c.getString(c.getColumnIndex("value_var"));
						long itemRowId = c.getLong(c.getColumnIndex("_id"));
						
						//Added one second to compare
						DateTime localLastUpdateDT = fmt.parseDateTime(localLastUpdate);
						// Example: with a local value of 10:00:00, the compared value becomes
						// 10:00:01. A server value of 10:00:01 is then not after it, so there is
						// no update, while 10:00:02 triggers one.
						localLastUpdateDT = localLastUpdateDT.plusSeconds(1);
						
						DateTime serverLastUpdateDT = fmt.parseDateTime(valueVar);
						
						if (serverLastUpdateDT.isAfter(localLastUpdateDT)){
							Log.i(TAG,"== Changes on server. Channel needs update!");
							serverDataJSON = new JSONObject();
							serverDataJSON.put("row_id", itemRowId);
							serverDataJSON.put("value", valueVar);
						}
					} else {
						// No local row yet, so an update is always reported. The -1 sentinel tells
						// syncUserChannels to insert the row rather than update it.
						serverDataJSON = new JSONObject();
						serverDataJSON.put("row_id", -1L);
						serverDataJSON.put("value", valueVar);
					}
					c.close();
				}
			} catch (WrongVersionException e) {
				Log.w(TAG, "Wrong Version !");
				Log.d(TAG,"Broadcasting Wrong Version in Handler !");
				Intent wrongVersionIntent = new Intent("net.pelnonor.indotv.WRONG_VERSION");
				sendBroadcast(wrongVersionIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return serverDataJSON;
	}
	
	/**
	 * Collects the names of all user channels, active or not, in cursor order. The result is an
	 * empty array when the table is empty or the cursor is null.
	 */
	private JSONArray generateUserChannelParam() throws JSONException{
		JSONArray userChannelArr = new JSONArray();
		
		Cursor c = mUserChannelDBAdapter.fetchAllItems();
		if (c!=null){
			if (c.moveToFirst()){
				do{
					String channelName = c.getString(c.getColumnIndex("name"));
					userChannelArr.put(channelName);
				}while (c.moveToNext());
			}
			c.close();
		}
		
		return userChannelArr;
	}

	/**
	 * Returns true only when the response parsed, passed the version check and
	 * updateCurrentChannel reported success. An empty response, a wrong version or any JSON error
	 * returns false.
	 */
	private boolean updateUserChannel(String userChannels) {
		Log.d(TAG, "Sync user channel");
		String synchURL = "http://www.indotv-sync.example/IndoTVServer/sync/userchannelsp.update/";
		
		String parameter = mParamBuilder.build();							
		if (userChannels.length()>0){
			Log.d(TAG, "User channels parameter : "+userChannels);
			parameter = mParamBuilder.build(userChannels);
		}
		
		String fullURL = synchURL + parameter;
		
		String result = SimpleHttpRequestHelper.getStringFromServer(fullURL);
		Log.d(TAG,"User channel : "+result);
		
		if(!"".equalsIgnoreCase(result)){
			//parsing JSONobject
			JSONObject resultJSON;
			try {
				resultJSON = new JSONObject(result);
				//Check Version
				checkVersion(resultJSON);

				JSONArray deletedChannelsArr = resultJSON.optJSONArray("deleted_channels");
				JSONArray newChannelsArr = resultJSON.optJSONArray("new_channels");
				JSONArray currentChannelsArr = resultJSON.optJSONArray("current_channels");
				
				// Deletions run first, then current channels are refreshed, then new channels are
				// inserted. All three lists are optional, and a null list is a no-op in each
				// helper.
				deleteUserChannel(deletedChannelsArr);
				
				boolean checked = updateCurrentChannel(currentChannelsArr);
				
				storeUserChannel(newChannelsArr);
				
				// Only the current-channel check decides the result. Deletions and inserts that
				// already ran are kept even when it fails.
				return checked;
			} catch (WrongVersionException e) {
				Log.w(TAG, "Wrong Version !");
				Log.d(TAG,"Broadcasting Wrong Version in Handler !");
				Intent wrongVersionIntent = new Intent("net.pelnonor.indotv.WRONG_VERSION");
				sendBroadcast(wrongVersionIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Each name is looked up, and its content rows are removed before the channel row itself.
	 * Names with no local match are skipped.
	 */
	private void deleteUserChannel(JSONArray deletedChannelsArr)
			throws JSONException {
		if (deletedChannelsArr!=null){
			for (int i=0;i<deletedChannelsArr.length();i++){
				String channelName = deletedChannelsArr.getString(i);

				Log.d(TAG, "Deleting User Channel : "+channelName);
				
				Cursor cuserChannel = mUserChannelDBAdapter.fetchByName(channelName);
				
				if (cuserChannel!=null){
					if (cuserChannel.moveToFirst()){
						long channelId = cuserChannel.getLong(cuserChannel.getColumnIndex("_id"));
						
						//Delete Channel
						mUserContentDBAdapter.deleteByChannelId(channelId);
						mUserChannelDBAdapter.deleteItem(channelId);
					}
					cuserChannel.close();
				}
			}
		}
	}
	
	/**
	 * Sends the stored last update of each listed channel that is active locally. Each channel the
	 * server reports back as updated is then overwritten. Returns true when the check completes or
	 * when the server sent no current list.
	 */
	private boolean updateCurrentChannel(JSONArray currentChannelsArr)
			throws JSONException {
		if (currentChannelsArr!=null){
			Log.d(TAG,"== Update Current channel data ! ");
			JSONArray tobeCheckedUserChannelsArr = new JSONArray();
			for (int i=0;i<currentChannelsArr.length();i++){
				String channelName = currentChannelsArr.getString(i);
				// Inactive or unknown names are left out of the check request.
				Cursor cuserChannel = mUserChannelDBAdapter.fetchActiveItem(channelName);
				if (cuserChannel!=null){
					if (cuserChannel.moveToFirst()){
						String lastUpdate = cuserChannel.getString(cuserChannel.getColumnIndex("last_update"));
						
						JSONObject channelObj = new JSONObject();
						channelObj.put("channel_name", channelName);
						channelObj.put("last_update", lastUpdate);
						tobeCheckedUserChannelsArr.put(channelObj);
					}
					cuserChannel.close();
				}
			}
			
			//Sending check request to server
			String synchURL = "http://www.indotv-sync.example/IndoTVServer/sync/userchannelsp.checkChannel/";
			
			// The request is sent even when the array is empty, for example when no current
			// channel is active.
			String parameter = mParamBuilder.build(tobeCheckedUserChannelsArr.toString());
			
			String fullURL = synchURL + parameter;
			String result = SimpleHttpRequestHelper.getStringFromServer(fullURL);
			
			Log.d(TAG,"Check channel result : "+result);
			//a failed check leaves the current channels as they are
			if ("".equalsIgnoreCase(result)) return false;
			
			// A missing "updated_channels" array throws here. The exception propagates, so
			// updateUserChannel returns false and the stamp is not saved.
			JSONObject resultJSON = new JSONObject(result);
			JSONArray updatedChannelsArr = resultJSON.getJSONArray("updated_channels");
			
			for (int i=0; i<updatedChannelsArr.length();i++){
				JSONObject updatedChannelObj = updatedChannelsArr.getJSONObject(i);
				String channelName = updatedChannelObj.optString("name");
				Cursor cuserChannel = mUserChannelDBAdapter.fetchByName(channelName);
				if (cuserChannel!=null){
					//Updating Current Channel
					if (cuserChannel.moveToFirst()){
						long channelId = cuserChannel.getLong(cuserChannel.getColumnIndex("_id"));
						
						// Every field is overwritten, including last_update. Fields missing from
						// the server object become empty strings through optString.
						mUserChannelDBAdapter.updateItem(channelId, channelName, updatedChannelObj.optString("display_name"), updatedChannelObj.optString("sub_display_name"), updatedChannelObj.optString("image_name"), updatedChannelObj.optString("description"), updatedChannelObj.optString("last_update"));
					}
					cuserChannel.close();
				}
			}
		}
		return true;
	}
	
	/**
	 * Each object is inserted as received. Missing fields are stored as empty strings, and no
	 * existing row is checked here.
	 */
	private void storeUserChannel(JSONArray newChannelsArr) throws JSONException {
		if (newChannelsArr!=null){
			for (int i=0;i<newChannelsArr.length();i++){
				JSONObject newChannelObj = newChannelsArr.getJSONObject(i);
				String channelName = newChannelObj.optString("name");
				String displayName = newChannelObj.optString("display_name");
				String subDisplayName = newChannelObj.optString("sub_display_name");
				String imageName = newChannelObj.optString("image_name");
				String description = newChannelObj.optString("description");
				String lastUpdate = newChannelObj.optString("last_update");
				
				mUserChannelDBAdapter.insertItem(channelName, displayName, subDisplayName, imageName, description, lastUpdate);
			}
		}
	}
	
	/**
	 * Only active user channels are fetched. Each one adds one progress step before its request,
	 * matching the count from countUserChannel.
	 */
	private void checkAndUpdateUserContent(SyncCounter syncCounter) {
		Log.d(TAG, "Check for  user channel changes");
		Cursor c = mUserChannelDBAdapter.fetchActiveItems();
		if (c!=null){
			if (c.moveToFirst()){
				Intent progressIntent = new Intent("net.pelnonor.indotv.SYNC_IS_RUNNING");
				do{
					String userChannelName = c.getString(c.getColumnIndex("name"));
					String lastUpdate = c.getString(c.getColumnIndex("last_update"));
					
					// == Update Progress == 
					// Update OK Count
					syncCounter.addProgress();
					
					progressIntent.putExtra("progress", syncCounter.getProgress());
					progressIntent.putExtra("total", syncCounter.getTotal());
					Log.d(TAG, "Progress: "+syncCounter.getProgress() +" from total: "+syncCounter.getTotal());
					progressIntent.putExtra("name","UChannel: "+userChannelName);						
					sendBroadcast(progressIntent);
					
					updateUserChannelContent(lastUpdate, userChannelName);
				}while (c.moveToNext());
			}
		}
		c.close();
	}

	/**
	 * Sends the channel's stored last update. When update_needed is true, the content is replaced
	 * with the server's list and the new stamp is saved.
	 */
	public void updateUserChannelContent(String lastUpdate, String userChannelName){
		Log.d(TAG, "updating user channel content");
		String synchURL = "http://www.indotv-sync.example/IndoTVServer/sync/usercontentSP.update/";
		
		String parameter = mParamBuilder.build(lastUpdate, userChannelName);
		
		Log.d(TAG, "Update parameter "+parameter);
		
		String fullURL = synchURL + parameter;
		
		String result = SimpleHttpRequestHelper.getStringFromServer(fullURL);
		
		if (!"".equalsIgnoreCase(result)){
			JSONObject resultJSON;
			try {
				resultJSON = new JSONObject(result);
				//Check Version
				checkVersion(resultJSON);
				
				Log.d(TAG,"result : "+result);

				if (resultJSON.optBoolean("update_needed")){
					String newLastUpdate = resultJSON.optString("last_update");
					storeUserChannelContent(userChannelName, resultJSON, newLastUpdate);
				}
			}catch (WrongVersionException e) {
				Log.w(TAG, "Wrong Version !");
				Log.d(TAG,"Broadcasting Wrong Version in Handler !");
				Intent wrongVersionIntent = new Intent("net.pelnonor.indotv.WRONG_VERSION");
				sendBroadcast(wrongVersionIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes all content for the channel, then inserts the new items. The stamp is saved after
	 * the loop, so a missing required field leaves the old stamp and the channel is requested
	 * again on the next sync.
	 */
	private void storeUserChannelContent(String userChannelName, JSONObject resultJSON, String newLastUpdate)
			throws JSONException {
		Log.d(TAG, "Start Storing USER CHANNEL CONTENT to database.");
		JSONArray contentArr = resultJSON.optJSONArray("contents");
		if (contentArr!=null){
			UserChannel userChannel = mUserChannelDBAdapter.getByName(userChannelName);
			
			//Delete data with old lastupdate first
			mUserContentDBAdapter.deleteByChannelId(userChannel.getId());
			
			for (int i=0;i<contentArr.length();i++){
				JSONObject contentObj = contentArr.optJSONObject(i);
				
				// type, label and content are required and throw when absent. tags is optional and
				// defaults to an empty string.
				String type = contentObj.getString("type");
				String label = contentObj.getString("label").trim();
				String content = contentObj.getString("content".trim());
				String tags = contentObj.optString("tags".trim());
						
				mUserContentDBAdapter.insertItem(userChannel.getId(), label, content, tags, type);
			}
			mUserChannelDBAdapter.updateLastUpdate(userChannel.getId(), newLastUpdate);
		}else { //contents is null
			Log.e(TAG, "User Channel Content is null");
		}
	}
	
	/**
	 * The response must carry a version equal to "0.5.0", ignoring case. A missing version reads
	 * as an empty string and also throws.
	 */
	public static void checkVersion(JSONObject resultJSON) throws WrongVersionException {
		if (!resultJSON.optString("version").equalsIgnoreCase("0.5.0")){
			throw new WrongVersionException();
		}
	}
	
	/**
	 * Lifts the hold set at the start of onHandleIntent, so SingletonDB may be destroyed again
	 * once this service stops.
	 */
	@Override
	public void onDestroy() {
	    Log.i(TAG, "Destroying Intent Service !");
		SingletonDB.setAllowDestroy(true);
		super.onDestroy();
	}

}

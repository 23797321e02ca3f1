/*
 * Stores TV alarm requests in the alarm database and schedules matching wake-up broadcasts,
 * working through queued intents one at a time. An ADD_ALARM request inserts a row, then sets an
 * AlarmManager alarm aimed at OneShotAlarm. That alarm's request code comes from the new row id. A
 * REMOVE_ALARM request deletes a row by id. The request code derived from the row id must stay the
 * same as the one AlarmScheduleListActivity rebuilds when it cancels an alarm.
 */
package net.pelnonor.indotv.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;

import net.pelnonor.indotv.br.OneShotAlarm;
import net.pelnonor.indotv.db.AlarmDBAdapter;
import net.pelnonor.indotv.db.SingletonDB;

public class AlarmScheduleService extends IntentService{

	private static final String TAG = "IndoTV Alarm Schedule Service";
	
	private AlarmDBAdapter mAlarmDBAdapter;
	
	private static final int MAX_ALARM = 30;
	
	/**
	 * Constants
	 */
	public static final int ADD_ALARM 	   = 1;
	public static final int REMOVE_ALARM   = 2;
	public static final int REMOVE_ALARM_BEFORE = 3;
	
	/**
	 * One formatter per service instance is enough, because IntentService runs every
	 * onHandleIntent call on its single worker thread.
	 */
	private SimpleDateFormat mSdf;
	
	public AlarmScheduleService() {
		super(TAG);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.i(TAG, "Initializing Alarm schedule Service...");
		
		mAlarmDBAdapter = SingletonDB.getDB(getApplicationContext()).getAlarmDBAdapter();
		
		mSdf            = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		int 	type;
		
		// The "type" extra picks the action here; addAlarm stores the "alarmType" extra as the
		// row type. Unknown or missing types fall through and are ignored.
		type 	    = intent.getIntExtra("type", -1);
		
		switch(type){
		case ADD_ALARM:
			addAlarm(intent);
			break;
		case REMOVE_ALARM:
			removeAlarm(intent);
			break;
		default:
			break;
		}
		
	}
	
	
	private void addAlarm(Intent originalIntent){
		
		int 	pendingIntentType;
		String 	title;
		
		long 	time;
		String 	channel;
		
		pendingIntentType = originalIntent.getIntExtra("alarmType", -1);
		title 		      = originalIntent.getStringExtra("title");
		time  		      = originalIntent.getLongExtra("time", -1);
		channel           = originalIntent.getStringExtra("channel");
		
		// Minute precision, so seconds in the time extra are dropped from the stored string and
		// from the "time" extra sent to OneShotAlarm.
		String date = mSdf.format(time);
		
		Log.d(TAG, "intent for pendingIntent " + originalIntent.getStringExtra("title") + " " + date);
		
		long rowId = mAlarmDBAdapter.insertItem(date, title, channel, pendingIntentType);
		
		// An alarm is set only for a non-negative row id, so the database row and the alarm exist
		// together.
		if(rowId >= 0){
			
			// Folds the long id into the int request code, for example row 5 gives 5 and row
			// 2147483648 gives 1, so each row gets its own PendingIntent.
			int intentAlarmId = (int) (rowId % Integer.MAX_VALUE);
			
			Intent oneShotAlarmIntent = new Intent(this, OneShotAlarm.class);
			oneShotAlarmIntent.putExtra("alarmId", rowId);
			oneShotAlarmIntent.putExtra("title", originalIntent.getStringExtra("title"));
			oneShotAlarmIntent.putExtra("time", date);
			oneShotAlarmIntent.putExtra("channel", channel);
			
			// If a PendingIntent with the same class and request code already exists, its extras
			// are replaced with these rather than a second one being made.
			PendingIntent sender = PendingIntent.getBroadcast(this, intentAlarmId, oneShotAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			// Wall-clock milliseconds that wake the device; a time already past, including the -1
			// default, makes AlarmManager fire at once.
			am.set(AlarmManager.RTC_WAKEUP, time, sender);
		}
	}
	
	private void removeAlarm(Intent originalIntent){
		
		// Takes the row id from the long "alarmId" extra; it is -1 when the extra is absent.
		long alarmId = originalIntent.getLongExtra("alarmId", -1);
		
		Log.d(TAG, "Removing alarm : " + alarmId);
	
		// now delete the alarm from database
		
		mAlarmDBAdapter.deleteItem(alarmId);
		
	}
	
	private void deleteScheduleBefore(){
		
		
	}
	
	
}

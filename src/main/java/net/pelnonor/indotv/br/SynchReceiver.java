/*
 * Turns sync broadcasts into status-bar notifications by matching the intent action and passing
 * the intent's extras to a builder method. A start broadcast posts an indeterminate bar, progress
 * broadcasts redraw it with counts, and a stop broadcast replaces it with a tappable "finished"
 * notice. All of these share ID_FOR_SYNC_PROCESS, so each post replaces the previous one in a
 * single slot, and the order of broadcasts decides what the user sees. The wrong-version notice
 * uses its own id and appears alongside.
 */
package net.pelnonor.indotv.br;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import net.pelnonor.indotv.R;
import net.pelnonor.indotv.TabMainActivity;

/**
 * Receiving sync broadcast message
 */
public class SynchReceiver extends BroadcastReceiver {

	/** IDs for notification */
	private static final int ID_FOR_WRONG_VERSION = 1000;
	/**
	 * Shared by every sync-stage notification so each stage overwrites the last, while
	 * ID_FOR_WRONG_VERSION (1000) leaves the sync notification untouched.
	 */
	private static final int ID_FOR_SYNC_PROCESS = 1001;

	/** sync type */
	private static final int TYPE_WRONG_VERSION = 0;
	/**
	 * These codes are passed to showNotification to pick which branch builds the notification.
	 */
	private static final int TYPE_START_SYNC = 1;
	private static final int TYPE_SYNC_IS_RUNNING = 2;
	private static final int TYPE_SYNC_IS_RUNNING_FOR_INDOVISION = 3;
	private static final int TYPE_STOP_SYNC = 4;
	
	private static final String TAG = "SyncReceiver";
	/** Broadcast actions */
	public static final String ACTION_SYNC_IS_RUNNING_FOR_INDOVISION = 
			"net.pelnonor.indotv.SYNC_IS_RUNNING_FOR_INDOVISION";
	/**
	 * The action strings are compared case-insensitively in onReceive, so senders must broadcast
	 * exactly these values, ignoring case.
	 */
	public static final String ACTION_SYNC_IS_RUNNING = 
			"net.pelnonor.indotv.SYNC_IS_RUNNING";
	public static final String ACTION_STOP_SYNC = 
			"net.pelnonor.indotv.STOP_SYNC";
	public static final String ACTION_START_SYNC = 
			"net.pelnonor.indotv.START_SYNC";
	public static final String ACTION_WRONG_VERSION = 
			"net.pelnonor.indotv.WRONG_VERSION";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The actions are checked in this order, and a broadcast matching none of the five posts
		// nothing.
		if (intent.getAction().equalsIgnoreCase(ACTION_START_SYNC)) {
			Log.d(TAG, "Receive Start Sync broadcast ");
			showProgressNotification(context);
		} else if (intent.getAction().equalsIgnoreCase(ACTION_SYNC_IS_RUNNING)) {
			Log.d(TAG, "Receive Sync Is Running broadcast ");
			// Progress broadcasts carry the "progress", "total" and "name" extras, which
			// updateProgress reads.
			updateProgress(context,intent);
		} else if (intent.getAction().equalsIgnoreCase(
				ACTION_SYNC_IS_RUNNING_FOR_INDOVISION)) {
			Log.d(TAG, "Receive Sync Is Running for Indovsion broadcast ");
			// This action goes through showNotification, which reads "channel_counter",
			// "sync_counter" and "channel_name" instead.
			showNotification(context, intent, TYPE_SYNC_IS_RUNNING_FOR_INDOVISION);
		} else if (intent.getAction().equalsIgnoreCase(
				ACTION_STOP_SYNC)) {
			Log.d(TAG, "Receive Stop Sync broadcast ");
			stopNotification(context,intent);
		} else if (intent.getAction().equalsIgnoreCase(ACTION_WRONG_VERSION)) {
			Log.d(TAG, "Receive Wrong Version broadcast ");
			showNotification(context, intent, TYPE_WRONG_VERSION);
		}
	}

	/**
	 * The indeterminate bar (max 100, value 0, indeterminate true) stays until the first positive
	 * progress update replaces it under the same id.
	 */
	private void showProgressNotification(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle("Indovision Sync")
		.setContentText("Starting Sync for IndoTV")
		.setTicker("Sync Start").setSmallIcon(R.drawable.ic_stat_notify)
		.setDefaults(Notification.DEFAULT_ALL)
		.setProgress(100, 0, true)
		.setWhen(System.currentTimeMillis());
		
		nm.notify(ID_FOR_SYNC_PROCESS, builder.build());
	}
	
	private void updateProgress(Context context,Intent intent){
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// A missing "progress" defaults to 0 and is skipped below, and a missing "total" defaults
		// to 100.
		int indovision_counter = intent.getIntExtra("progress", 0);
		int total_counter = intent.getIntExtra("total", 100);
		String channelName = intent.getStringExtra("name");
		// For example, progress 3 and total 20 give the info text "3/20" and a bar filled to 3 of
		// 20.
		String progress = String.valueOf(indovision_counter) + "/" + String.valueOf(total_counter);
		
		// A zero or negative count leaves the current notification as it is, so the indeterminate
		// start bar remains.
		if(indovision_counter > 0){
			
			// setOngoing stops the user from swiping the notification away mid-sync, and
			// setOnlyAlertOnce keeps repeated posts under the same id from sounding again.
			builder.setContentTitle("Indovision Sync")
			.setContentText("Sync "+channelName)
			.setContentInfo(progress)
			.setTicker("Downloading....").setSmallIcon(R.drawable.ic_stat_notify)
			.setProgress(total_counter, indovision_counter, false)
			.setOngoing(true)
			.setOnlyAlertOnce(true)
			.setWhen(System.currentTimeMillis());
			
			nm.notify(ID_FOR_SYNC_PROCESS,builder.build());
			
		} else {
			Log.w(TAG,"Progress is zero");
		}
		
	}
	
	/**
	 * A fresh builder replaces the progress notification, so the ongoing state is dropped,
	 * setProgress(0, 0, false) removes the bar, and setAutoCancel dismisses it on tap.
	 */
	private void stopNotification(Context context,Intent intent){
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int indovision_counter = intent.getIntExtra("progress", 0);
		int total_counter = intent.getIntExtra("total", 100);
		// Uses the same defaults as updateProgress, so a stop broadcast without extras shows
		// "0/100".
		String progress = String.valueOf(indovision_counter) + "/" + String.valueOf(total_counter);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		
		builder.setContentTitle("Indovision Sync")
		.setContentText("Finish Sync IndoTV data")
		.setContentInfo(progress)
		.setTicker("Finished Download")
		.setAutoCancel(true)
		.setSmallIcon(R.drawable.ic_stat_notify)
		.setProgress(0, 0, false)
		.setWhen(System.currentTimeMillis());
		
		Intent notificationIntent = new Intent(context,TabMainActivity.class);
		// NEW_TASK together with CLEAR_TASK clears any existing task and starts TabMainActivity as
		// the root of a new one when the notification is tapped.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 
				0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		builder.setContentIntent(contentIntent);
		nm.notify(ID_FOR_SYNC_PROCESS, builder.build());
		
	}

	/**
	 * The type is compared against the TYPE_ constants, and a value matching no branch posts
	 * nothing.
	 */
	private void showNotification(Context context, Intent intent, int type) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Create Notification object
		Notification notification;
		
		if(type == TYPE_START_SYNC){
			notification = new Notification(R.drawable.ic_stat_notify, "Sync Start",
					System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
			// The flags are assigned rather than OR-ed, so FLAG_ONGOING_EVENT is the only flag set
			// and the notice cannot be swiped away.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			
			Intent notificationIntent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);
			notification.setLatestEventInfo(context.getApplicationContext(),
					"IndoTV Synch", "Start sync!", contentIntent);
			nm.notify(ID_FOR_SYNC_PROCESS, notification);
			
		} else if(type == TYPE_SYNC_IS_RUNNING){
			// Get station progress from intent
			int station_counter = intent.getIntExtra("station_counter", 0);
			int sync_counter = intent.getIntExtra("sync_counter", 0);
			String station_name = intent.getStringExtra("station_name");
			// Counters default to 0. For example, station "X" with sync_counter 2 and
			// station_counter 5 reads "Sync station X. Progress : 2 of 5".
			String message = "Sync station "+station_name+". Progress : "+sync_counter+" of "+station_counter;
			notification = new Notification(R.drawable.ic_stat_notify, "Sync stations!",
					System.currentTimeMillis());
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			
			Intent notificationIntent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);
			notification.setLatestEventInfo(context.getApplicationContext(),
					"IndoTV Synch", message, contentIntent);
			nm.notify(ID_FOR_SYNC_PROCESS, notification);
			
		} else if(type == TYPE_SYNC_IS_RUNNING_FOR_INDOVISION){
			// Get channel progress from intent
			int channel_counter = intent.getIntExtra("channel_counter", 0);
			int sync_counter = intent.getIntExtra("sync_counter", 0);
			String channel_name = intent.getStringExtra("channel_name");
			// Built the same way from the channel extras, for example "Sync channel X. Progress :
			// 7 of 40".
			String message = "Sync channel "+channel_name+". Progress : "+sync_counter+" of "+channel_counter;
			notification = new Notification(R.drawable.ic_stat_notify, "Sync Indovision Channels!",
					System.currentTimeMillis());
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			
			Intent notificationIntent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);
			notification.setLatestEventInfo(context.getApplicationContext(),
					"IndoTV Synch", message, contentIntent);
			nm.notify(ID_FOR_SYNC_PROCESS, notification);
			
		} else if(type == TYPE_STOP_SYNC){
			// Get station counters from intent
			int station_counter = intent.getIntExtra("station_counter", 0);
			int sync_counter = intent.getIntExtra("sync_counter", 0);
			String message = "Finished Sync ";
			
			// A station_counter of 0 or missing leaves the text "Finished Sync ". Otherwise the
			// sync_counter is appended, so 4 gives "Finished Sync 4 stations !".
			if(station_counter > 0){
				message = message + sync_counter+" stations !";
			} 
			notification = new Notification(R.drawable.ic_stat_notify, "Finished sync stations",
					System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
			// Posting with FLAG_AUTO_CANCEL under the shared id replaces the ongoing progress
			// notice with one the user can dismiss.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			
			Intent notificationIntent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);
			notification.setLatestEventInfo(context.getApplicationContext(),
					"IndoTV Synch", message, contentIntent);
			nm.notify(ID_FOR_SYNC_PROCESS, notification);
			
		} else if (type == TYPE_WRONG_VERSION) {
			/* Create a notification to inform the user
			 * that the version is no longer supported */
			notification = new Notification(R.drawable.ic_stat_notify,
					"Version is not supported!", System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_ALL;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			Intent reminderIntent = new Intent();
			PendingIntent notificationIntent = PendingIntent.getActivity(
					context, 0, reminderIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, "IndoTV Synch",
					"Version is no longer supported! Please Update",
					notificationIntent);
			// Posted under its own id so the sync progress notification stays visible.
			nm.notify(ID_FOR_WRONG_VERSION, notification);
		}
		
	}
	
	/**
	 * Cancels whichever notification currently holds the given id.
	 */
	private void stopNotification(Context context,int notificationId){
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notificationId);
	}

}

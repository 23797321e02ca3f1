/*
 * When an alarm broadcast arrives, it posts a notification saying the show named in the "title"
 * extra is about to play. Tapping the notification opens ShowReminderActivity with the title, time
 * and channel extras copied over. Afterwards it asks AlarmScheduleService to remove the alarm
 * named by the "alarmId" extra.
 */
package net.pelnonor.indotv.br;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.pelnonor.indotv.R;
import net.pelnonor.indotv.service.AlarmScheduleService;
import net.pelnonor.indotv.ui.ShowReminderActivity;

// Alarm will be deleted after alarm triggered by this broadcast reciever 
// Notify to user if the notification is about to alert
public class OneShotAlarm extends BroadcastReceiver {

	/* Notification id */
	private static final int ABOUT_TO_PLAY_ID = 1;

	public OneShotAlarm() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Create Notification object
		Notification notification;

		// Get title from intent
		String title = intent.getStringExtra("title");

		notification = new Notification(R.drawable.ic_stat_notify,
				title + " is about to play !", System.currentTimeMillis());
		// DEFAULT_ALL applies the default sound, vibration and lights, and FLAG_AUTO_CANCEL
		// dismisses the notification once it is tapped.
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent reminderIntent = new Intent(context, ShowReminderActivity.class);
		reminderIntent.putExtra("title", title);
		reminderIntent.putExtra("time", intent.getStringExtra("time"));
		reminderIntent.putExtra("channel", intent.getStringExtra("channel"));

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so the newest alarm's
		// title, time and channel overwrite the earlier extras.
		PendingIntent notificationIntent = PendingIntent.getActivity(context,
				0, reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, "IndoTV Notification", title
				+ " is about to play !", notificationIntent);

		// The fixed id 1 makes a newer reminder replace one that is still showing.
		nm.notify(ABOUT_TO_PLAY_ID, notification);

		// Delete alarm since it already showed
		long alarmId = intent.getLongExtra("alarmId", -1);
		// An intent without "alarmId" sends -1 to the service.
		deleteAlarm(context, alarmId);
	}

	/**
	 * Removal is handed to AlarmScheduleService by starting it with type REMOVE_ALARM and the
	 * alarm id, so the receiver does no storage work itself.
	 */
	private void deleteAlarm(Context context, long id) {
		Intent intent = new Intent(context, AlarmScheduleService.class);
		intent.putExtra("type", AlarmScheduleService.REMOVE_ALARM);
		intent.putExtra("alarmId", id);
		context.startService(intent);
	}

}

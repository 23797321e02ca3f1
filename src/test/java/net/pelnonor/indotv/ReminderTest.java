/*
 * Drives the reminder screens through their widgets. ShareActivity is started with show details as
 * extras and a lead-time radio button, and its click starts a service that stores and schedules
 * the alarm. The tests then check the toast, the alarm table, the AlarmManager shadow, the
 * notification posted when the alarm fires, the alarm list with its removal dialog, and Main's two
 * buttons. Times are compared as epoch values parsed in the zone the base class sets.
 */
package net.pelnonor.indotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.pelnonor.indotv.db.SingletonDB;
import net.pelnonor.indotv.model.AlarmSchedule;
import net.pelnonor.indotv.ui.AlarmScheduleListActivity;
import net.pelnonor.indotv.ui.ChannelActivity;
import net.pelnonor.indotv.ui.ShareActivity;
import net.pelnonor.indotv.ui.ShowReminderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 and 11, and Main. */
public class ReminderTest extends AppTestCase {

	private final Context mApp = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric shadows this manager, so scheduled alarms can be read back and fired by hand.
	 */
	private final AlarmManager mAlarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);

	@Test
	public void reminderIsStoredSetFiresOnceAndOpensTheReminderScreen() throws Exception {
		ShareActivity share = setReminder("2026-12-20", "21:00", "Mata Najwa", "Metro TV", R.id.radFiveMinute);
		assertTrue(share.isFinishing());
		// The toast shows the alarm day first while the table keeps it year first; 21:00 less five
		// minutes gives 20:55.
		assertEquals("Setting alarm at 20-12-2026 20:55", text(ShadowToast.getLatestToast().getView().findViewById(R.id.text)));
		assertEquals(Arrays.asList("2026-12-20 20:55 Mata Najwa Metro TV"), storedAlarms());
		ScheduledAlarm alarm = shadowOf(mAlarms).getNextScheduledAlarm();
		assertEquals(at("2026-12-20 20:55"), alarm.getTriggerAtMs());

		// Sending the alarm's PendingIntent does what AlarmManager would do at 20:55, and idling
		// the looper delivers it.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		assertEquals("Mata Najwa is about to play !", notification.tickerText);
		// Firing also started a service, and the row is gone only after that service runs, so the
		// alarm fires once.
		runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(0, storedAlarms().size());

		// getSavedIntent gives the intent a tap on the notification would deliver; it is used here
		// to open the reminder screen directly.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		ShowReminderActivity reminder = Robolectric.buildActivity(ShowReminderActivity.class, tap).setup().get();
		assertEquals("Mata Najwa", text(reminder.findViewById(R.id.show_reminder_title)));
		assertEquals("Metro TV", text(reminder.findViewById(R.id.show_reminder_channel)));
		// The reminder screen shows the alarm time, not the time the show starts.
		assertEquals("2026-12-20 20:55", text(reminder.findViewById(R.id.show_reminder_time)));
	}

	@Test
	public void leadTimeCrossesMidnightAndReleaseDatesTakeTheChosenHourAndTheirOwnType() throws Exception {
		// 00:05 less fifteen minutes gives 23:50 on the day before, as the first expected row
		// shows.
		setReminder("2026-12-20", "00:05", "Early News", "SCTV", R.id.radFiveteenMinute);
		// A type 2 entry carries only a day-first date and no time, so the hour comes from the
		// 16:00 radio button.
		ShareActivity release = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("type", 2)
				.putExtra("date", "18-12-2026").putExtra("title", "Premiere").putExtra("channel", "User Channel"))
				.setup().get();
		((RadioButton) release.findViewById(R.id.radSixteenOClock)).setChecked(true);
		release.findViewById(R.id.btnSetAndShare).performClick();
		runService(shadowOf(release).getNextStartedService());

		// Rows are ordered by type, then by time, so the type 1 alarm comes first even though its
		// time is later.
		assertEquals(Arrays.asList("2026-12-19 23:50 Early News SCTV", "2026-12-18 16:00 Premiere User Channel"),
				storedAlarms());
		ListView alarms = (ListView) Robolectric.setupActivity(AlarmScheduleListActivity.class)
				.findViewById(R.id.lstAlarmSchedule);
		// Row 1 is the type 2 alarm, so its icon must be built from ic_alarm_type_r.
		ImageView icon = (ImageView) alarms.getAdapter().getView(1, null, alarms).findViewById(R.id.imgAlarmType);
		assertEquals(R.drawable.ic_alarm_type_r, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void withNothingChosenNoReminderIsSet() {
		// No radio button is checked, so the click must neither start the service nor close the
		// screen.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("type", 1)
				.putExtra("date", "2026-12-20").putExtra("time", "21:00").putExtra("title", "Mata Najwa")).setup().get();
		share.findViewById(R.id.btnSetAndShare).performClick();
		assertNull(shadowOf(share).getNextStartedService());
		assertFalse(share.isFinishing());
	}

	@Test
	public void alarmListIsOrderedAndRemovalCancelsThatAlarmOnly() throws Exception {
		// Set with the later show first, so the list order shows sorting by time rather than by
		// insertion.
		setReminder("2026-12-21", "19:00", "Later Show", "RCTI", R.id.radOneMinute);
		setReminder("2026-12-20", "19:00", "Sooner Show", "RCTI", R.id.radOneMinute);
		assertEquals(2, shadowOf(mAlarms).getScheduledAlarms().size());

		AlarmScheduleListActivity list = Robolectric.setupActivity(AlarmScheduleListActivity.class);
		ListView alarms = (ListView) list.findViewById(R.id.lstAlarmSchedule);
		assertEquals(Arrays.asList("Sooner Show", "Later Show"), titles(alarms));

		// Row 1 is the later show; the negative button keeps both alarms.
		click(alarms, 1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Remove Alarm?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, storedAlarms().size());

		click(alarms, 1);
		// Confirming removes the later show's row, its list entry and its scheduled alarm, and
		// leaves the other alarm as it was.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 19:00 less the one-minute lead gives 18:59.
		assertEquals(Arrays.asList("2026-12-20 18:59 Sooner Show RCTI"), storedAlarms());
		assertEquals(Arrays.asList("Sooner Show"), titles(alarms));
		assertEquals(1, shadowOf(mAlarms).getScheduledAlarms().size());
		assertEquals(at("2026-12-20 18:59"), shadowOf(mAlarms).getNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void mainButtonsOpenChannelsAndTheReminderScreen() {
		Main main = Robolectric.setupActivity(Main.class);
		main.findViewById(R.id.btnChannel).performClick();
		assertEquals(ChannelActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		main.findViewById(R.id.btnReminder).performClick();
		assertEquals(ShowReminderActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	/**
	 * Opens ShareActivity for a type 1 show, checks the given lead-time button, clicks set and
	 * runs the service the click started, so the alarm is stored and scheduled before this
	 * returns.
	 */
	private static ShareActivity setReminder(String date, String time, String title, String channel, int choice)
			throws Exception {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("type", 1)
				.putExtra("date", date).putExtra("time", time).putExtra("title", title).putExtra("channel", channel))
				.setup().get();
		((RadioButton) share.findViewById(choice)).setChecked(true);
		share.findViewById(R.id.btnSetAndShare).performClick();
		runService(shadowOf(share).getNextStartedService());
		return share;
	}

	private List<String> storedAlarms() {
		// Columns 1 to 3 are joined with spaces; the asserted strings read them as alarm time,
		// title and channel, in type-then-time order.
		Cursor c = SingletonDB.getDB(mApp).getAlarmDBAdapter().fetchAllItemsOrderByTypeAndTime();
		List<String> alarms = new ArrayList<String>();
		while (c.moveToNext()) {
			alarms.add(c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
		}
		c.close();
		return alarms;
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter's items are AlarmSchedule objects, so titles come from the model rather
			// than from the row views.
			titles.add(((AlarmSchedule) list.getAdapter().getItem(i)).getAlarmTitle());
		}
		return titles;
	}

	private static long at(String time) throws Exception {
		// Parsed in the default zone that the base class set, so the result is the epoch time of
		// that wall-clock time in that zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
	}
}

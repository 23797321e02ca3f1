/*
 * Exercises the schedule screens under Robolectric against a database that is filled by a sync
 * before every test. Each test builds one activity, reads its ListView, then clicks rows or
 * buttons and checks the intent that was started next, including its extras. The tests share mDb,
 * the SingletonDB fetched in setUp, so they can change rows directly and then watch a screen react
 * to the change. Calendar dates come from the Asia/Jakarta zone. The now-playing test pins Joda's
 * clock to that zone and always restores the system clock in a finally block.
 */
package net.pelnonor.indotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.pelnonor.indotv.cp.IndovisionCustomSuggestionProvider;
import net.pelnonor.indotv.db.ChannelDBAdapter;
import net.pelnonor.indotv.db.SingletonDB;
import net.pelnonor.indotv.db.StationDBAdapter;
import net.pelnonor.indotv.model.Channel;
import net.pelnonor.indotv.model.Schedule;
import net.pelnonor.indotv.model.Station;
import net.pelnonor.indotv.ui.ChannelActivity;
import net.pelnonor.indotv.ui.ChannelSettingsActivity;
import net.pelnonor.indotv.ui.IndoTVSearchableActivity;
import net.pelnonor.indotv.ui.NowPlayingActivity;
import net.pelnonor.indotv.ui.ScheduleActivity;
import net.pelnonor.indotv.ui.SettingsActivity;
import net.pelnonor.indotv.ui.ShareActivity;
import net.pelnonor.indotv.ui.StationActivity;
import net.pelnonor.indotv.ui.TVScheduleActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3 to 9 and 12 on data synced from the server stand-in. */
public class ScheduleScreensTest extends AppTestCase {

	/**
	 * Evaluated once when the class loads, so every test compares against the same day. The
	 * screens' date labels and the ISO strings in intent extras are both derived from this one
	 * value.
	 */
	private static final LocalDate TODAY = LocalDate.now(ZoneId.of("Asia/Jakarta"));
	/**
	 * Matches the date label text: day and month are each zero-padded to two digits and the year
	 * comes last. Intent extras instead use LocalDate.toString, which puts the year first.
	 */
	private static final DateTimeFormatter DAY_FIRST = DateTimeFormatter.ofPattern("dd-MM-yyyy");

	private SingletonDB mDb;

	@Before
	public void setUp() throws Exception {
		// Every test starts from the full synced data set, and later steps change it through mDb
		// while a screen is open.
		mDb = syncedFromStandIn();
	}

	@Test
	public void stationsTabOpensEachKindOfRowAndRepopulatesOnStopSync() {
		StationActivity activity = Robolectric.setupActivity(StationActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.stationList);
		// After a sync, 12 of the 13 stations are active. The 13 rows here are therefore the "Now
		// Playing" entry at index 0 plus the 12 active stations.
		assertEquals(13, list.getAdapter().getCount());
		assertEquals("Now Playing", list.getAdapter().getItem(0));

		// Three kinds of row lead to three screens: the first row opens now-playing, the
		// Indovision row opens the channel list, and an ordinary station opens its day schedule
		// with the station name as an extra. Rows are found by label so that their order does not
		// matter.
		click(list, 0);
		assertEquals(NowPlayingActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		click(list, rows(list).indexOf("Indovision"));
		assertEquals(ChannelActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		click(list, rows(list).indexOf("RCTI"));
		Intent schedule = nextStarted(activity);
		assertEquals(TVScheduleActivity.class.getName(), schedule.getComponent().getClassName());
		assertEquals("RCTI", schedule.getStringExtra("station"));

		// setInactive only changes the database. The broadcast is what makes the activity query
		// again, and idling the main looper lets the receiver run before the count is read. The
		// count drops from 13 to 12.
		mDb.getStationDBAdapter().setInactive("RCTI");
		activity.sendBroadcast(new Intent("net.pelnonor.indotv.STOP_SYNC"));
		shadowOf(Looper.getMainLooper()).idle();
		// The view is looked up again because the reload may have replaced it.
		list = (ListView) activity.findViewById(R.id.stationList);
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void stationDayStepsDaysAndOpensTheReminderForItsStation() {
		TVScheduleActivity activity = Robolectric.buildActivity(TVScheduleActivity.class,
				new Intent().putExtra("station", "RCTI")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.tv_schedule_list);
		// RCTI has two shows on each synced day.
		assertEquals(Arrays.asList("07:00", "12:30"), rows(list));
		assertEquals(TODAY.format(DAY_FIRST), text(activity.findViewById(R.id.tv_schedule_date)));

		// Stepping forward gives tomorrow, which also has two shows. Going back twice lands on
		// yesterday, which has no data, so the list is empty. The final step forward returns to
		// today, so the reminder below carries today's date.
		activity.findViewById(R.id.tv_schedule_next).performClick();
		assertEquals(TODAY.plusDays(1).format(DAY_FIRST), text(activity.findViewById(R.id.tv_schedule_date)));
		assertEquals(2, list.getAdapter().getCount());
		activity.findViewById(R.id.tv_schedule_prev).performClick();
		activity.findViewById(R.id.tv_schedule_prev).performClick();
		assertEquals(0, list.getAdapter().getCount());
		activity.findViewById(R.id.tv_schedule_next).performClick();

		// Row 1 is the 12:30 show. The reminder intent takes its date, time, title and station
		// from that row.
		click(list, 1);
		Intent share = nextStarted(activity);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(1, share.getIntExtra("type", -1));
		assertEquals(TODAY.toString(), share.getStringExtra("date"));
		assertEquals("12:30", share.getStringExtra("time"));
		assertEquals("Sinetron Malam", share.getStringExtra("title"));
		assertEquals("RCTI", share.getStringExtra("channel"));
	}

	@Test
	public void channelsListOpensTheChannelDayAndItsSettings() {
		ChannelActivity activity = Robolectric.setupActivity(ChannelActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.channel_list);
		// Only channels marked active are listed, and after a sync that is HBO alone.
		assertEquals(Arrays.asList("HBO"), rows(list));

		click(list, 0);
		Intent day = nextStarted(activity);
		assertEquals(ScheduleActivity.class.getName(), day.getComponent().getClassName());
		assertEquals(1, day.getIntExtra("channelId", -1));
		assertEquals("HBO", day.getStringExtra("channel"));

		// The settings screen is run on its own with the intent the list started, and its
		// unselect-all writes to the database. Delivering RESULT_CANCELED still empties the list,
		// so the list reloads whatever the result code is.
		activity.findViewById(R.id.btnShowMore).performClick();
		Intent settings = nextStarted(activity);
		assertEquals(ChannelSettingsActivity.class.getName(), settings.getComponent().getClassName());
		Robolectric.buildActivity(ChannelSettingsActivity.class, settings).setup().get()
				.onOptionsItemSelected(new RoboMenuItem(R.id.unselectAll));
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void channelDayHighlightsTheShowStepsPicksADateAndOpensTheReminder() {
		// The date, title and showTime extras pick out the row to highlight: tomorrow's 15:00
		// show, which is row 2 of four.
		ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class, new Intent()
				.putExtra("channelId", 1).putExtra("channel", "HBO").putExtra("date", TODAY.plusDays(1).toString())
				.putExtra("title", "Harbour Lights").putExtra("showTime", "15:00")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.schedule_list);
		assertEquals(Arrays.asList("01:00", "09:00", "15:00", "22:30"), rows(list));
		int highlight = activity.getResources().getColor(R.color.orange_brown);
		// Every row view is expected to carry a ColorDrawable. The chosen show gets orange_brown
		// and the other rows get colour 0, which is transparent.
		assertEquals(highlight, ((ColorDrawable) list.getAdapter().getView(2, null, list).getBackground()).getColor());
		assertEquals(0, ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());

		activity.findViewById(R.id.schedule_prev).performClick();
		assertEquals(TODAY.format(DAY_FIRST), text(activity.findViewById(R.id.schedule_date)));
		assertEquals(4, list.getAdapter().getCount());

		// Tapping the date label opens a DatePickerDialog. Its month argument is zero-based, hence
		// the minus one. Idling the looper lets the date listener run before the label is checked.
		activity.findViewById(R.id.schedule_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate yesterday = TODAY.minusDays(1);
		picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(yesterday.format(DAY_FIRST), text(activity.findViewById(R.id.schedule_date)));
		assertEquals(0, list.getCount());

		// Moving from yesterday back to today puts today's 01:00 show at row 0.
		activity.findViewById(R.id.schedule_next).performClick();
		click(list, 0);
		Intent share = nextStarted(activity);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(TODAY.toString(), share.getStringExtra("date"));
		assertEquals("01:00", share.getStringExtra("time"));
		assertEquals("The Night Watch", share.getStringExtra("title"));
		assertEquals("HBO", share.getStringExtra("channel"));
	}

	@Test
	public void channelSettingsToggleAndMenuKeepIndovisionInStepAcrossARestart() {
		// The controller is kept so that recreate can show which state survives a rebuild from the
		// database.
		ActivityController<ChannelSettingsActivity> controller =
				Robolectric.buildActivity(ChannelSettingsActivity.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.lstIndovisionSettings);
		// All four channels are listed, not only the active HBO.
		assertEquals(Arrays.asList("Cinemax", "Discovery", "HBO", "National Geographic"), rows(list));

		// Row 2 is HBO, the only selected channel, so unticking it leaves none selected and the
		// Indovision station turns inactive. Ticking Cinemax selects one channel again and makes
		// Indovision active. Indovision stays active exactly when at least one channel is
		// selected.
		click(list, 2);
		assertFalse(mDb.getChannelDBAdapter().aChannelIsSelected());
		assertFalse(indovisionActive());
		click(list, 0);
		assertEquals("Cinemax", only(mDb.getChannelDBAdapter().fetchActiveItems(), "channel"));
		assertTrue(indovisionActive());

		// The menu items apply the same rule to every channel at once.
		controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.unselectAll));
		assertFalse(mDb.getChannelDBAdapter().aChannelIsSelected());
		assertFalse(indovisionActive());
		controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.selectAll));
		assertEquals(4, count(mDb.getChannelDBAdapter().fetchActiveItems()));
		assertTrue(indovisionActive());

		// The recreated screen reads selection back from the database, so every row shows as
		// selected.
		controller.recreate();
		list = (ListView) controller.get().findViewById(R.id.lstIndovisionSettings);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertTrue(((Channel) list.getAdapter().getItem(i)).isSelected());
		}

		// With the channel table empty, unselect-all has nothing to untick, yet it must still
		// leave Indovision inactive.
		mDb.getChannelDBAdapter().deleteAll();
		controller.recreate();
		controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.unselectAll));
		assertFalse(indovisionActive());
	}

	@Test
	public void stationSettingsToggleAStationAndOpenIndovisionChannels() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.lstStationSettings);
		// B Channel is the station that starts inactive, so the first click makes it active. The
		// same index is reused after recreate, which relies on the row order staying the same.
		int bChannel = rows(list).indexOf("B Channel");
		click(list, bChannel);
		assertEquals(1, count(mDb.getStationDBAdapter().fetchActiveItem("B Channel")));

		controller.recreate();
		list = (ListView) controller.get().findViewById(R.id.lstStationSettings);
		assertTrue(((Station) list.getAdapter().getItem(bChannel)).isSelected());
		click(list, bChannel);
		assertEquals(0, count(mDb.getStationDBAdapter().fetchActiveItem("B Channel")));

		// The Indovision row opens its channel settings instead of toggling, so the station stays
		// active.
		click(list, rows(list).indexOf("Indovision"));
		assertEquals(ChannelSettingsActivity.class.getName(),
				nextStarted(controller.get()).getComponent().getClassName());
		assertTrue(indovisionActive());
	}

	@Test
	public void nowPlayingTakesHalfAnHourEachSideOfNowInTimeOrderAcrossMidnightAndOpensTheShow() {
		// Only the five shows inserted below exist, all on channel 1, so the window rule can be
		// traced exactly.
		mDb.getScheduleDBAdapter().deleteAll();
		DateTime lateEvening = new DateTime(TODAY.getYear(), TODAY.getMonthValue(), TODAY.getDayOfMonth(), 23, 45,
				DateTimeZone.forID("Asia/Jakarta"));
		String today = TODAY.toString();
		String tomorrow = TODAY.plusDays(1).toString();
		// At 23:45 the window runs from 23:15 to 00:15. That drops 23:00 and 00:20 and keeps
		// 23:20, 23:50 and tomorrow's 00:10, listed in that order across midnight.
		insertShow(today, "23:00", "Too Early");
		insertShow(today, "23:20", "Late A");
		insertShow(today, "23:50", "Late B");
		insertShow(tomorrow, "00:10", "Early C");
		insertShow(tomorrow, "00:20", "Too Late");
		try {
			// NowPlayingActivity reads the current time through Joda, so fixing the clock here
			// fixes "now".
			DateTimeUtils.setCurrentMillisFixed(lateEvening.getMillis());
			NowPlayingActivity activity = Robolectric.setupActivity(NowPlayingActivity.class);
			ListView list = (ListView) activity.findViewById(R.id.nowplaying_list);
			assertEquals(Arrays.asList("Late A", "Late B", "Early C"), titles(list));

			// The first row opens the channel day. Channel 1 maps to HBO, and the date, title and
			// showTime extras come from the Schedule object in that row.
			click(list, 0);
			Intent day = nextStarted(activity);
			Schedule first = (Schedule) list.getAdapter().getItem(0);
			assertEquals(ScheduleActivity.class.getName(), day.getComponent().getClassName());
			assertEquals(1, day.getIntExtra("channelId", -1));
			assertEquals("HBO", day.getStringExtra("channel"));
			assertEquals(first.getDate(), day.getStringExtra("date"));
			assertEquals(first.getTitle(), day.getStringExtra("title"));
			assertEquals(first.getTime(), day.getStringExtra("showTime"));

			insertShow(tomorrow, "00:30", "Early D");
			// At 00:10 the window is 23:40 to 00:40, which keeps 23:50, 00:10, 00:20 and the new
			// 00:30.
			assertEquals(Arrays.asList("Late B", "Early C", "Too Late", "Early D"), nowPlayingAt(lateEvening.plusMinutes(25)));
			// At 00:29 the window is 23:59 to 00:59, so 23:50 drops out.
			assertEquals(Arrays.asList("Early C", "Too Late", "Early D"), nowPlayingAt(lateEvening.plusMinutes(44)));
			// At 23:30 the window is 23:00 to 00:00. The 23:00 show, sitting exactly on the lower
			// edge, is included.
			assertEquals(Arrays.asList("Too Early", "Late A", "Late B"), nowPlayingAt(lateEvening.minusMinutes(15)));
		} finally {
			DateTimeUtils.setCurrentMillisSystem();
		}
	}

	@Test
	public void searchListsPrefixMatchesAndOpensThePickedShow() {
		// "harb" matches as a prefix, giving HBO's Harbour Lights on both synced days. Row 1 is
		// tomorrow's 15:00 showing.
		IndoTVSearchableActivity activity = Robolectric.buildActivity(IndoTVSearchableActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "harb")).setup().get();
		ListView list = activity.getListView();
		assertEquals(Arrays.asList("Harbour Lights", "Harbour Lights"), rows(list));

		click(list, 1);
		Intent day = nextStarted(activity);
		assertEquals(ScheduleActivity.class.getName(), day.getComponent().getClassName());
		assertEquals(1, day.getIntExtra("channelId", -1));
		assertEquals("HBO", day.getStringExtra("channel"));
		assertEquals(TODAY.plusDays(1).toString(), day.getStringExtra("date"));
		assertEquals("Harbour Lights", day.getStringExtra("title"));
		assertEquals("15:00", day.getStringExtra("showTime"));
		// The search screen finishes itself once it has opened the picked show.
		assertTrue(activity.isFinishing());

		// A suggestion id from the full-text table, placed on the provider URI with ACTION_VIEW,
		// opens the show directly without listing anything.
		Cursor suggestion = mDb.getFTSScheduleDBAdapter().getWordMatches("midnight", new String[] { "_id" });
		suggestion.moveToFirst();
		activity = Robolectric.buildActivity(IndoTVSearchableActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.withAppendedPath(IndovisionCustomSuggestionProvider.CONTENT_URI, suggestion.getString(0)))).setup().get();
		day = nextStarted(activity);
		assertEquals("Midnight Run", day.getStringExtra("title"));
		assertEquals("22:30", day.getStringExtra("showTime"));
	}

	@Test
	public void suggestionProviderAnswersItsUrisAndRefusesOthers() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		String authority = "content://" + IndovisionCustomSuggestionProvider.AUTHORITY + "/";
		Cursor c = resolver.query(Uri.parse(authority + SearchManager.SUGGEST_URI_PATH_QUERY + "/New"),
				null, null, new String[] { "New" }, null);
		// New World on HBO, today and tomorrow; Newsroom Blues is on Cinemax, which is not synced
		assertEquals(2, count(c));
		// The bare CONTENT_URI answers when search words come in selectionArgs, and with a row id
		// appended it returns that single row. Queried with no arguments, as in the loop below, it
		// is refused.
		assertEquals(2, count(resolver.query(IndovisionCustomSuggestionProvider.CONTENT_URI,
				null, null, new String[] { "midnight" }, null)));
		c = resolver.query(Uri.withAppendedPath(IndovisionCustomSuggestionProvider.CONTENT_URI, "1"),
				null, null, null, null);
		assertEquals("The Night Watch", only(c, SearchManager.SUGGEST_COLUMN_TEXT_1));

		for (Uri refused : new Uri[] { Uri.parse(authority + "other"), IndovisionCustomSuggestionProvider.CONTENT_URI }) {
			try {
				resolver.query(refused, null, null, null, null);
				fail("query " + refused);
			} catch (IllegalArgumentException expected) {
			}
		}
		// The provider does not support writes, and delete throws.
		try {
			resolver.delete(IndovisionCustomSuggestionProvider.CONTENT_URI, null, null);
			fail("delete");
		} catch (UnsupportedOperationException expected) {
		}
	}

	/**
	 * True only when the Indovision station has exactly one active row.
	 */
	private boolean indovisionActive() {
		return count(mDb.getStationDBAdapter().fetchActiveItem(StationDBAdapter.INDOVISION)) == 1;
	}

	/**
	 * Inserts on channel 1, which the channel screens show as HBO.
	 */
	private void insertShow(String date, String time, String title) {
		mDb.getScheduleDBAdapter().insertItem(1, date, time, title, "00:30");
	}

	/**
	 * Leaves the fixed clock in place, so the caller is responsible for restoring the system
	 * clock.
	 */
	private static List<String> nowPlayingAt(DateTime now) {
		DateTimeUtils.setCurrentMillisFixed(now.getMillis());
		NowPlayingActivity activity = Robolectric.setupActivity(NowPlayingActivity.class);
		return titles((ListView) activity.findViewById(R.id.nowplaying_list));
	}

	/**
	 * Reads the Schedule objects held by the adapter instead of the text of the rendered rows.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((Schedule) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}
}

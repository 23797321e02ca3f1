/*
 * Runs the app's sync against served data and checks what lands in each table. A sync started from
 * the menu is run straight through, then rows are counted per table and the notifications are
 * read. Later tests swap text in the served data with dataWith and sync again, showing that
 * unchanged timestamps skip downloads, that changed ones replace rows, and how a failed channel
 * check is retried. Smaller tests cover the progress receiver, DBPopulator parsing, adapter
 * queries, reopening the shared database and TapestryParamBuilder escaping. setUp serves DATA
 * before every test, and nothing is synced until a test asks for it.
 */
package net.pelnonor.indotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.io.ByteArrayInputStream;

import net.pelnonor.indotv.db.DBPopulator;
import net.pelnonor.indotv.db.SingletonDB;
import net.pelnonor.indotv.db.TVScheduleDBAdapter;
import net.pelnonor.indotv.util.TapestryParamBuilder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class SyncTest extends AppTestCase {

	private SingletonDB mDb;

	@Before
	public void setUp() throws Exception {
		startServer(DATA);
		mDb = SingletonDB.getDB(RuntimeEnvironment.getApplication());
	}

	@Test
	public void syncFromTheMenuLoadsStationsChannelsSchedulesAndUserChannels() throws Exception {
		TabMainActivity activity = Robolectric.setupActivity(TabMainActivity.class);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.sync));
		// The menu only starts a service, so the test runs that service itself so the sync is
		// finished before anything is asserted.
		runService(shadowOf(activity).getNextStartedService());

		assertEquals(13, count(mDb.getStationDBAdapter().fetchAllItems()));
		assertEquals(12, count(mDb.getStationDBAdapter().fetchActiveItems()));
		assertEquals(4, count(mDb.getChannelDBAdapter().fetchAllItems()));
		assertEquals("HBO", only(mDb.getChannelDBAdapter().fetchActiveItems(), "channel"));
		// 11 active stations besides Indovision: 23 shows a day, today and tomorrow
		assertEquals(46, count(mDb.getTVScheduleDBAdapter().fetchAllItems()));
		// The eight HBO shows span both days. "harbour" matches two of them in the search table.
		assertEquals(8, count(mDb.getScheduleDBAdapter().fetchAllItems()));
		assertEquals(2, count(mDb.getFTSScheduleDBAdapter().getWordMatches("harbour", null)));
		assertEquals(2, count(mDb.getUserChannelDBAdapter().fetchActiveItems()));
		assertEquals(5, count(mDb.getUserContentDBAdapter().fetchAllItems()));
		// The user-channel timestamp taken from the served data is stored so that the next sync
		// can compare against it.
		assertEquals("2026-12-01 08:00:00",
				only(mDb.getServerDataDBAdapter().fetchItem("user channel lastupdate"), "value_var"));

		// The finish notification reuses the progress id 1001, shows all 15 steps as done and
		// opens TabMainActivity.
		Notification finished = notification(1001);
		assertEquals("Finish Sync IndoTV data", finished.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("15/15", finished.extras.getString(Notification.EXTRA_INFO_TEXT));
		assertEquals(TabMainActivity.class.getName(),
				shadowOf(finished.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void secondSyncWithNothingChangedDownloadsNothingAgain() throws Exception {
		sync();
		// The rows are cleared locally, but the served timestamps have not changed, so the second
		// sync fetches nothing and the tables stay empty.
		mDb.getTVScheduleDBAdapter().deleteAll();
		mDb.getUserContentDBAdapter().deleteAll();
		sync();
		assertEquals(0, count(mDb.getTVScheduleDBAdapter().fetchAllItems()));
		assertEquals(0, count(mDb.getUserContentDBAdapter().fetchAllItems()));
	}

	@Test
	public void aChangedScheduleReplacesTheChannelsShowsInTheSearch() throws Exception {
		sync();
		// A newer timestamp and a renamed show make the channel's shows get replaced. The old
		// title vanishes from search, the new one appears twice, and untouched titles such as
		// Midnight Run are still indexed.
		startServer(dataWith("06:00:00", "07:00:00", "Harbour Lights", "Harbor Nights"));
		sync();
		assertEquals(0, count(mDb.getFTSScheduleDBAdapter().getWordMatches("harbour", null)));
		assertEquals(2, count(mDb.getFTSScheduleDBAdapter().getWordMatches("harbor", null)));
		assertEquals(2, count(mDb.getFTSScheduleDBAdapter().getWordMatches("midnight", null)));
	}

	@Test
	public void userChannelsFollowTheServerDeletedNewAndUpdated() throws Exception {
		sync();
		// The user channel movies is renamed to films, jasamarga gets a new display name, and the
		// timestamp moves forward. Movies is deleted, films arrives with three contents, jasamarga
		// is updated, and the content total stays at 5.
		startServer(dataWith("\"name\": \"movies\"", "\"name\": \"films\"",
				"\"display_name\": \"Jasa Marga\"", "\"display_name\": \"Jasa Marga Live\"",
				"08:00:00", "09:00:00"));
		sync();
		Cursor c = mDb.getUserChannelDBAdapter().fetchAllItems();
		assertEquals(2, c.getCount());
		assertEquals(null, mDb.getUserChannelDBAdapter().getByName("movies"));
		long films = mDb.getUserChannelDBAdapter().getByName("films").getId();
		assertEquals(3, count(mDb.getUserContentDBAdapter().fetchByChannelId(films)));
		assertEquals(5, count(mDb.getUserContentDBAdapter().fetchAllItems()));
		assertEquals("Jasa Marga Live", only(mDb.getUserChannelDBAdapter().fetchByName("jasamarga"), "display_name"));
	}

	@Test
	public void aFailedChannelCheckStillStoresNewChannelsAndIsAskedAgainNextTime() throws Exception {
		sync();
		String renamed = "\"name\": \"movies\"", films = "\"name\": \"films\"";
		// the stand-in fails a check of a channel whose data lacks its display name
		startServer(dataWith(renamed, films, "\"display_name\": \"Jasa Marga\"", "\"display\": \"Jasa Marga\"",
				"08:00:00", "09:00:00"));
		sync();
		assertEquals(null, mDb.getUserChannelDBAdapter().getByName("movies"));
		assertTrue(mDb.getUserChannelDBAdapter().getByName("films") != null);
		// The timestamp keeps its earlier value, so the next sync asks for the same channels
		// again.
		assertEquals("2026-12-01 08:00:00",
				only(mDb.getServerDataDBAdapter().fetchItem("user channel lastupdate"), "value_var"));

		startServer(dataWith(renamed, films, "\"display_name\": \"Jasa Marga\"", "\"display_name\": \"Jasa Marga Live\"",
				"08:00:00", "09:00:00"));
		sync();
		assertEquals("Jasa Marga Live", only(mDb.getUserChannelDBAdapter().fetchByName("jasamarga"), "display_name"));
		// Once the check passes, the update is applied and the timestamp advances to the served
		// value.
		assertEquals("2026-12-01 09:00:00",
				only(mDb.getServerDataDBAdapter().fetchItem("user channel lastupdate"), "value_var"));
	}

	@Test
	public void anotherServerVersionPostsTheUnsupportedNotice() throws Exception {
		// A version string that differs from the supported one posts notice id 1000 instead of
		// syncing.
		startServer(dataWith("\"version\": \"0.5.0\"", "\"version\": \"0.6.0\""));
		sync();
		assertEquals("Version is no longer supported! Please Update",
				notification(1000).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void receiverShowsProgressAndIgnoresZero() {
		Context app = RuntimeEnvironment.getApplication();
		// A progress of 0 posts nothing. A nonzero progress posts id 1001, with "Sync" plus the
		// name and "progress/total", for example 3/40.
		app.sendBroadcast(new Intent("net.pelnonor.indotv.SYNC_IS_RUNNING").putExtra("progress", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(manager()).getAllNotifications().size());

		app.sendBroadcast(new Intent("net.pelnonor.indotv.SYNC_IS_RUNNING").putExtra("progress", 3)
				.putExtra("total", 40).putExtra("name", "RCTI"));
		shadowOf(Looper.getMainLooper()).idle();
		Notification progress = notification(1001);
		assertEquals("Sync RCTI", progress.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("3/40", progress.extras.getString(Notification.EXTRA_INFO_TEXT));
	}

	@Test
	public void populatorStoresTheChannelWithItsShows() {
		DBPopulator populator = new DBPopulator(RuntimeEnvironment.getApplication());
		// The input is the channel id on the first line, then the name and date joined by "---",
		// then one line per show holding a time, a title and a number. The search row's second
		// text is channel, date and time separated by " : ".
		populator.populate(new ByteArrayInputStream("7\nHBO---2026-12-20\n20:00,News,30\n21:00,Late Movie,90".getBytes()));
		assertEquals(7, mDb.getChannelDBAdapter().getByName("HBO").getChannelId());
		assertEquals(2, count(mDb.getScheduleDBAdapter().fetchByChannelIdAndDate(7, "2026-12-20")));
		assertEquals("HBO : 2026-12-20 : 21:00", only(mDb.getFTSScheduleDBAdapter().getWordMatches("late", null),
				"suggest_text_2"));
	}

	@Test
	public void schedulesKeepToTheTimeWindowAndOpenFromAContext() {
		mDb.getScheduleDBAdapter().insertItem(7, "2026-12-20", "20:00", "News", "30");
		mDb.getScheduleDBAdapter().insertItem(7, "2026-12-20", "21:00", "Late Movie", "90");
		// The window 20:30 to 21:30 keeps the 21:00 show and excludes the 20:00 one.
		assertEquals("Late Movie", only(mDb.getScheduleDBAdapter().fetchByDateAndTime("2026-12-20", "20:30", "21:30"), "title"));

		// A separately opened adapter writes rows that mDb's adapter then reads, so both use the
		// same database.
		TVScheduleDBAdapter tvSchedules = new TVScheduleDBAdapter(RuntimeEnvironment.getApplication()).open();
		tvSchedules.insertItem(1, "2026-12-20", "20:00", "News");
		tvSchedules.close();
		assertEquals("News", only(mDb.getTVScheduleDBAdapter().fetchAllItems(), "title"));
	}

	@Test
	public void theSharedDatabaseReopensForEveryAdapterAfterOneClosesIt() {
		// Closing one adapter closes the shared database, and getDB reopens it for the other
		// adapters. The count is 0 because this test never syncs.
		mDb.getChannelDBAdapter().close();
		SingletonDB.getDB(RuntimeEnvironment.getApplication());
		assertEquals(0, count(mDb.getStationDBAdapter().fetchAllItems()));
	}

	@Test
	public void tapestryEncodingKeepsSafeCharactersAndEscapesTheRest() {
		TapestryParamBuilder builder = new TapestryParamBuilder();
		// No arguments give an empty string. An empty argument becomes $B and null becomes $N,
		// with arguments joined by "/".
		assertEquals("", builder.build());
		assertEquals("$B/$N", builder.build("", null));
		// Letters, digits, "-", ":", "_" and "." pass through unchanged. A space becomes $
		// followed by its four-digit hex code, 0020.
		assertEquals("Metro$0020TV/2026-12-01$002008:00:00/a_b.c",
				builder.build("Metro TV", "2026-12-01 08:00:00", "a_b.c"));
		// Inside a value, "[", the double quote, "]", "/" and "$" are escaped the same way, so a
		// "/" is never confused with the separator between arguments.
		assertEquals("$005b$0022HBO$0022$005d$002f$0024", builder.build("[\"HBO\"]/$"));
	}

	private static NotificationManager manager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Notification notification(int id) {
		// A missing notification fails the test with its id in the message, instead of a null
		// pointer error later on.
		Notification notification = shadowOf(manager()).getNotification(id);
		assertTrue("no notification " + id, notification != null);
		return notification;
	}
}

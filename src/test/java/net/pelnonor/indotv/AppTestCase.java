/*
 * Gives each test the same surroundings: the time zone is set before it, and the SyncServer and
 * the database are closed after it. Helpers start a server on given data, run the sync service to
 * its end, click and read list rows, read one-row cursors, add package records and wait on
 * background work. startServer may be called again within a test to change the data the app syncs
 * from.
 */
package net.pelnonor.indotv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import net.pelnonor.indotv.db.SingletonDB;
import net.pelnonor.indotv.network.SimpleHttpRequestHelper;
import net.pelnonor.indotv.service.IndoTVSynchService;
import net.pelnonor.indotv.start.StartApp;
import net.pelnonor.indotv.stub.SyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests: the server stand-in on 127.0.0.1 as the app's proxy, the sync service run as
 * Android runs it, and a fresh database for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * The data the server serves unless a test swaps it; dataWith derives changed copies from it.
	 */
	protected static final File DATA = new File("stubs/server/data.json");

	private SyncServer mServer;

	/** The app's users watch Indonesian TV: their phones keep Jakarta time, as the server does. */
	@Before
	public void useJakartaTime() {
		// The zone is set before each test, so date parsing and alarm times agree between the app
		// and the test.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
	}

	@After
	public void closeAppState() {
		if (mServer != null) {
			mServer.stop();
		}
		SingletonDB.close();
	}

	protected void startServer(File data) throws IOException {
		// A second call stops the earlier server before the proxy is pointed at the new one.
		if (mServer != null) {
			mServer.stop();
		}
		mServer = new SyncServer(data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mServer.start(0)));
		SimpleHttpRequestHelper.reset();
	}

	/** The data file with each text replaced by the one after it, for a server whose data has changed. */
	protected static File dataWith(String... replacements) throws IOException {
		File changed = File.createTempFile("data", ".json");
		changed.deleteOnExit();
		String data = new String(Files.readAllBytes(DATA.toPath()), "UTF-8");
		// Replacements come in pairs, each old text followed by its new one, and are applied in
		// order to the whole file. dataWith("a", "b", "b", "c") turns every a and b into c. An odd
		// count throws on the last, unpaired text.
		for (int i = 0; i < replacements.length; i += 2) {
			data = data.replace(replacements[i], replacements[i + 1]);
		}
		Files.write(changed.toPath(), data.getBytes("UTF-8"));
		return changed;
	}

	protected static void runService(Intent intent) throws Exception {
		StartApp.runService(intent);
	}

	/** Clicks the row at position as a tap would. */
	protected static void click(ListView list, int position) {
		// The row view is built fresh by the adapter, and the id comes from the adapter, matching
		// what the click listener gets from a tap.
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
	}

	/** The labels of a list's rows, as their first text view shows them. */
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row without any text view makes firstText return null, and this line then throws.
			rows.add(String.valueOf(firstText(row).getText()));
		}
		return rows;
	}

	private static TextView firstText(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		// Searches depth first. A view that is neither a TextView nor a ViewGroup fails this cast.
		ViewGroup group = (ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			TextView text = firstText(group.getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	protected static String text(View view) {
		return String.valueOf(((TextView) view).getText());
	}

	protected static int count(Cursor c) {
		int count = c.getCount();
		// The cursor is closed after counting, so callers pass a fresh cursor and do not use it
		// again.
		c.close();
		return count;
	}

	/** The column of the cursor's one row. */
	protected static String only(Cursor c, String column) {
		// Fails the test unless exactly one row came back; the cursor is closed before the method
		// returns.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		String value = c.getString(c.getColumnIndex(column));
		c.close();
		return value;
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Installs a stand-in of another app (the Flash player, the Vitamio plug-in) on the phone. */
	protected static void installApp(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Only a package record is added, which is what getPackageInfo lookups such as
		// VitamioChecker's see.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Lets background work and the main looper run until done holds, 10 seconds at most. */
	protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Each pass sleeps 20 ms for background threads, then runs what they posted to the main
		// looper. After 10 seconds it returns quietly, so the caller's asserts decide the outcome.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The stand-in started on its own data and the app synced from it; returns the app's database. */
	protected SingletonDB syncedFromStandIn() throws Exception {
		startServer(DATA);
		// The sync runs to its end before the database is handed back.
		sync();
		return SingletonDB.getDB(RuntimeEnvironment.getApplication());
	}

	protected static void sync() throws Exception {
		runService(new Intent(RuntimeEnvironment.getApplication(), IndoTVSynchService.class));
	}
}

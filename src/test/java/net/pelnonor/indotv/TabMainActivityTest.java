/*
 * Checks that the main tab screen builds three tabs and starts on the first, and that its options
 * menu starts the sync service and the alarm and settings screens. Each tab is tagged by its label
 * and opens one screen through an intent. Robolectric runs the activity through create, start and
 * resume, and its shadows record tab specs and started intents. Each getNext call takes the oldest
 * recorded intent off its queue, so every menu call is read back before the next.
 */
package net.pelnonor.indotv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import net.pelnonor.indotv.service.IndoTVSynchService;
import net.pelnonor.indotv.ui.AlarmScheduleListActivity;
import net.pelnonor.indotv.ui.SettingsActivity;
import net.pelnonor.indotv.ui.StationActivity;
import net.pelnonor.indotv.ui.TVStreamListActivity;
import net.pelnonor.indotv.ui.UserChannelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class TabMainActivityTest {

	@Test
	public void startsOnThreeTabsAndMenuReachesEachScreen() {
		TabMainActivity activity = Robolectric.setupActivity(TabMainActivity.class);

		ShadowTabHost tabs = shadowOf(activity.getTabHost());
		assertTab(tabs, "TV Station", StationActivity.class);
		assertTab(tabs, "Live Stream", TVStreamListActivity.class);
		assertTab(tabs, "User Channel", UserChannelActivity.class);
		assertEquals("TV Station", tabs.getCurrentTabSpec().getTag());

		// The menu handler is called directly with items carrying only an id, so no menu has to be
		// inflated.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.sync));
		assertEquals(IndoTVSynchService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.alarms));
		assertEquals(AlarmScheduleListActivity.class.getName(), nextActivity(activity));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		assertEquals(SettingsActivity.class.getName(), nextActivity(activity));
	}

	/**
	 * A tab is looked up by its tag, which must equal its label, and must hold an intent naming
	 * the given activity; an unknown tag fails the test.
	 */
	private static void assertTab(ShadowTabHost tabs, String label, Class<?> screen) {
		TabHost.TabSpec spec = tabs.getSpecByTag(label);
		assertEquals(label, shadowOf(spec).getIndicatorLabel());
		assertEquals(screen.getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
	}

	/**
	 * With no activity queued the intent is null and this throws, which fails the test.
	 */
	private static String nextActivity(TabMainActivity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent.getComponent().getClassName();
	}
}

/*
 * Builds the launcher from the platform's tab host. onCreate hangs three tabs on it, each running
 * a whole activity chosen by class, and the options menu either starts the sync service or opens
 * the alarm list or the settings screen. Tabs appear in the order addTab is called, and the first
 * tab added is the one shown at start.
 */
package net.pelnonor.indotv;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import net.pelnonor.indotv.service.IndoTVSynchService;
import net.pelnonor.indotv.ui.AlarmScheduleListActivity;
import net.pelnonor.indotv.ui.SettingsActivity;
import net.pelnonor.indotv.ui.StationActivity;
import net.pelnonor.indotv.ui.TVStreamListActivity;
import net.pelnonor.indotv.ui.UserChannelActivity;

/**
 * The launcher: TV stations, live streams and user channels in three tabs, and a menu to sync,
 * list the alarms and pick the stations.
 */
public class TabMainActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout goes in before getTabHost, so the host it returns is the one in this layout.
		setContentView(R.layout.activity_tab_main);

		TabHost tabHost = getTabHost();
		addTab(tabHost, R.string.station, StationActivity.class);
		addTab(tabHost, R.string.stream, TVStreamListActivity.class);
		addTab(tabHost, R.string.user_channel, UserChannelActivity.class);
	}

	private void addTab(TabHost tabHost, int label, Class<?> activity) {
		String text = getString(label);
		// The label text serves as both the tab's tag and its indicator, so two tabs with one
		// label would share a tag.
		tabHost.addTab(tabHost.newTabSpec(text).setIndicator(text)
				.setContent(new Intent(this, activity)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.sync:
			startService(new Intent(this, IndoTVSynchService.class));
			return true;
		case R.id.alarms:
			startActivity(new Intent(this, AlarmScheduleListActivity.class));
			return true;
		case R.id.settings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Shows the list of stations with their selected flag, read from the station table. The list is
 * rebuilt in `onStart`, so it is current again when the user comes back from another screen.
 * Tapping the Indovision row opens `ChannelSettingsActivity`; tapping any other row passes its
 * position to the adapter's `toggle`.
 */
package net.pelnonor.indotv.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import net.pelnonor.indotv.R;
import net.pelnonor.indotv.adapter.StationAdapter;
import net.pelnonor.indotv.db.SingletonDB;
import net.pelnonor.indotv.db.StationDBAdapter;
import net.pelnonor.indotv.model.Station;

public class SettingsActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = null;

	private StationDBAdapter mStationDBAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		mStationDBAdapter = SingletonDB.getDB(getApplicationContext())
				.getStationDBAdapter();
	}

	@Override
	protected void onStart() {
		// Populating here rather than in `onCreate` refreshes the list each time the screen
		// becomes visible again.
		populate();
		super.onStart();
	}
	
	/**
	 * Copies every station row into a `Station`; a `selected` value of 1 means selected and any
	 * other value means not. The adapter and click listener are set only when the cursor has at
	 * least one row.
	 */
	private void populate() {
		Cursor c = mStationDBAdapter.fetchAllItems();
		if (null != c) {
			if (c.moveToFirst()) {
				ArrayList<Station> stations = new ArrayList<Station>();
				do {
					Station station = new Station();
					station.setName(c.getString(c
							.getColumnIndex("station")));
					station.setType(c.getInt(c
							.getColumnIndex("type")));

					int selected = c.getInt(c
							.getColumnIndex("selected"));

					if (1 == selected) {
						station
								.setSelected(true);
					} else {
						station
								.setSelected(false);
					}
					stations.add(station);
				} while (c.moveToNext());

				ListView list = (ListView) findViewById(R.id.lstStationSettings);
				StationAdapter adapter = new StationAdapter(this,
						R.layout.station_settings_row, stations);
				list.setAdapter(adapter);
				list.setOnItemClickListener(this);
			}
			c.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View layout,
			int position, long id) {
		StationAdapter stationAdapter = (StationAdapter) adapterView.getAdapter();
		Station station = (Station) stationAdapter.getItem(position);
		Log.d(TAG, "List item selected " + station.getName());

		// The name is compared without case, so "INDOVISION" also opens the per-channel settings
		// screen.
		if ("Indovision".equalsIgnoreCase(station.getName())) {
			Intent i = new Intent(SettingsActivity.this, ChannelSettingsActivity.class);
			startActivity(i);
		} else {
			stationAdapter.toggle(position);
		}
	}
}

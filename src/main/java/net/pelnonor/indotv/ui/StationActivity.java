/*
 * Shows the names of active stations, read from the station table, under a fixed "Now Playing"
 * entry, and opens a different screen depending on the entry tapped. populate builds the list from
 * a cursor. It runs again whenever a STOP_SYNC broadcast arrives while the activity is between
 * onResume and onPause, where the receiver is registered and unregistered. Back presses are handed
 * to the parent activity when there is one.
 */
package net.pelnonor.indotv.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import net.pelnonor.indotv.R;
import net.pelnonor.indotv.db.SingletonDB;
import net.pelnonor.indotv.db.StationDBAdapter;

public class StationActivity extends Activity implements AdapterView.OnItemClickListener {
	
	private static final String TAG = "Station Activity";
	static final int DIALOG_STATION_LIST = 0;

	static final int DIALOG_INSTALL_PROGRESS = 1;
	
	private StationDBAdapter mStationInfoDBAdapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station);
        
		mStationInfoDBAdapter = SingletonDB.getDB(getApplicationContext()).getStationDBAdapter();
        populate();
    }
    
    private void populate() {
		// If the query returns null or no rows, the list is empty and has no "Now Playing" entry
		// either, because that entry is only added once a first row exists.
		Cursor c = mStationInfoDBAdapter.fetchActiveStations();
		ArrayList<String> stations = new ArrayList<String>();
		
		if (c!=null) {
			if(c.moveToFirst()) {
				// Fixed entry at position 0; onItemClick recognises it by its text, not by its
				// position.
				stations.add("Now Playing");
				do{
					stations.add(
							c.getString(c.getColumnIndex("station"))
						);
				} while (c.moveToNext());
			}
			c.close();
		}
		
		ListView list = (ListView) findViewById(R.id.stationList);
		// A fresh adapter is set on each call, so a repopulate after a sync replaces the whole
		// list.
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, stations));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View layout, int position, long id) {
		// The entry's text picks the target, ignoring case: "Indovision" opens the channel list,
		// "Now Playing" opens the now-playing screen, and any other name opens that station's
		// schedule with the name in the "station" extra.
		String stationName = (String) adapterView.getAdapter().getItem(position);
		
	    if ("Indovision".equalsIgnoreCase(stationName)) {
			Intent i = new Intent(this, ChannelActivity.class);
			startActivity(i);
	    } else if ("Now Playing".equalsIgnoreCase(stationName)) {
			Intent i = new Intent(this, NowPlayingActivity.class);
			startActivity(i);
	    } else {
	    	Intent i = new Intent(this, TVScheduleActivity.class);
	    	i.putExtra("station", stationName);
			startActivity(i);
	    }
	}
    

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so populate is not triggered while the activity
		// is paused.
		unregisterReceiver(mUIActionReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter("net.pelnonor.indotv.STOP_SYNC");
		registerReceiver(mUIActionReceiver, intentFilter);
	}
	
	BroadcastReceiver mUIActionReceiver = new BroadcastReceiver() {

		private static final String TAG = "mUIActionReceiver";

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("net.pelnonor.indotv.STOP_SYNC")) {
				Log.d(TAG, "Receive Stop Sync broadcast, repopulate! ");
				populate();
			}
		}
	};

	@Override
	public void onBackPressed() {
		// super is never called, so with no parent the press is consumed and this activity stays
		// open.
		Activity parent = getParent();

		if (parent != null) {
			parent.onBackPressed();
		}
	}
}

/*
 * Shows the active channels and opens ScheduleActivity for the one tapped, passing its id and
 * name. The Show More button opens ChannelSettingsActivity for a result, and the list is reloaded
 * from the database on return. Typing on the keyboard or pressing search starts a local search
 * tagged with the TV-type value.
 */
package net.pelnonor.indotv.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import net.pelnonor.indotv.Main;
import net.pelnonor.indotv.R;
import net.pelnonor.indotv.adapter.ChannelAdapter;
import net.pelnonor.indotv.db.ChannelDBAdapter;
import net.pelnonor.indotv.db.SingletonDB;
import net.pelnonor.indotv.model.Channel;

public class ChannelActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final int GET_CHANNEL  = 1;

	private ChannelDBAdapter mChannelDBAdapter;

	protected   ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_channel_list);

		// Keys typed while the list is shown start a local search instead of being ignored.
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);

		mChannelDBAdapter = SingletonDB.getDB(getApplicationContext()).getChannelDBAdapter();

		populate();
		
		Button btnShowMore = (Button)findViewById(R.id.btnShowMore);
		btnShowMore.setOnClickListener(this);
	}


	private void populate(){

		// The list is set anew every time, so after returning from settings it shows exactly the
		// active channels, none when none is.
		Cursor c = mChannelDBAdapter.fetchActiveItems();

		// When the cursor is null the previous adapter stays on the list unchanged.
		if(c != null){
			ArrayList<Channel> channels = new ArrayList<Channel>();
			if(c.moveToFirst()){

				do{

					Channel channel = new Channel();
					channel.setChannel(c.getString(c.getColumnIndex("channel")));
					channel.setChannelId(c.getInt(c.getColumnIndex("channel_id")));

					channels.add(channel);

				}while(c.moveToNext());

			}

			ListView channelList = (ListView) findViewById(R.id.channel_list);

			ChannelAdapter channelAdapter = new ChannelAdapter(this, R.layout.channel_row, channels);

			channelList.setAdapter(channelAdapter);

			channelList.setOnItemClickListener(this);

			c.close();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> list, View view, int position,long id) {

		Adapter la = (Adapter) list.getAdapter();

		Channel channel = (Channel) la.getItem(position);

		// Passes the channel id as an int and the name as a String; ScheduleActivity reads both.
		Intent intent = new Intent(this, ScheduleActivity.class);
		intent.putExtra("channelId", channel.getChannelId());
		intent.putExtra("channel", channel.getChannel());

        startActivity(intent);
	}

	/**
	 * Horizontal and not cancelable, so it stays on screen until code dismisses it through
	 * mProgressDialog.
	 */
	public void createProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage("Initializing DB ....");
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	public boolean onSearchRequested() {

		// The type value goes with the search as app data, so the search handler knows which
		// channel set the query came from.
		Bundle appData = new Bundle();
		appData.putInt("type", Main.TYPE_INDOVISION);

		startSearch(null, false, appData, false);
		return true;
	}


	@Override
	public void onClick(View v) {
		
		// Perform action on click   
	      if(v.getId() == R.id.btnShowMore) {
	    	  Intent i = new Intent(this, ChannelSettingsActivity.class);
	    	  // The request code lets onActivityResult recognise the return from settings.
	    	  startActivityForResult(i, GET_CHANNEL);
	      }
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// See which child activity is calling us back.
		switch (requestCode) {
		// The list is reloaded whatever the result code, so leaving settings with Back also
		// refreshes it.
		case GET_CHANNEL:
			//update list
	        populate();
        	break;
        default:
        	break;
		}
	}
	
}

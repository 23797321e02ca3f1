/*
 * Lets the user choose which channels are active. Every channel is read in the stored order along
 * with its selected flag and shown in a ChannelSettingsAdapter. Row taps and the select all and
 * unselect all menu items all change selection through that adapter, which find the list through
 * the adapter on the list view rather than through a field.
 */
package net.pelnonor.indotv.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import net.pelnonor.indotv.R;
import net.pelnonor.indotv.adapter.ChannelSettingsAdapter;
import net.pelnonor.indotv.db.ChannelDBAdapter;
import net.pelnonor.indotv.db.SingletonDB;
import net.pelnonor.indotv.model.Channel;

public class ChannelSettingsActivity extends Activity implements AdapterView.OnItemClickListener {

	private static final String TAG = "ChannelSettingsActivity";

	private ChannelDBAdapter mChannelDBAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_channel_settings);

		mChannelDBAdapter = SingletonDB.getDB(getApplicationContext()).getChannelDBAdapter();

		populate();
	}


	private void populate(){

		Cursor c = mChannelDBAdapter.fetchAllItemsOrdered();

		if(c != null){
			ArrayList<Channel> channels = new ArrayList<Channel>();
			if(c.moveToFirst()){

				do{

					// Only the name and selection are filled in; the channel id is left unset in
					// this list.
					Channel channel = new Channel();
					channel.setChannel(c.getString(c.getColumnIndex("channel")));
					int selected = c.getInt(c.getColumnIndex("selected"));

					// Only the value 1 counts as selected; 0 and any other number show as
					// unselected.
					if(1 == selected){
						channel.setSelected(true);
					}else{
						channel.setSelected(false);
					}
					
					channels.add(channel);

				}while(c.moveToNext());

			}

			// Set also when the table is empty, so the menu's select all finds an adapter.
			ListView channelList = (ListView) findViewById(R.id.lstIndovisionSettings);

			ChannelSettingsAdapter channelSettingsAdapter = new ChannelSettingsAdapter(this, R.layout.station_settings_row, channels);

			channelList.setAdapter(channelSettingsAdapter);

			channelList.setOnItemClickListener(this);

			c.close();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> list, View view, int position,long id) {

		ChannelSettingsAdapter channelSettingsAdapter = (ChannelSettingsAdapter) list.getAdapter();

		// The list position is passed straight to the adapter, which flips that row's selection.
		channelSettingsAdapter.toggle(position);

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_indovision_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;

		// Both menu items act on every row through the adapter that populate set on the list.
		switch (item.getItemId()) {
		case R.id.selectAll:
			{
				ListView  channelList = (ListView) findViewById(R.id.lstIndovisionSettings);

				ChannelSettingsAdapter channelSettingsAdapter = (ChannelSettingsAdapter)channelList.getAdapter();

				channelSettingsAdapter.selectAll();
			}
			break;
		case R.id.unselectAll:
			{
				ListView  channelList = (ListView) findViewById(R.id.lstIndovisionSettings);

				ChannelSettingsAdapter channelSettingsAdapter = (ChannelSettingsAdapter)channelList.getAdapter();

				channelSettingsAdapter.unselectAll();
			}
			break;

		default:
			// Items other than these two are passed to the base class, and its answer is returned.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

}

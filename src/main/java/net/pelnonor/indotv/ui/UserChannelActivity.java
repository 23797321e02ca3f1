/*
 * Shows the active user channels as a list and rebuilds that list whenever a stop-sync broadcast
 * arrives while the screen is in front. onCreate gets the shared user-channel database adapter and
 * calls populate, which copies every cursor row into a UserChannel object and hands the objects to
 * a new list adapter. onResume registers the broadcast receiver and onPause unregisters it, so the
 * two calls must stay paired. The receiver does nothing but call populate again.
 */
package net.pelnonor.indotv.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import net.pelnonor.indotv.R;
import net.pelnonor.indotv.adapter.UserChannelAdapter;
import net.pelnonor.indotv.db.SingletonDB;
import net.pelnonor.indotv.db.UserChannelDBAdapter;
import net.pelnonor.indotv.model.UserChannel;

public class UserChannelActivity extends Activity
{
	private static final String TAG = "UserChannelActivity";
	private UserChannelDBAdapter mUserChannelDBAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_channel);
		// Key presses that the activity does not handle start a local search.
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		mUserChannelDBAdapter = SingletonDB.getDB(getApplicationContext()).getUserChannelDBAdapter();
		populate();
	}

	private void populate()
	{
		Cursor cursor = mUserChannelDBAdapter.fetchActiveItems();
		ArrayList<UserChannel> userChannels = new ArrayList<UserChannel>();
		
		if (cursor != null)
		{
			if(cursor.moveToFirst())
			{
				do{
					UserChannel userChannel = new UserChannel();
					userChannel.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
					userChannel.setName(cursor.getString(cursor.getColumnIndex("name")));
					userChannel.setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")));
					userChannel.setType(cursor.getInt(cursor.getColumnIndex("type")));
					Log.d("DEBUG", "Name : " +userChannel.getName() + " Label : " + userChannel.getDisplayName());
					userChannels.add(userChannel);
				}while(cursor.moveToNext());
			}
			// The cursor is closed once its rows are copied, so the list adapter is given plain
			// objects and not the cursor.
			cursor.close();
		}
		
		// Find the ListView resource. 
		ListView list =  (ListView) findViewById( R.id.userChannelList);
		
		// Each call builds a new adapter that replaces the old one, so a repopulate after a sync
		// shows fresh rows; an empty result still gets an adapter with no rows.
		ListAdapter adapter = new UserChannelAdapter(this, R.layout.user_channel_row, userChannels);
		list.setAdapter(adapter);	
		
	}
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterReceiver(mUIActionReceiver);	
	}

	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("net.pelnonor.indotv.STOP_SYNC");
		registerReceiver(mUIActionReceiver,mIntentFilter);
	}
	
	BroadcastReceiver  mUIActionReceiver = new BroadcastReceiver() {
		private static final String TAG = "mUIActionReceiver";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equalsIgnoreCase("net.pelnonor.indotv.STOP_SYNC"))
			{
				Log.d(TAG,"Receive Stop Sync broadcast, repopulate! ");
				populate();
			}			
		}
	};


	@Override
	public void onBackPressed()
	{
		// Hands the back press to the parent activity, if there is one; without a parent the press
		// is consumed and this screen stays open.
		Activity parentActivity = getParent();
		if (parentActivity != null) {
			parentActivity.onBackPressed();
		}
	}
	
	
	
}

/*
 * Shows full-text schedule search results and sends a chosen entry to ScheduleActivity. A search
 * intent fills the list from the schedule FTS adapter. A view intent is a picked suggestion whose
 * data URI ends in a row id, and it opens that row directly. In both cases, and on a list click,
 * the suggestion's second text is split into channel, date and time, and the channel name is
 * turned into an id. The activity then starts the schedule screen and finishes.
 */
package net.pelnonor.indotv.ui;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import net.pelnonor.indotv.R;
import net.pelnonor.indotv.db.ChannelDBAdapter;
import net.pelnonor.indotv.db.FTSScheduleDBAdapter;
import net.pelnonor.indotv.db.SingletonDB;

public class IndoTVSearchableActivity extends ListActivity {

	private static final String TAG = "INDOTV SEARCHABLE ACTIVITY";
	/**
	 * Both adapters come from the shared SingletonDB instance in onCreate and must be set before
	 * handleIntent runs.
	 */
	private FTSScheduleDBAdapter mFTSScheduleDBAdapter;
	private ChannelDBAdapter mChannelDBAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        mFTSScheduleDBAdapter = SingletonDB.getDB(getApplicationContext()).getFTSScheduleDBAdapter();
        mChannelDBAdapter = SingletonDB.getDB(getApplicationContext()).getChannelDBAdapter();
        handleIntent(getIntent());
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // This is stored first because handleIntent reads the search app data from getIntent(),
        // which would otherwise still return the launching intent.
        setIntent(intent);
        handleIntent(intent);
    }

	private void handleIntent(Intent intent) {
		int type = -1;
    	Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
    	if(appData!=null){
    		type = appData.getInt("type");
    	}
		Log.d(TAG, "Searching for type : " + type);
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            Log.d(TAG, "VIEW Intent received id: " + uri.getLastPathSegment() + " : " + uri);
            // The last path segment must be a numeric row id; Long.parseLong throws on anything
            // else.
            Cursor c = mFTSScheduleDBAdapter.fetchItem(Long.parseLong(uri.getLastPathSegment()));
			if (c == null) {
				Log.d(TAG, "Cursor is null !!");
			} else {
				startManagingCursor(c);
				c.moveToFirst();
				// Show the schedule details
				String title = c.getString(c.getColumnIndex("suggest_text_1"));
				String info = c.getString(c.getColumnIndex("suggest_text_2"));
				showSchedule(title.trim(), info.trim());
			}
        }else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Log.d(TAG, "SEARCH Intent received");
            String query = intent.getStringExtra(SearchManager.QUERY);
            doSearch(query);
        }
	}

	private void doSearch(String query) {
		Log.d(TAG, "do search " + query);
		// _id is included because SimpleCursorAdapter needs that column in its cursor.
		String[] columns = new String[] {
                "_id",
                "suggest_text_1",
                "suggest_text_2"
        };
        Cursor c =  mFTSScheduleDBAdapter.getWordMatches(query, columns);
        if (c != null) {
            startManagingCursor(c);
            String[] from = new String[] { "suggest_text_1", "suggest_text_2"};
            int[] to = new int[] {R.id.search_keyword,R.id.search_info};
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.search_row, c, from, to);
            setListAdapter(adapter);
        }else{
        	Log.d(TAG, "There's no results !");
        }
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// For a cursor-backed list, the item at a position is the results cursor moved to that
		// row, so the same column reads as in the view path apply.
		Cursor c = (Cursor) l.getItemAtPosition(position);
		if (c != null) {
			startManagingCursor(c);
			String title = c.getString(c.getColumnIndex("suggest_text_1"));
			String info = c.getString(c.getColumnIndex("suggest_text_2"));
			showSchedule(title.trim(), info.trim());
		}
	}

	private void showSchedule(String title, String info) {
		// The info text must hold at least three fields joined by " : ", in the order channel,
		// date, show time. For "A : B : C" the channel is A, the date B and the time C, and any
		// later fields are ignored.
		String[] splitedInfo = info.split(" : ");
		String channel =splitedInfo[0];
		String date = splitedInfo[1];
		String showTime = splitedInfo[2];
		Log.d(TAG, "cHANNEL " + channel);
		int channelId = getChannelId(channel);
		Intent intent = new Intent(this, ScheduleActivity.class);
		intent.putExtra("channelId", channelId);
		intent.putExtra("channel", channel);
		intent.putExtra("date", date);
		intent.putExtra("title", title);
		intent.putExtra("showTime", showTime);
		startActivity(intent);
		// Finishing removes the search screen, so Back from the schedule does not return to the
		// results.
		finish();
	}

	private int getChannelId(String channel) {
		// Returns -1 when the channel adapter gives no cursor, and otherwise the channel_id of the
		// first matching row.
		int channelId = -1;
		Cursor cursor = mChannelDBAdapter.fetchByName(channel);
		if(cursor!=null){
			startManagingCursor(cursor);
			cursor.moveToFirst();
			channelId = cursor.getInt(cursor.getColumnIndex("channel_id"));
		}
		return channelId;
	}
}

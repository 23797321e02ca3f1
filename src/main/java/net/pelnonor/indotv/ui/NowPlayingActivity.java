/*
 * Lists the programmes scheduled within thirty minutes either side of the current time in the
 * Asia/Jakarta zone, and opens ScheduleActivity for a tapped one. populateList builds the window,
 * and testDate decides whether it crosses midnight into the next or previous day. populate then
 * runs one query for a same-day window or two for a split one, turning the rows into Schedule
 * items through addItems. The shared mFormatter is reassigned along the way, so each step prints
 * with whatever pattern the step before left.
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
import java.util.List;

import net.pelnonor.indotv.R;
import net.pelnonor.indotv.adapter.NowPlayingAdapter;
import net.pelnonor.indotv.db.ChannelDBAdapter;
import net.pelnonor.indotv.db.ScheduleDBAdapter;
import net.pelnonor.indotv.db.SingletonDB;
import net.pelnonor.indotv.model.Schedule;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NowPlayingActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Flag values that tell populate which day, if any, the window spills into.
	 */
	private static final int TODAY = 0;
	private static final int YESTERDAY = 1;
	private static final int TOMORROW = 2;
	private static final String TAG = "NowPlayingActivity";
	private DateTimeFormatter mFormatter;

	private ScheduleDBAdapter mScheduleDBAdapter;
	private ChannelDBAdapter mChannelDBAdapter;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_now_playing);
		mChannelDBAdapter = SingletonDB.getDB(getApplicationContext()).getChannelDBAdapter();
		mScheduleDBAdapter = SingletonDB.getDB(getApplicationContext()).getScheduleDBAdapter();
		populateList();
	}

	public void populateList() {
		// Set here with the time pattern because testDate logs with mFormatter before populate
		// swaps it.
		mFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
		DateTimeZone zone = DateTimeZone.forID("Asia/Jakarta");
		DateTime today = new DateTime(zone);
		DateTime bottomMarker = today.minusMinutes(30);
		DateTime topMarker = today.plusMinutes(30);
		Log.d(TAG, " Today " + mFormatter.print(today));
		Log.d(TAG, " Bottom " + mFormatter.print(bottomMarker));
		Log.d(TAG, " Top " + mFormatter.print(topMarker));
		
		// At 12:00 the window is 11:30 to 12:30, both on today, so the flag is TODAY.
		int flag = testDate(today, bottomMarker, topMarker);
		if(flag==TODAY){
			populate(TODAY, today, bottomMarker, topMarker);
		}else if(YESTERDAY==flag){
			// bottomMarker before yesterday midnight
			populate(YESTERDAY, today, bottomMarker, topMarker);
		}else{
			// topMarker after tomorrow midnight
			populate(TOMORROW, today, bottomMarker, topMarker);
		}
	}

	private int testDate(DateTime today, DateTime bottomMarker, DateTime topMarker) {
		int flag = TODAY;
		// The marker is today's midnight. At 00:10 the bottom is 23:40, which counts as yesterday,
		// and so does 23:59 at 00:29.
		DateTime yesterday = today.toDateMidnight().toDateTime();
		DateMidnight tomorrow = today.plusDays(1).toDateMidnight();
		Log.d(TAG, "Today " + mFormatter.print(today));
		Log.d(TAG, "Tomorrow" + mFormatter.print(tomorrow));
		Log.d(TAG, "Yesterday " + mFormatter.print(yesterday));
		// Checked first. At 23:45 the top is 00:15, which counts as tomorrow, and so does exactly
		// midnight at 23:30.
		if(!topMarker.isBefore(tomorrow)){
			Log.d(TAG, "After tomorrow : " + mFormatter.print(topMarker));
			flag = TOMORROW;
		}else if(bottomMarker.isBefore(yesterday)){
			Log.d(TAG, "Before Yesterday : " + mFormatter.print(bottomMarker));
			flag = YESTERDAY;
		}
		return flag;
	}

	private void populate(int flag, DateTime today, DateTime bottomMarker, DateTime topMarker) {
		List<Schedule> items = new ArrayList<Schedule>();
		// Date strings must be printed with this pattern before a branch switches mFormatter to
		// HH:mm; reordering those lines would give a time where a date is expected.
		mFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		String todayString = mFormatter.print(today);
		Cursor c;

		if(TOMORROW==flag){
			// top is tomorrow
			String tomorrowString = mFormatter.print(topMarker);
			mFormatter = DateTimeFormat.forPattern("HH:mm");
			String topMarkerString = mFormatter.print(topMarker);
			String todayMarkerString = mFormatter.print(bottomMarker);
			// fetch items for today, added before tomorrow's as the yesterday branch adds
			// yesterday first.
			c = mScheduleDBAdapter.fetchNowPlayingTodayTopItems(todayString, todayMarkerString);
			addItems(items, c);
			// fetch items for tomorrow.
			c = mScheduleDBAdapter.fetchNowPlayingTomorrowItems(tomorrowString, topMarkerString);
			addItems(items, c);
		}else if(YESTERDAY==flag){
			// bottom is yesterday
			String yesterdayString = mFormatter.print(bottomMarker);
			mFormatter = DateTimeFormat.forPattern("HH:mm");
			String bottomMarkerString = mFormatter.print(bottomMarker);
			String todayMarkerString = mFormatter.print(topMarker);
			// fetch items for yesterday.
			c = mScheduleDBAdapter.fetchNowPlayingYesterdayItems(yesterdayString, bottomMarkerString);
			addItems(items, c);
			// fetch items for today.
			c = mScheduleDBAdapter.fetchNowPlayingTodayBottomItems(todayString, todayMarkerString);
			addItems(items, c);
		}else{
			// both markers fall on today.
			mFormatter = DateTimeFormat.forPattern("HH:mm");
			String topMarkerString = mFormatter.print(topMarker);
			String bottomMarkerString = mFormatter.print(bottomMarker);
			// fetchNowPlayingItems gets today's date and both times.
			c = mScheduleDBAdapter.fetchNowPlayingItems(todayString, bottomMarkerString, topMarkerString);
			addItems(items, c);
		}
		
		// Items appear in query order, with the earlier day first in the split cases and each
		// query's rows in cursor order.
		ListView scheduleList = (ListView) findViewById(R.id.nowplaying_list);
		NowPlayingAdapter scheduleAdapter = new NowPlayingAdapter(this, R.layout.now_playing_row, items);
		scheduleList.setAdapter(scheduleAdapter);
		scheduleList.setOnItemClickListener(this);
	}

	private void addItems(List<Schedule> mItems, Cursor c) {
		// A null cursor is skipped, and an empty one is closed with nothing added. Each row costs
		// one extra channel lookup, and the channel stays unset when that lookup finds no row.
		if (c != null) {
			if (c.moveToFirst()) {
				Log.d(TAG, " now playing size : " + c.getCount());
				do {
					Schedule schedule = new Schedule();
					schedule.setDate(c.getString(c.getColumnIndex("date")));
					schedule.setTime(c.getString(c.getColumnIndex("time")));
					schedule.setTitle(c.getString(c.getColumnIndex("title")));
					int channelId = c.getInt(c.getColumnIndex("channel_id"));
					Cursor c2 = mChannelDBAdapter.fetchByChannelId(channelId);
					if(c2!=null){
						if(c2.moveToFirst()){
							schedule.setChannel(c2.getString(c2.getColumnIndex("channel")));										
						}
						c2.close();
					}
					mItems.add(schedule);
					Log.d(TAG, schedule.getTitle());
				} while (c.moveToNext());
			}
			// Both cursors are closed here because neither is passed to startManagingCursor.
			c.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View layout, int position, long id) {
		Schedule item = (Schedule) adapterView.getAdapter().getItem(position);
		Intent intent = new Intent(this, ScheduleActivity.class);
		// The channel id is looked up again by the shown channel name, since Schedule items here
		// carry the name rather than the id.
		intent.putExtra("channelId", mChannelDBAdapter.getByName(item.getChannel()).getChannelId());
		intent.putExtra("channel", item.getChannel());
		intent.putExtra("date", item.getDate());
		intent.putExtra("title", item.getTitle());
		intent.putExtra("showTime", item.getTime());
		startActivity(intent);
	}

}

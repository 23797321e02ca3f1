/*
 * Shows one station's programmes for one day and lets the user step a day back or forward, open a
 * sharing screen for a programme, or set a wake-up alarm before it starts. onCreate reads the
 * "station" extra and an optional "date" extra, looks up the station row and fills the list.
 * populateList reloads mItems for mSelectedDate, which onClick moves by one day. mSchedule holds
 * the last tapped programme; it is carried through the saved-state methods and read by setAlarm
 * when an alarm-time dialog choice is made. The day-first formatter serves display, extras and
 * alarm parsing, and the year-first one serves the database query.
 */
package net.pelnonor.indotv.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.pelnonor.indotv.Main;
import net.pelnonor.indotv.R;
import net.pelnonor.indotv.adapter.TVScheduleAdapter;
import net.pelnonor.indotv.br.OneShotAlarm;
import net.pelnonor.indotv.db.SingletonDB;
import net.pelnonor.indotv.db.StationDBAdapter;
import net.pelnonor.indotv.db.TVScheduleDBAdapter;
import net.pelnonor.indotv.model.Schedule;
import net.pelnonor.indotv.model.Station;

public class TVScheduleActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "TV Schedule Activity";
	/**
	 * These values equal the positions of the entries in the onCreateDialog list, so the tapped
	 * index can be passed straight to setAlarm.
	 */
	private static final int ONE_MINUTE = 0;
	private static final int FIVE_MINUTE = 1;
	private static final int TEN_MINUTE = 2;
	private static final int FIFTEEN_MINUTE = 3;
	private static final int ALARM_TIME_DIALOG = 0;

	private Station mStation;
	private TVScheduleDBAdapter mTVScheduleDBAdapter;
	private StationDBAdapter mStationDBAdapter;
	
	/**
	 * The same list instance is given to the adapter; populateList refills it in place rather than
	 * replacing it.
	 */
	private ArrayList<Schedule> mItems;
	private TVScheduleAdapter mTVScheduleAdapter;
	private Schedule mSchedule;
	
	private SimpleDateFormat mYearFirstFormatter;
	private SimpleDateFormat mDayFirstFormatter;
	
	/**
	 * The day being shown; only its date part reaches the query, through mYearFirstFormatter.
	 */
	private Date mSelectedDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tv_schedule_list);
		
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);

		mTVScheduleDBAdapter = SingletonDB.getDB(getApplicationContext()).getTVScheduleDBAdapter();
		mStationDBAdapter = SingletonDB.getDB(getApplicationContext()).getStationDBAdapter();
		
		mDayFirstFormatter = new SimpleDateFormat("dd-MM-yyyy");
		mYearFirstFormatter = new SimpleDateFormat("yyyy-MM-dd");
		
		// The extra is expected as dd-MM-yyyy. If parsing fails, the trace is printed and
		// mSelectedDate stays null. When the extra is absent, today is used and also formatted, so
		// the header has a string to show.
		String date = getIntent().getStringExtra("date");
		if (date != null) {
			try {
				mSelectedDate = mDayFirstFormatter.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			mSelectedDate = new Date();
			date = mDayFirstFormatter.format(mSelectedDate);
		}

		mItems = new ArrayList<Schedule>();
		
		// The station name and the optional "showTime" extra go to the adapter only when a station
		// extra is present.
		String stationName = (getIntent().getStringExtra("station"));
		if (stationName != null) {
			String showTime = (getIntent().getStringExtra("showTime"));
			mTVScheduleAdapter = new TVScheduleAdapter(this,
					R.layout.tv_schedule_row, mItems, stationName, showTime);
		} else {
			mTVScheduleAdapter = new TVScheduleAdapter(this,
					R.layout.tv_schedule_row, mItems);
		}
		
		ListView scheduleList = (ListView) findViewById(R.id.tv_schedule_list);
		scheduleList.setAdapter(mTVScheduleAdapter);
		scheduleList.setOnItemClickListener(this);

		// The station's id is kept for every later reload from the prev and next buttons.
		mStation = mStationDBAdapter.getByName(stationName);
		
		populateList(date, mStation.getId());
		
		ImageView next = (ImageView) findViewById(R.id.tv_schedule_next);
		next.setOnClickListener(this);
		
		ImageView prev = (ImageView) findViewById(R.id.tv_schedule_prev);
		prev.setOnClickListener(this);		
	}

	/**
	 * The date argument is only the header text; the query date comes from mSelectedDate, so
	 * callers must update that field first.
	 */
	private void populateList(String date, int stationId) {
		mItems.clear();
		
		TextView stationLbl = (TextView) findViewById(R.id.tv_schedule_station);
		stationLbl.setText(getIntent().getStringExtra("station"));
		
		TextView dateText = (TextView) findViewById(R.id.tv_schedule_date);
		dateText.setText(date);
		
		// For example, a selected day written 05-03 in the header form becomes the year-first form
		// the database column uses, such as yyyy-03-05.
		String dbDateFormat = mYearFirstFormatter.format(mSelectedDate);
		
		Cursor c = mTVScheduleDBAdapter.fetchByStationIdAndDate(stationId, dbDateFormat);
		
		if (c!=null) {
			if(c.moveToFirst()) {
				do{
					Schedule schedule = new Schedule();
					schedule.setDate(
							c.getString(c.getColumnIndex("date"))
						);
					schedule.setTime(
							c.getString(c.getColumnIndex("time"))
						);
					schedule.setTitle(
							c.getString(c.getColumnIndex("title"))
							);
					mItems.add(schedule);
				} while (c.moveToNext());
			}
			c.close();
		}

		// Because mItems is the adapter's own list, this redraws the rows just loaded.
		mTVScheduleAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View layout,
			int position, long id) {
		// Kept in a field so that setAlarm and the saved-state methods can reach the tapped
		// programme.
		mSchedule = (Schedule) adapterView.getAdapter().getItem(position);

		Intent i = new Intent(this, ShareActivity.class);
		i.putExtra("type", ShareActivity.TV_ALARM);
		i.putExtra("date", mSchedule.getDate().trim());
		i.putExtra("time", mSchedule.getTime().trim());
		i.putExtra("title", mSchedule.getTitle());
		i.putExtra("channel", getIntent().getStringExtra("station"));
		
		startActivity(i);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only written once a programme has been tapped.
		if (mSchedule != null) {
			outState.putString("title", mSchedule.getTitle());
			outState.putString("date", mSchedule.getDate());
			outState.putString("time", mSchedule.getTime());
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A Schedule is rebuilt even when nothing was saved; its fields are then null.
		mSchedule = new Schedule();
		mSchedule.setTitle(savedInstanceState.getString("title"));
		mSchedule.setDate(savedInstanceState.getString("date"));
		mSchedule.setTime(savedInstanceState.getString("time"));
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		CharSequence[] items = { "1 minute before show",
				"5 minute before show",
				"10 minute before show",
				"15 minute before show" };
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.dialog));
		builder.setTitle("Alarm Time");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				setAlarm(item);
			}
		});
		return builder.create();
	}

	private void setAlarm(int choice) {
		// The time is expected as HH:mm, e.g. " 20:30 " trims and splits into "20" and "30".
		String[] splittedTime = mSchedule.getTime().trim().split(":");
		Calendar cal = Calendar.getInstance();
		try {
			// Parsing gives midnight of the show's day, then hour and minute are set. For example,
			// 20:30 with FIVE_MINUTE ends at 20:25, while 00:03 with TEN_MINUTE rolls back to
			// 23:53 on the previous day.
			cal.setTime(mDayFirstFormatter.parse(mSchedule.getDate()));
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(splittedTime[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(splittedTime[1]));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Any other choice leaves the alarm at the show's start time.
		switch (choice) {
		case ONE_MINUTE:
			cal.add(Calendar.MINUTE, -1);
			break;
		case FIVE_MINUTE:
			cal.add(Calendar.MINUTE, -5);
			break;
		case TEN_MINUTE:
			cal.add(Calendar.MINUTE, -10);
			break;
		case FIFTEEN_MINUTE:
			cal.add(Calendar.MINUTE, -15);
			break;
		}

		Intent intent = new Intent(this, OneShotAlarm.class);
		intent.putExtra("title", mSchedule.getTitle().trim());
		intent.putExtra("time", mSchedule.getTime().trim());
		intent.putExtra("channel",
				getIntent().getStringExtra("station"));
		Log.d(TAG, "intent for pendingIntent " + mSchedule.getTitle() + " "
				+ mSchedule.getTime());
		// PendingIntent matching ignores extras, so with request code 0 each call reuses one
		// PendingIntent, updates its extras, and the set call replaces any earlier alarm.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Get the AlarmManager service
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		// The shared formatter is switched to include the time only for this message and is reset
		// afterwards, so later display and parsing keep using dd-MM-yyyy.
		mDayFirstFormatter.applyPattern("dd-MM-yyyy HH:mm");
		createCustomToast("Setting alarm at "
				+ mDayFirstFormatter.format(cal.getTime()));
		mDayFirstFormatter.applyPattern("dd-MM-yyyy");
	}

	private void createCustomToast(String message) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(message);

		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
	
	@Override
	public boolean onSearchRequested() {
		Bundle appData = new Bundle();
		// The type tells the search handler to look among TV stations.
		appData.putInt("type", Main.TYPE_TV_STATION);
		// Starts a local search with no initial query and these extras attached.
		startSearch(null, false, appData, false);
		return true;
	}

	@Override
	public void onClick(View v) {
		String date;
		// Calendar handles month and year rollover, e.g. next on a month's last day moves to the
		// first of the following month.
		Calendar cal = Calendar.getInstance();
		cal.setTime(mSelectedDate);
		switch (v.getId()) {
		case R.id.tv_schedule_prev:			
			cal.add(Calendar.DATE, -1);
			mSelectedDate = cal.getTime();
			date = mDayFirstFormatter.format(mSelectedDate);
			populateList(date,  mStation.getId());
			break;
		case R.id.tv_schedule_next:
			cal.add(Calendar.DATE, 1);
			mSelectedDate = cal.getTime();
			date = mDayFirstFormatter.format(mSelectedDate);
			populateList(date,  mStation.getId());
			break;
		}
	}
}

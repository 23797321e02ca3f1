/*
 * Lists one channel's TV schedule for one day and lets the user pick a show to set a reminder for.
 * The channel id, channel name and an optional start date come from the launching intent.
 * `populateList` reads that day's rows from the schedule table into `mItems`, which backs the list
 * adapter. The previous and next arrows and a date picker change `mSelectedDate` and reload the
 * list. Tapping a row records it in `mSchedule` and opens `ShareActivity`. `setAlarm` can also
 * schedule a one-shot broadcast to `OneShotAlarm` itself, a few minutes before that show starts.
 */
package net.pelnonor.indotv.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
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
import android.widget.DatePicker;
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
import net.pelnonor.indotv.adapter.ScheduleAdapter;
import net.pelnonor.indotv.br.OneShotAlarm;
import net.pelnonor.indotv.db.ScheduleDBAdapter;
import net.pelnonor.indotv.db.SingletonDB;
import net.pelnonor.indotv.model.Schedule;

/**
 * Activity to list TV schedule for selected channel
 * 
 * 
 */
public class ScheduleActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private static final String TAG = "Schedule Activity";

	/**
	 * These four values are the indexes of the choices in the alarm-time dialog list, in the same
	 * order, so the tapped item index can be passed straight to `setAlarm`.
	 */
	private static final int ONE_MINUTE = 0;

	private static final int FIVE_MINUTE = 1;

	private static final int TEN_MINUTE = 2;
	
	private static final int FIFTEEN_MINUTE = 3;

	private ScheduleAdapter mScheduleAdapter;

	private ArrayList<Schedule> mItems;

	private ScheduleDBAdapter mScheduleDBAdapter;

	/**
	 * The last show the user tapped; `setAlarm` reads it, and it is saved and restored across
	 * activity recreation.
	 */
	private Schedule mSchedule;

	/**
	 * The day whose schedule is shown; every reload and navigation step starts from this value.
	 */
	private Date mSelectedDate;

	/**
	 * Used for the on-screen date and for parsing the show date in `setAlarm`.
	 */
	private SimpleDateFormat mDayFirstFormatter;

	/**
	 * Matches the date format of the intent extra and of the database query key.
	 */
	private SimpleDateFormat mYearFirstFormatter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_list);
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		mScheduleDBAdapter = SingletonDB.getDB(getApplicationContext())
				.getScheduleDBAdapter();

		mDayFirstFormatter = new SimpleDateFormat("dd-MM-yyyy");
		mYearFirstFormatter = new SimpleDateFormat("yyyy-MM-dd");

		// A missing extra gives -1, which makes `populateList` clear the list and load nothing.
		int channelId = getIntent().getIntExtra("channelId", -1);
		TextView txtChannel = (TextView) findViewById(R.id.schedule_channel_id);
		txtChannel.setText(String.valueOf(channelId));

		TextView txtScheduleDate = (TextView) findViewById(R.id.schedule_date);
		txtScheduleDate.setOnClickListener(this);

		// The `date` extra is expected as yyyy-MM-dd; without it the schedule opens on the current
		// day.
		String date = getIntent().getStringExtra("date");
		if (date != null) {
			try {
				mSelectedDate = mYearFirstFormatter.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			mSelectedDate = new Date();
		}

		mItems = new ArrayList<Schedule>();

		// When a title is given, the adapter is also handed that title and its show time; both
		// constructors share the same `mItems` list.
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			String showTime = getIntent().getStringExtra("showTime");
			mScheduleAdapter = new ScheduleAdapter(this, R.layout.schedule_row,
					mItems, title, showTime);
		} else {
			mScheduleAdapter = new ScheduleAdapter(this, R.layout.schedule_row,
					mItems);
		}
		ListView ScheduleList = (ListView) findViewById(R.id.schedule_list);
		ScheduleList.setAdapter(mScheduleAdapter);
		ScheduleList.setOnItemClickListener(this);

		// This runs after the adapter is attached, so the `notifyDataSetChanged` at the end of
		// `populateList` refreshes the visible list.
		populateList(channelId);

		// Navigation icons
		ImageView next = (ImageView) findViewById(R.id.schedule_next);
		next.setOnClickListener(this);

		ImageView prev = (ImageView) findViewById(R.id.schedule_prev);
		prev.setOnClickListener(this);
	}

	/**
	 * Rebuilds `mItems` from the database for the given channel and `mSelectedDate`, then updates
	 * the channel and date labels. The list is cleared first, so a negative id or an empty cursor
	 * leaves it empty instead of keeping the previous day's rows.
	 */
	private void populateList(int channelId) {
		Log.d(TAG, "Populating channel " + channelId);
		mItems.clear();
		if (channelId >= 0) {
			TextView channelLbl = (TextView) findViewById(R.id.schedule_channel);
			channelLbl.setText(getIntent()
					.getStringExtra("channel"));

			TextView dateText = (TextView) findViewById(R.id.schedule_date);
			dateText.setText(mDayFirstFormatter.format(mSelectedDate));

			// The query key is the yyyy-MM-dd form of the selected day, while the label above
			// shows dd-MM-yyyy.
			String dbDateFormat = mYearFirstFormatter.format(mSelectedDate);
			Cursor c = mScheduleDBAdapter.fetchByChannelIdAndDate(channelId,
					dbDateFormat);
			if (null != c) {
				if (c.moveToFirst()) {
					do {
						Schedule schedule = new Schedule();
						schedule.setDate(c.getString(c
								.getColumnIndex("date")));
						schedule.setTime(c.getString(c
								.getColumnIndex("time")));
						schedule.setTitle(c.getString(c
								.getColumnIndex("title")));
						schedule.setDuration(c.getString(c
								.getColumnIndex("duration")));

						mItems.add(schedule);
					} while (c.moveToNext());
				}
				// The cursor is closed only after every row has been copied into `Schedule`
				// objects.
				c.close();
			}
		}
		mScheduleAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View layout,
			int position, long id) {
		// Keeps the tapped show for state saving and setAlarm, then opens ShareActivity with its
		// TV_ALARM type.
		mSchedule = (Schedule) adapterView.getAdapter()
				.getItem(position);

		Intent i = new Intent(ScheduleActivity.this, ShareActivity.class);
		i.putExtra("type", ShareActivity.TV_ALARM);
		i.putExtra("date", mSchedule.getDate().trim());
		i.putExtra("time", mSchedule.getTime().trim());
		i.putExtra("title", mSchedule.getTitle());
		i.putExtra("channel", getIntent().getStringExtra("channel"));

		startActivity(i);
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (null != mSchedule) {
			outState.putString("title", mSchedule.getTitle());
			outState.putString("date", mSchedule.getDate());
			outState.putString("time", mSchedule.getTime());
			outState.putString("duration", mSchedule.getDuration());
			super.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Rebuilds the tapped show from the keys written in `onSaveInstanceState`, so a reminder
		// can still be set after the activity is recreated.
		mSchedule = new Schedule();
		mSchedule.setTitle(savedInstanceState.getString("title"));

		mSchedule.setDate(savedInstanceState.getString("date"));
		mSchedule.setTime(savedInstanceState.getString("time"));
		mSchedule.setDuration(savedInstanceState.getString("duration"));

		super.onRestoreInstanceState(savedInstanceState);
	}

	private static final int ALARM_TIME_DIALOG = 0;

	private static final int DATE_PICKER_DIALOG = 1;

	private int mDay;

	private int mYear;

	private int mMonth;

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed-dialog callback: the platform calls it once per id and then reuses the returned
		// dialog on later `showDialog` calls.
		Dialog dialog = null;
		switch (id) {
		case ALARM_TIME_DIALOG:
			CharSequence[] items = { "1 minute before show",
					"5 minute before show", "10 minute before show", "15 minute before show" };

			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(this, R.style.dialog));
			builder.setTitle("Alarm Time");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// The item index 0 to 3 matches `ONE_MINUTE` to `FIFTEEN_MINUTE`.
					setAlarm(item);
				}
			});
			dialog = builder.create();
			break;
		case DATE_PICKER_DIALOG:
			// The picker opens on the current day, not on `mSelectedDate`.
			Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);

			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}

	/**
	 * Builds the alarm time from the show's date and HH:mm start time, then moves it back by the
	 * chosen lead time. For example, a start of "21:00" with choice `TEN_MINUTE` gives 20:50 on
	 * that date. Seconds and milliseconds keep the current clock values, because
	 * `Calendar.getInstance` starts from now.
	 */
	private void setAlarm(int choice) {

		String[] splittedTime = mSchedule.getTime().trim().split(":");

		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(mDayFirstFormatter.parse(mSchedule.getDate()));
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(splittedTime[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(splittedTime[1]));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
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
		intent.putExtra("channel", getIntent().getStringExtra("channel"));

		Log.d(TAG, "intent for pendingIntent " + mSchedule.getTitle() + " "
				+ mSchedule.getTime());

		// The same component, request code 0 and `FLAG_UPDATE_CURRENT` reuse one `PendingIntent`
		// with refreshed extras. `AlarmManager.set` then replaces any earlier alarm from here, so
		// only the latest one is pending.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);

		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				sender);

		// The shared formatter is switched to include the time only for the toast, then restored.
		// `populateList` and the date parsing depend on the plain dd-MM-yyyy pattern.
		mDayFirstFormatter.applyPattern("dd-MM-yyyy HH:mm");
		createCustomToast("Setting alarm at " + mDayFirstFormatter.format(cal.getTime()));
		mDayFirstFormatter.applyPattern("dd-MM-yyyy");
	}
	
	/**
	 * Shows a long, centred toast built from `toast_layout`, with the message in its `text` view.
	 */
	private void createCustomToast(String message) {
		// custom toast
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
		// Tags the search request so the search handler knows it came from the Indovision
		// schedule.
		appData.putInt("type", Main.TYPE_INDOVISION);
		startSearch(null, false, appData, false);
		return true;
	}

	// set date listener
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Keeps the picked day but the current time of day, then reloads the list for the channel
		// id taken again from the intent.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, mYear);
			cal.set(Calendar.MONTH, mMonth);
			cal.set(Calendar.DAY_OF_MONTH, mDay);
			mSelectedDate = cal.getTime();
			populateList(getIntent().getIntExtra("channelId", -1));
		}
	};

	@Override
	public void onClick(View v) {

		// Starts from the shown day; `Calendar.add` carries over month and year ends. For example,
		// adding one day to the 31st of December gives the 1st of January of the next year.
		Calendar cal = Calendar.getInstance();
		cal.setTime(mSelectedDate);
		
		switch (v.getId()) {
		case R.id.schedule_prev:	
			cal.add(Calendar.DATE, -1);
			mSelectedDate = cal.getTime();
			populateList(getIntent().getIntExtra("channelId", -1));
			break;

		case R.id.schedule_date:
			showDialog(DATE_PICKER_DIALOG);
			break;
		case R.id.schedule_next:
			cal.add(Calendar.DATE, 1);
			mSelectedDate = cal.getTime();
			populateList(getIntent().getIntExtra("channelId", -1));
			break;
		}

	}
}

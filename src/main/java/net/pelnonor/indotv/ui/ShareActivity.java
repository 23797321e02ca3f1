/*
 * Lets the user choose when a show or movie reminder should go off, and hands it to
 * `AlarmScheduleService`. The `type` extra picks which radio group is visible and which branch the
 * button runs. `TV_ALARM` subtracts a lead time from the show's start. `MOVIE_ALARM` puts the
 * alarm at a fixed hour on the given day. Both paths send an `ADD_ALARM` intent carrying the alarm
 * type, title, alarm time in epoch milliseconds and channel, show a toast and finish the activity.
 */
package net.pelnonor.indotv.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.pelnonor.indotv.R;
import net.pelnonor.indotv.service.AlarmScheduleService;

public class ShareActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "ShareActivity";

	private static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";

	private static final String FACEBOOK_PERMISSION = "publish_stream";

	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	private static final int GET_TWITTER_AUTH = 0;

	/**
	 * These hour values double as the case labels in `setHourlyAlarm`, which adds them to midnight
	 * of the given day.
	 */
	private static final int SIXTEEN_OCLOCK = 16;

	private static final int TWELVE_OCLOCK = 12;

	private static final int TEN_OCLOCK = 10;

	/**
	 * Lead-time codes passed from `onClick` to `setAlarm`; each case subtracts the matching number
	 * of minutes.
	 */
	private static final int ONE_MINUTE = 0;

	private static final int FIVE_MINUTE = 1;
	
	private static final int TEN_MINUTE = 2;
	
	private static final int FIFTEEN_MINUTE = 3;
	
    /**
     * Sent as the `type` extra by callers such as `ScheduleActivity`, and forwarded unchanged to
     * the service as `alarmType`.
     */
    public static final int TV_ALARM = 1;
    
    public static final int MOVIE_ALARM = 2;
    
    /**
     * This is -1 when the extra is missing; then neither radio group is changed and button clicks
     * do nothing.
     */
    private int mType;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_schedule);
		
		// get intent
		mType = getIntent().getIntExtra("type", -1);

		RadioGroup rgAlarm = (RadioGroup) findViewById(R.id.rgAlarm);
		
		RadioGroup rgHourlyAlarm = (RadioGroup) findViewById(R.id.rgHourlyAlarm);
		
		if (mType == MOVIE_ALARM) {
			rgAlarm.setVisibility(RadioGroup.GONE);
			rgHourlyAlarm.setVisibility(RadioGroup.VISIBLE);	
		} else if (mType == TV_ALARM) {
			rgHourlyAlarm.setVisibility(RadioGroup.GONE);
			rgAlarm.setVisibility(RadioGroup.VISIBLE);
		}

		Button btnSetAndShare = (Button) findViewById(R.id.btnSetAndShare);
		btnSetAndShare.setOnClickListener(this);
	}
	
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
	public void onClick(View v) {
		// `getChoice` returns -1 when no radio button is checked, which matches no case, so
		// nothing is scheduled and the screen stays open.
		if (mType == MOVIE_ALARM) {
			int choice = getChoice();

			switch (choice) {
			case R.id.radTenOClock:
				setHourlyAlarm(TEN_OCLOCK);
				break;
			case R.id.radTwelveOClock:
				setHourlyAlarm((TWELVE_OCLOCK));
				break;
			case R.id.radSixteenOClock:
				setHourlyAlarm(SIXTEEN_OCLOCK);
				break;
			}
		} else if (mType == TV_ALARM) {
			int choice = getChoice();

			switch (choice) {
			case R.id.radOneMinute:
				setAlarm(ONE_MINUTE);
				break;
			case R.id.radFiveMinute:
				setAlarm(FIVE_MINUTE);
				break;
			case R.id.radTenMinute:
				setAlarm(TEN_MINUTE);
				break;
			case R.id.radFiveteenMinute:
				setAlarm(FIFTEEN_MINUTE);
				break;
			}
		}
	}
	
	private int getChoice() {
		
		int choice = -1;
		if (mType == MOVIE_ALARM) {
			RadioGroup rgHourlyAlarm = (RadioGroup) findViewById(R.id.rgHourlyAlarm);
			choice = rgHourlyAlarm.getCheckedRadioButtonId();	
		} else if (mType == TV_ALARM) {
			RadioGroup rgAlarm = (RadioGroup) findViewById(R.id.rgAlarm);
			choice =  rgAlarm.getCheckedRadioButtonId();
		}
		return choice;
	}
	
	/**
	 * Parses the dd-MM-yyyy `date` extra to midnight of that day, then adds the chosen hours;
	 * `TWELVE_OCLOCK` gives noon of that day.
	 */
	private void setHourlyAlarm(int choice) {
		String dateString = getIntent().getStringExtra("date");
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(dateString));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		switch (choice) {
		case TEN_OCLOCK:
			cal.add(Calendar.HOUR_OF_DAY, 10);
			break;
		case TWELVE_OCLOCK:
			cal.add(Calendar.HOUR_OF_DAY, 12);
			break;
		case SIXTEEN_OCLOCK:
			cal.add(Calendar.HOUR_OF_DAY, 16);
			break;
		}

		Intent alarmScheduleIntent = new Intent(ShareActivity.this, AlarmScheduleService.class);
		alarmScheduleIntent.putExtra("type", AlarmScheduleService.ADD_ALARM);
		alarmScheduleIntent.putExtra("alarmType", mType);
		alarmScheduleIntent.putExtra("title", getIntent()
				.getStringExtra("title"));
		// The alarm time is sent as epoch milliseconds, not as text.
		alarmScheduleIntent.putExtra("time", cal.getTimeInMillis());
		alarmScheduleIntent.putExtra("channel", getIntent().getStringExtra("channel"));

		startService(alarmScheduleIntent);

		sdf.applyPattern("dd-MM-yyyy HH:mm");
		createCustomToast("Setting alarm at " + sdf.format(cal.getTimeInMillis()));
		
		// The activity closes right after the service is asked to add the alarm.
		finish();
	}

	/**
	 * Unlike `setHourlyAlarm`, this expects the date as yyyy-MM-dd and the time as HH:mm. For
	 * example, time "20:30" with `FIVE_MINUTE` gives an alarm at 20:25 on that date.
	 */
	private void setAlarm(int choice) {
		String[] splittedTime = getIntent().getStringExtra("time").split(":");
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat reverseSDF = new SimpleDateFormat("yyyy-MM-dd");
		try {
			String dateString = getIntent().getStringExtra("date");
			cal.setTime(reverseSDF.parse(dateString));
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
		
		// send intent to the alarm service to set alarm
		Intent alarmScheduleIntent = new Intent(ShareActivity.this, AlarmScheduleService.class);
		alarmScheduleIntent.putExtra("type", AlarmScheduleService.ADD_ALARM);
		alarmScheduleIntent.putExtra("alarmType", mType);
		alarmScheduleIntent.putExtra("title", getIntent()
				.getStringExtra("title"));
		alarmScheduleIntent.putExtra("time", cal.getTimeInMillis());
		alarmScheduleIntent.putExtra("channel", getIntent().getStringExtra("channel"));

		startService(alarmScheduleIntent);
		
		// The same formatter is reused with a new pattern to show the final date and time in the
		// toast.
		reverseSDF.applyPattern("dd-MM-yyyy HH:mm");
		createCustomToast("Setting alarm at " + reverseSDF.format(cal.getTimeInMillis()));

		finish();
	}
}

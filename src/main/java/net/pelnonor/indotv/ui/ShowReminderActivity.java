/*
 * Shows a reminder screen, filling its title, channel and time labels from the matching string
 * extras of the launching intent.
 */
package net.pelnonor.indotv.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import net.pelnonor.indotv.R;

public class ShowReminderActivity extends Activity {
	
	private static final String TAG = "Reminder Activity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_reminder);
		
		Intent intent = getIntent();
		
		TextView txtTitle = (TextView) findViewById(R.id.show_reminder_title);
		TextView txtChannel = (TextView) findViewById(R.id.show_reminder_channel);
		TextView txtTime = (TextView) findViewById(R.id.show_reminder_time);
		
		// A missing extra gives null, and `setText(null)` leaves that label empty.
		txtTitle.setText(intent.getStringExtra("title"));
		txtChannel.setText(intent.getStringExtra("channel"));
		txtTime.setText(intent.getStringExtra("time"));
	}

}

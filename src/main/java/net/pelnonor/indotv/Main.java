/*
 * Main screen activity: onCreate inflates the main layout and hooks two buttons to this activity,
 * and onClick opens the channel list or the reminder screen depending on which button was clicked.
 * Private helpers fill the database, either from assets through a populator or with fixed schedule
 * rows.
 */
package net.pelnonor.indotv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.pelnonor.indotv.db.ChannelDBAdapter;
import net.pelnonor.indotv.db.OpenDBHelper;
import net.pelnonor.indotv.db.ScheduleDBAdapter;
import net.pelnonor.indotv.ui.ChannelActivity;
import net.pelnonor.indotv.ui.ShowReminderActivity;
import net.pelnonor.indotv.util.IndovisionPopulator;

public class Main extends Activity implements View.OnClickListener{
	public static final int TYPE_INDOVISION = 1;
	public static final int TYPE_TV_STATION = 2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Button btnChannel = (Button)findViewById(R.id.btnChannel);
		// The activity itself is the listener, so both buttons go through the single onClick
		// switch below.
		btnChannel.setOnClickListener(this);
		
		Button btnReminder = (Button)findViewById(R.id.btnReminder);
		btnReminder.setOnClickListener(this);
	}
	
	private void insertDataFromAssets(){
		IndovisionPopulator i = new IndovisionPopulator(Main.this);
		i.parseChannels();
	}
	private void insertTVDataFromAssets(){
	}
	private void insertData(){
		
		// Both adapters share one helper and are opened before inserting, then closed in reverse
		// order.
		OpenDBHelper openDBHelper = new OpenDBHelper(this);
		ChannelDBAdapter channelDBAdapter = new ChannelDBAdapter(openDBHelper);
		channelDBAdapter.open();
		ScheduleDBAdapter dbAdapter = new ScheduleDBAdapter(openDBHelper);
		dbAdapter.open();
		dbAdapter.insertItem(7, "06-12-2010", "00:45", "Axe Murderer", "01:30");
		dbAdapter.insertItem(20, "05-12-2010", "02:15", "news 33333", "01:25");
		
		dbAdapter.close();
		channelDBAdapter.close();
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		// An id matching neither button falls through the switch without starting anything.
		switch(v.getId()){	
			case R.id.btnChannel: 
				intent = new Intent(this, ChannelActivity.class);
				startActivity(intent);
			break;
			case R.id.btnReminder: 
				intent = new Intent(this, ShowReminderActivity.class);
				startActivity(intent);
			break;
		}
	}
	
}

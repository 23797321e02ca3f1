/*
 * Lists the stored alarms and lets the user remove one. Tapping a row records its id in mAlarmId
 * and opens a confirmation dialog. Confirming calls removeAlarm, which rebuilds the PendingIntent
 * that AlarmScheduleService registered, cancels it in AlarmManager, deletes the row and reloads
 * the list. The id travels from the click to the dialog button only through mAlarmId.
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
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import net.pelnonor.indotv.R;
import net.pelnonor.indotv.adapter.AlarmScheduleAdapter;
import net.pelnonor.indotv.br.OneShotAlarm;
import net.pelnonor.indotv.db.AlarmDBAdapter;
import net.pelnonor.indotv.db.SingletonDB;
import net.pelnonor.indotv.model.AlarmSchedule;

public class AlarmScheduleListActivity extends Activity implements AdapterView.OnItemClickListener{

	private static final String TAG = "AlarmScheduleListActivity";
	
	private AlarmDBAdapter mAlarmDBAdapter;
	
	/**
	 * Set on each row click and read when the dialog's Yes button runs; -1 until a row is clicked.
	 */
	private long mAlarmId;
	
	private static final int DIALOG_REMOVE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_schedule_list);
		
		mAlarmDBAdapter = SingletonDB.getDB(getApplicationContext()).getAlarmDBAdapter();
		populate();
		
		mAlarmId = -1;
	}

	private void populate(){
		
		ArrayList<AlarmSchedule> alarmSchedules = new ArrayList<AlarmSchedule>();
		
		Cursor c = mAlarmDBAdapter.fetchAllItemsOrderByTypeAndTime();
		// A null cursor still leaves an empty adapter on the list; rows appear in the order given
		// by type and then time.
		if(c != null){
			if(c.moveToFirst()){
				do{
					AlarmSchedule alarmSchedule = new AlarmSchedule();
					alarmSchedule.setAlarmId(c.getLong(c.getColumnIndex("_id")));
					alarmSchedule.setAlarmType(c.getInt(c.getColumnIndex("type")));
					alarmSchedule.setAlarmSchedule(c.getString(c.getColumnIndex("time")));
					alarmSchedule.setAlarmTitle(c.getString(c.getColumnIndex("title")));
					
					alarmSchedules.add(alarmSchedule);
					
				}while(c.moveToNext());
			}
			c.close();
		}
		
		ListView list = (ListView)findViewById(R.id.lstAlarmSchedule);
		
		AlarmScheduleAdapter adapter = new AlarmScheduleAdapter(this, 
				R.layout.alarm_schedule_row, 
				alarmSchedules);
		
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(this);
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Adapter la = (Adapter) parent.getAdapter();
		AlarmSchedule alarmSchedule = (AlarmSchedule) la.getItem(position);
		
		mAlarmId = alarmSchedule.getAlarmId();
		
		// The activity creates a managed dialog once and then reuses it, so the Yes handler must
		// read mAlarmId at click time rather than capture it when the dialog is built.
		showDialog(DIALOG_REMOVE);
	}
	
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alert = null;
		
		switch(id){
		case DIALOG_REMOVE:
			
			// Not cancelable, so Back does not close the dialog; only Yes or Cancel do.
			builder.setTitle("Remove")
					.setMessage("Remove Alarm?")
					.setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							removeAlarm();
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
	
			alert = builder.create();
			break;
		default:
			// Any other id gives no dialog.
			alert = null;
		}
		
		return alert;
	}
	
	protected void cancelNotification(){
	}
	
	protected void removeAlarm(){
		
		// When the row is missing, nothing is cancelled or deleted and the cursor is just closed;
		// only a null cursor logs the error.
		Cursor c = mAlarmDBAdapter.fetchItem(mAlarmId);
		
		if(c != null){
			if(c.moveToFirst()){
				
				String title = c.getString(c.getColumnIndex("title"));
				String time = c.getString(c.getColumnIndex("time"));
				String channel = c.getString(c.getColumnIndex("extra"));
				
				// AlarmManager matches by class and request code, not extras, so this intent finds
				// the alarm set by AlarmScheduleService; its extras mirror the stored row.
				Intent oneShotAlarmIntent = new Intent(this, OneShotAlarm.class);
				oneShotAlarmIntent.putExtra("alarmId", mAlarmId);
				oneShotAlarmIntent.putExtra("title", title);
				oneShotAlarmIntent.putExtra("time", time);
				oneShotAlarmIntent.putExtra("channel", channel);
				
				// Same folding as in AlarmScheduleService: row 7 gives request code 7 on both
				// sides.
				int intentAlarmId = (int) (mAlarmId % Integer.MAX_VALUE);
				
				PendingIntent sender = PendingIntent.getBroadcast(this, intentAlarmId, oneShotAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				Log.d(TAG, "Canceling alarm " + intentAlarmId);
				
				AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				
				// cancel the alarm
				alarmManager.cancel(sender);
				
				Log.d(TAG, "deleting alarm " + mAlarmId + " from database");
				
				mAlarmDBAdapter.deleteItem(mAlarmId);
				
				// Rebuilds the adapter so the deleted row leaves the list.
				populate();
			}
			c.close();
		}else{
			Log.e(TAG, "Couldn't find alarm : " + mAlarmId + " in the database");
		}
	}
	
}

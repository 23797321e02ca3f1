/*
 * Loads one channel's schedule text into the database. The constructor opens channel, schedule and
 * full-text adapters on one helper, populate() reads the stream and writes the rows, and close()
 * shuts the adapters. The text starts with an "id\nname" header, followed by "---"-separated day
 * blocks, each a date line followed by "time,title,duration" lines. Each valid schedule line is
 * written to the schedule table and, as a title with a "channel : date : time" string, to the
 * full-text table.
 */
package net.pelnonor.indotv.db;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

import net.pelnonor.common.util.MRStringUtil;
import net.pelnonor.indotv.model.Channel;

public class DBPopulator {
	
	private static final String TAG = "DBPopulator";
	
	public static final String INFO_SEPARATOR = " : ";
	
	private Context mContext;
	
	private ChannelDBAdapter mChannelDBAdapter;
	private ScheduleDBAdapter mScheduleDBAdapter;
	private FTSScheduleDBAdapter mFTSScheduleDBAdapter;

	public DBPopulator(Context context) {
		mContext = context;
		OpenDBHelper dbHelper = new OpenDBHelper(context);
		mChannelDBAdapter = new ChannelDBAdapter(dbHelper);
		mChannelDBAdapter.open();
		mScheduleDBAdapter = new ScheduleDBAdapter(dbHelper);
		mScheduleDBAdapter.open();
		mFTSScheduleDBAdapter = new FTSScheduleDBAdapter(dbHelper);
		mFTSScheduleDBAdapter.open();
		// Empties the channel and schedule tables each time a populator is built; the full-text
		// table is not cleared here.
		mChannelDBAdapter.deleteAll();
		mScheduleDBAdapter.deleteAll();
	}

	public void populate(InputStream is) {
		String content = readStream(is);
		insertToDB(content);
	}
	
	private String readStream(InputStream is) {
		return MRStringUtil.readStream(is);
	}
	
	private void insertToDB(String content) {
        // Empty input trims to "" and splits into [""], so no channel row is written and
        // insertSchedule's loop does not run.
        String[] splitedContent = content.trim().split("---");
        Channel channel = insertChannel(splitedContent[0]);
        insertSchedule(channel, splitedContent); 
	}
	
	private Channel insertChannel(String headerString) {
		String[] splitedChannel = headerString.split("\n");		
		Channel channel = new Channel();
		// "12\nNews TV\n" splits into ["12", "News TV"] because split drops trailing empty
		// strings. Any other line count leaves the Channel unfilled and writes no channel row, yet
		// the schedules still use it. A non-numeric id makes parseInt throw NumberFormatException.
		if(splitedChannel.length==2) {
			channel.setChannelId(Integer.parseInt(splitedChannel[0]));
			channel.setChannel(splitedChannel[1]);			
			mChannelDBAdapter.insertItem(channel.getChannelId(), channel.getChannel(), "");
		}
		return channel;
    }
	
	private void insertSchedule(Channel channel, String splitedContent[]) {
		// 1st splitedContent is a header (channel)
		// rest are schedules on that channel
		for(int i = 1; i < splitedContent.length; i++){
			String[] daySchedule = splitedContent[i].trim().split("\n");
			// A block with only a date line has nothing to insert and is skipped.
			if(daySchedule.length > 1) {
				String date = daySchedule[0];
				Log.d(TAG, "date " + date);
				for(int j = 1; j < daySchedule.length; j++){
					String[] splittedSchedule = daySchedule[j].split(",");
					if(splittedSchedule.length>=3) {
						String time = splittedSchedule[0];
						String title = splittedSchedule[1];
						String duration = splittedSchedule[2];
						mScheduleDBAdapter.insertItem(channel.getChannelId(), date, time, title, duration);
						// Channel "News TV", date "Mon" and time "20:00" give the info string
						// "News TV : Mon : 20:00".
						mFTSScheduleDBAdapter.insertItem(title, channel.getChannel() + INFO_SEPARATOR + date + INFO_SEPARATOR + time);
					} else {
						Log.d(TAG, "Data Format Error " + daySchedule[j]);
					}
				}
			}
		}

	}
	
	/**
	 * All three adapters share one helper, so each of these calls closes the same database.
	 */
	public void close() {
		mChannelDBAdapter.close();
		mScheduleDBAdapter.close();
		mFTSScheduleDBAdapter.close();
	}
}

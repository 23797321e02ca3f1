package net.pelnonor.indotv.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.pelnonor.indotv.R;
import net.pelnonor.indotv.db.AlarmDBAdapter;
import net.pelnonor.indotv.model.AlarmSchedule;

/**
 * Binds AlarmSchedule items to alarm_schedule_row views, one row per list position.
 */
public class AlarmScheduleAdapter extends ArrayAdapter<AlarmSchedule> {
	
	private Context context;
	
	private LayoutInflater mInflater;	
	private ArrayList<AlarmSchedule> items;

	/**
	 * Decoded once in the constructor and shared by every row, so getView never loads a drawable.
	 */
	private Drawable mImageI;
	private Drawable mImageR;

	static class ViewHolder {
		ImageView imgScheduleType;
		TextView  txtAlarmSchedule;
		TextView  txtAlarmTitle;
	}

	/**
	 * Adapter for the alarm schedule list
	 * @param context
	 * @param textViewResourceId
	 * @param items
	 */
	public AlarmScheduleAdapter(Context context, int textViewResourceId, ArrayList<AlarmSchedule> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		
		mInflater  = LayoutInflater.from(context);

		// cache the alarm type icons
		mImageI = context.getResources().getDrawable(R.drawable.ic_alarm_type_i);
		mImageR = context.getResources().getDrawable(R.drawable.ic_alarm_type_r);
	}

	@Override
	//Override the getView method of the adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		//If there is no view to reuse, inflate a layout
		if (convertView == null) {
			// Inflated without a parent, so layout_* attributes on the row's root element are not
			// applied.
			convertView = mInflater.inflate(R.layout.alarm_schedule_row, null);

            holder = new ViewHolder();
			holder.imgScheduleType    = (ImageView) convertView.findViewById(R.id.imgAlarmType);
        	holder.txtAlarmSchedule   = (TextView) convertView.findViewById(R.id.txtAlarmSchedule);
        	holder.txtAlarmTitle      = (TextView) convertView.findViewById(R.id.txtAlarmTitle);

            // The holder rides on the view's tag so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

		//Bind the item at this position to the row
		AlarmSchedule alarmSchedule = items.get(position);
		// A null item leaves the recycled row showing whatever it last displayed.
		if (alarmSchedule != null) {
			// release-date alarms use the "R" icon, everything else the "I" icon
			if (alarmSchedule.getAlarmType() == AlarmDBAdapter.TYPE_RELEASE_DATE) {
				holder.imgScheduleType.setImageDrawable(mImageR);
			} else {
				holder.imgScheduleType.setImageDrawable(mImageI);
			}
			// For an object value, String.valueOf turns null into the text "null" instead of
			// throwing.
			holder.txtAlarmSchedule.setText(String.valueOf(alarmSchedule.getAlarmSchedule()));
			holder.txtAlarmTitle.setText(String.valueOf(alarmSchedule.getAlarmTitle()));
		}

		//Return the view
		return convertView;

	}
	
}

package net.pelnonor.indotv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.indotv.R;
import net.pelnonor.indotv.model.Schedule;

/**
 * Lists schedule_row items and can highlight the one row whose time and title match a given show.
 */
public class ScheduleAdapter extends ArrayAdapter {

  private Context mContext;

  private LayoutInflater mInflater;
  private ArrayList<Schedule> mItems;

  private String mTitle;
  private String mShowTime;

  static class ViewHolder {
    TextView time;
    TextView title;
    TextView duration;
  }

  /**
   * Adapter for the schedule list
   * @param context
   * @param textViewResourceId
   * @param Objects
   */
  public ScheduleAdapter(Context context, int textViewResourceId,
      List Objects) {
    // With this constructor mTitle and mShowTime stay null, and equalsIgnoreCase(null) is false,
    // so no row is highlighted.
    super(context, textViewResourceId, Objects);
    mContext = context;
    mItems   = (ArrayList<Schedule>) Objects;

    mInflater  = LayoutInflater.from(context);
  }

  /**
   * If the title and time of a show are passed into this adapter, then each
   * individual row item is compared to them, to see if it matches this one
   * @param context
   * @param textViewResourceId
   * @param Objects
   * @param title - of the highlighted show
   * @param showTime - of the highlighted show
   */
  public ScheduleAdapter(Context context, int textViewResourceId,
      List Objects, String title, String showTime) {
    // Both title and showTime must match, ignoring case, for a row to be highlighted.
    super(context, textViewResourceId, Objects);
    mContext  = context;
    mItems    = (ArrayList<Schedule>) Objects;
    mTitle    = title;
    mShowTime = showTime;

    mInflater  = LayoutInflater.from(context);
  }

  @Override
//Override the getView method of the adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

  //If there is no view to reuse, inflate a layout
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.schedule_row, null);

            holder = new ViewHolder();
            holder.time     = (TextView) convertView.findViewById(R.id.schedule_time);
            holder.title    = (TextView) convertView.findViewById(R.id.schedule_title);
            holder.duration = (TextView) convertView.findViewById(R.id.schedule_duration);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

  //Bind the item at this position to the row
        Schedule schedule = (Schedule)mItems.get(position);
        // getTime and getTitle must be non-null here, since equalsIgnoreCase is called on them.
        if (schedule != null) {

            // if the time we're painting matches our schedule time, then
            // it should be highlighted, otherwise the highlight is cleared
           if (schedule.getTime().equalsIgnoreCase(mShowTime) && 
               schedule.getTitle().equalsIgnoreCase(mTitle)) {  
               int highlight = getContext().getResources().getColor(R.color.orange_brown);
               convertView.setBackgroundColor(highlight);
               holder.time.setBackgroundColor(highlight);
               holder.title.setBackgroundColor(highlight);
               holder.duration.setBackgroundColor(highlight);
           } else {
               // 0 is fully transparent; the reset is needed because a recycled view may still
               // carry the highlight from a previously matched row.
               convertView.setBackgroundColor(0);
               holder.time.setBackgroundColor(0);
               holder.title.setBackgroundColor(0);
               holder.duration.setBackgroundColor(0);
           }
           
            holder.time.setText(schedule.getTime());
            holder.title.setText(schedule.getTitle());
            holder.duration.setText(schedule.getDuration());

        }

//Return the view
        return convertView;

    }
    
}

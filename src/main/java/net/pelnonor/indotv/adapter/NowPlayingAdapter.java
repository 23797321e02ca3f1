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
 * Shows the channel, time and title of each Schedule in now_playing_row.
 */
public class NowPlayingAdapter extends ArrayAdapter {

  private Context mContext;

  private LayoutInflater mInflater;
  private ArrayList<Schedule> mItems;

  private String mTitle;
  private String mShowTime;

  static class ViewHolder {
    TextView channel;
    TextView date;
    TextView show;
  }

  /**
   * Adapter for the now playing list
   * @param context
   * @param textViewResourceId
   * @param Objects
   */
  public NowPlayingAdapter(Context context, int textViewResourceId,
      List Objects) {
    super(context, textViewResourceId, Objects);
    mContext = context;
    // Must be an ArrayList, or this cast throws; elements are cast to Schedule only in getView.
    mItems   = (ArrayList<Schedule>) Objects;

    mInflater  = LayoutInflater.from(context);
  }

  @Override
//Override the getView method of the adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

  //If there is no view to reuse, inflate a layout
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.now_playing_row, null);

            holder = new ViewHolder();
            holder.channel = (TextView) convertView.findViewById(R.id.nowplaying_channel);
            holder.date    = (TextView) convertView.findViewById(R.id.nowplaying_date);
            holder.show    = (TextView) convertView.findViewById(R.id.nowplaying_show);

            // Holder stored on the tag so reused rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

  //Bind the item at this position to the row
        Schedule schedule = (Schedule)mItems.get(position);
        // A null entry leaves the recycled row's previous texts in place.
        if (schedule != null) {
            holder.channel.setText(schedule.getChannel());
            holder.date.setText(schedule.getTime());
            holder.show.setText(schedule.getTitle());
        }

//Return the view
        return convertView;

    }
    
}

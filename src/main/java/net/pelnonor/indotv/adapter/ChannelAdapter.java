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
import net.pelnonor.indotv.model.Channel;

/**
 * Rows are read from items, which is the same list handed to super, so positions match getItem.
 */
public class ChannelAdapter extends ArrayAdapter {

  private Context context;

  private LayoutInflater mInflater;
  private ArrayList<Channel> items;

  static class ViewHolder {
    TextView name;
    TextView channelId;
  }

  /**
   * Adapter for the channels list
   * @param context
   * @param textViewResourceId
   * @param Objects
   */
  public ChannelAdapter(Context context, int textViewResourceId,
      List Objects) {
    super(context, textViewResourceId, Objects);
    this.context = context;
    // The list must be an ArrayList, or this cast throws; its elements are only checked when cast
    // to Channel in getView.
    items = (ArrayList<Channel>) Objects;

    mInflater  = LayoutInflater.from(context);
  }

  @Override
//Override the getView method of the adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

  //If there is no view to reuse, inflate a layout
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.channel_row, null);

            holder = new ViewHolder();
            holder.name      = (TextView) convertView.findViewById(R.id.channel_name);
            holder.channelId = (TextView) convertView.findViewById(R.id.channel_id);

            // Holder kept on the tag so reused rows skip the findViewById lookups.
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

  //Bind the item at this position to the row
        Channel channel = (Channel)items.get(position);
        // A null entry leaves the recycled row's previous name and id in place.
        if (channel != null) {
            holder.name.setText(channel.getChannel());
            holder.channelId.setText(String.valueOf(channel.getChannelId()));
        }
//Return the view
        return convertView;

    }

}

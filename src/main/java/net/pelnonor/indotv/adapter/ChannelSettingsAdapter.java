package net.pelnonor.indotv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.pelnonor.indotv.R;
import net.pelnonor.indotv.db.ChannelDBAdapter;
import net.pelnonor.indotv.db.SingletonDB;
import net.pelnonor.indotv.db.StationDBAdapter;
import net.pelnonor.indotv.model.Channel;

/**
 * Rows of channels with a checkmark; a toggle writes the DB, the in-memory Channel and the
 * "Indovision" station flag together.
 */
public class ChannelSettingsAdapter extends ArrayAdapter {

	private LayoutInflater mInflater;
	private List<Channel>  mItems;

	// to allow toggle of checkboxes
	private ChannelDBAdapter mChannelDBAdapter;
	private StationDBAdapter mStationDBAdapter;

	// cache the selection checkmark image
	private Bitmap mBoxSelected;
	private Bitmap mBoxUnselected;

	static class ViewHolder {
		TextView  txtStationSettingsLabel;
		ImageView imgSelected;
	}

	/**
	 * Adapter for the channel list in the channel settings
	 * @param context
	 * @param textViewResourceId
	 * @param Objects
	 */
	public ChannelSettingsAdapter(Context context, int textViewResourceId, List<Channel> Objects) {
		super(context, textViewResourceId, Objects);

		// mItems is the list given to super, so positions here match getItem and getCount.
		mItems = Objects;

		mInflater  = LayoutInflater.from(context);

		mBoxSelected   = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_box_selected);
		mBoxUnselected = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_box_unselected);
		
		// getContext() returns the context passed to super, so these lookups must stay after the
		// super call.
		mChannelDBAdapter = SingletonDB.getDB(getContext()).getChannelDBAdapter();
		mStationDBAdapter = SingletonDB.getDB(getContext()).getStationDBAdapter();
	}

	@Override
	//Override the getView method of the adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		//If there is no view to reuse, inflate a layout
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.station_settings_row, null);

            holder = new ViewHolder();
            holder.txtStationSettingsLabel   = (TextView) convertView.findViewById(R.id.txtStationSettingsLabel);
            holder.imgSelected = (ImageView) convertView.findViewById(R.id.imgSelected);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

		//Bind the item at this position to the row
		Channel channel = (Channel)mItems.get(position);
		if (channel != null) {
			holder.txtStationSettingsLabel.setText(channel.getChannel());

			if (channel.isSelected()) {
				holder.imgSelected.setImageBitmap(mBoxSelected);				
			} else {
				holder.imgSelected.setImageBitmap(mBoxUnselected);				
			}

		}

		//Return the view
		return convertView;

	}

	/**
	 * position must be within mItems, or get throws IndexOutOfBoundsException.
	 */
	public void toggle(int position) {
		// update the db for the clicked position item
		Channel channel = mItems.get(position);
		// The DB is written before the item flips, so isSelected still holds the old state here.
		if (channel.isSelected()) {
			mChannelDBAdapter.setInactive(channel.getChannel());
		} else {
			mChannelDBAdapter.setActive(channel.getChannel());
		}

		// then update the items
		channel.setSelected(!channel.isSelected());

		// update station settings as well
		boolean isOneSelected = mChannelDBAdapter.aChannelIsSelected();
		// Queried after the DB write above, so the result already counts this toggle; the station
		// is active exactly when the DB has at least one selected channel.
		if (isOneSelected) {
			mStationDBAdapter.setActive("Indovision");
		} else {
			mStationDBAdapter.setInactive("Indovision");
		}
		notifyDataSetChanged();

	}

	public void selectAll() {
		// update the db
		mChannelDBAdapter.setAllActive();

		// then update the items
		for (Channel channel : mItems) {
			channel.setSelected(true);
		}

		// update station settings as well
		mStationDBAdapter.setActive("Indovision");

		// The station was set active with no DB query, since every channel is now active; notify
		// redraws every checkmark.
		notifyDataSetChanged();
	}	

	public void unselectAll() {
		// update the db
		mChannelDBAdapter.setAllInactive();

		// then update the items
		for (Channel channel : mItems) {
			channel.setSelected(false);
		}

		// update station settings as well
		mStationDBAdapter.setInactive("Indovision");

		notifyDataSetChanged();
	}	

}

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
import net.pelnonor.indotv.db.SingletonDB;
import net.pelnonor.indotv.db.StationDBAdapter;
import net.pelnonor.indotv.model.Station;

/**
 * Station rows with a checkmark whose image also depends on the station type; toggle writes the DB
 * before flipping the in-memory flag.
 */
public class StationAdapter extends ArrayAdapter {

  private LayoutInflater mInflater;
  private List<Station>  mItems;

  // to allow toggle of checkboxes
  private StationDBAdapter mStationDBAdapter;

  // cache the selection checkmark image
  private Bitmap mBoxSelected;
  private Bitmap mBoxUnselected;
  /**
   * The mDBox pair is used for stations whose getType() is 10; every other type uses the mBox
   * pair.
   */
  private Bitmap mDBoxSelected;     // for digi channels
  private Bitmap mDBoxUnselected;

  static class ViewHolder {
    TextView  txtStationSettingsLabel;
    ImageView imgSelected;
  }

  /**
   * Adapter for the station list in the station settings activity
   * @param context
   * @param textViewResourceId
   * @param Objects
   */
  public StationAdapter(Context context, int textViewResourceId, List<Station> Objects) {
    super(context, textViewResourceId, Objects);

    mItems = Objects;

    mInflater  = LayoutInflater.from(context);

    mBoxSelected   = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_box_selected);
    mBoxUnselected = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_box_unselected);

    mDBoxSelected   = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_dbox_selected);
    mDBoxUnselected = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_dbox_unselected);

    // getContext() is the context given to super, so this must stay after the super call.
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
        Station station = mItems.get(position);
        // A null entry keeps the recycled row's previous label and image.
        if (station != null) {
            holder.txtStationSettingsLabel.setText(station.getName());

        // this station is of format digi tv
        // so should be using proper picture box
            if (station.getType() == 10) {
          if (station.isSelected()) {
                holder.imgSelected.setImageBitmap(mDBoxSelected);       
            } else {
                holder.imgSelected.setImageBitmap(mDBoxUnselected);       
            }
        } else {
            if (station.isSelected()) {
                holder.imgSelected.setImageBitmap(mBoxSelected);       
            } else {
                holder.imgSelected.setImageBitmap(mBoxUnselected);       
            }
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
        Station station = mItems.get(position);
        // isSelected still holds the old state here, so the DB receives the opposite of what the
        // row showed.
        if (station.isSelected()) {
            mStationDBAdapter.setInactive(station.getName());
        } else {
            mStationDBAdapter.setActive(station.getName());
        }
        
    // then update the items
        station.setSelected(!station.isSelected());

        // Redraws the rows so the checkmark matches the new flag.
        notifyDataSetChanged();

  }

}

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
 * Like ScheduleAdapter but tv_schedule_row has only time and title; it highlights the row matching
 * a given show.
 */
public class TVScheduleAdapter extends ArrayAdapter {
    
    private Context mContext;
    
    private LayoutInflater mInflater;
    private ArrayList<Schedule> mItems;
    
    private String mTitle;
    private String mShowTime;
    
    static class ViewHolder {
        TextView time;
        TextView title;
    }
    
    /**
     * Adapter for the schedule list
     * @param context
     * @param textViewResourceId
     * @param Objects
     */
    public TVScheduleAdapter(Context context, int textViewResourceId,
                           List Objects) {
        // mTitle and mShowTime stay null here; equalsIgnoreCase(null) is false, so no row is
        // highlighted.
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
    public TVScheduleAdapter(Context context, int textViewResourceId,
                           List Objects, String title, String showTime) {
        // A row is highlighted only when both its time and title equal these, ignoring case.
        super(context, textViewResourceId, Objects);
        mContext  = context;
        mItems    = (ArrayList<Schedule>) Objects;
        mTitle    = title;
        mShowTime = showTime;
        
        mInflater  = LayoutInflater.from(context);
    }
    
    @Override
    //Override the getView method of the adapter
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        
        //If there is no view to reuse, inflate a layout
        if (view == null) {
            view = mInflater.inflate(R.layout.tv_schedule_row, null);
            
            holder = new ViewHolder();
            holder.time     = (TextView) view.findViewById(R.id.tv_schedule_time);
            holder.title    = (TextView) view.findViewById(R.id.tv_schedule_title);
            
            // Holder kept on the tag so recycled rows skip findViewById.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        //Bind the item at this position to the row
        Schedule schedule = (Schedule)mItems.get(position);
        // getTime and getTitle must not be null, as equalsIgnoreCase is called on them. A null
        // entry leaves the recycled row unchanged.
        if (schedule != null) {
            
            // if the time we're painting matches our schedule time, then
            // it should be highlighted, otherwise the highlight is cleared
            if (schedule.getTime().equalsIgnoreCase(mShowTime) &&
                schedule.getTitle().equalsIgnoreCase(mTitle)) {
                int highlight = getContext().getResources().getColor(R.color.orange_brown);
                view.setBackgroundColor(highlight);
                holder.time.setBackgroundColor(highlight);
                holder.title.setBackgroundColor(highlight);
            } else {
                // 0 is transparent; clearing is needed because a recycled view may still carry
                // another row's highlight.
                view.setBackgroundColor(0);
                holder.time.setBackgroundColor(0);
                holder.title.setBackgroundColor(0);
            }
            
            holder.time.setText(schedule.getTime());
            holder.title.setText(schedule.getTitle());
        }

        //Return the view
        return view;
        
    }
    
}

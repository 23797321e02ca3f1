/*
 * Binds each UserChannel item to a row with two buttons, a content button showing the channel's
 * display name and an info button. Each bind gives both buttons one shared click listener that
 * holds the channel id. The listener reads the clicked button's String tag to choose which
 * activity to open, and passes the id as the long extra "userChannelId".
 */
package net.pelnonor.indotv.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.List;

import net.pelnonor.indotv.R;
import net.pelnonor.indotv.model.UserChannel;
import net.pelnonor.indotv.ui.UserChannelInfoActivity;
import net.pelnonor.indotv.ui.UserContentActivity;

public class UserChannelAdapter extends ArrayAdapter {
	
	private LayoutInflater mInflater;
    private List<UserChannel> mItems;
    
  /**
   * Caches the two buttons in the row's tag so recycled rows skip the findViewById lookups.
   */
  static class ViewHolder {
      Button btnContent;
      Button btnInfo;
  }
  
  /**
   * Adapter for the user channels list
   * @param context
   * @param textViewResourceId
   * @param Objects
   */
  public UserChannelAdapter(Context context, int textViewResourceId,
      List<UserChannel> Objects) {
    super(context, textViewResourceId, Objects);
    mInflater = LayoutInflater.from(context);
    mItems = Objects;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
      // The item is read before the view is reused, so a null item leaves a recycled row showing
      // the previous channel's text and still routing clicks to that channel.
      UserChannel userChannel = mItems.get(position);
      ViewHolder holder;
      
      //If there is no view to reuse, inflate a layout
      if (convertView == null) {
          convertView = mInflater.inflate(R.layout.user_channel_row, null);
          
          holder = new ViewHolder();
          
          holder.btnContent  = (Button)convertView.findViewById(R.id.btnContent);
          holder.btnInfo     = (Button)convertView.findViewById(R.id.btnInfo);
          
          convertView.setTag(holder);
      } else {
          holder = (ViewHolder) convertView.getTag();
      }
      
      if (userChannel != null) {
          holder.btnContent.setText(userChannel.getDisplayName());
          
          Log.d("User Channel Adapter", "Creating new UC Listener for " + userChannel.getId());
          // A fresh listener is made on every bind and replaces the old one, so a recycled row's
          // buttons always open the channel now bound to it rather than the one first shown in it.
          UserChannelListener listenerX = new UserChannelListener(getContext(), userChannel.getId());
          holder.btnContent.setOnClickListener(listenerX);
          // The button tags, separate from the row's ViewHolder tag, are the only thing onClick
          // uses to pick the target activity.
          holder.btnContent.setTag("content");
          
          holder.btnInfo.setOnClickListener(listenerX);
          holder.btnInfo.setTag("info");
      }
      
      return convertView;
  }
  
    private class UserChannelListener implements View.OnClickListener {
        private Context mContext;
        private long	mUserChannelId;
        private static final String TAG2 = "User Channel Listener";
        
        private UserChannelListener(Context context, long userChannelId) {
            mContext = context;
            mUserChannelId = userChannelId;
        }
        
        @Override
        public void onClick(View v) {
            if (v instanceof Button) {
            
                Object tag = v.getTag();
                // A null or non-String tag makes the click do nothing.
                if (tag != null && tag instanceof String) {
                    String text = (String) tag;
                    
                    Log.d(TAG2, "User channel tag : " + text);
                    
                    // Only the exact tag "info" opens the info screen. Any other string, including
                    // "content", falls through to the content screen.
                    if ("info".equals(text)) {
                        Intent intent = new Intent(mContext, UserChannelInfoActivity.class);
                        
                        Log.d(TAG2, "Button channel id : " + mUserChannelId);
                        intent.putExtra("userChannelId", mUserChannelId);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, UserContentActivity.class);
                        
                        Log.d(TAG2, "TextView channel id : " + mUserChannelId);
                        intent.putExtra("userChannelId", mUserChannelId);
                        mContext.startActivity(intent);
                    }
                }
            }
        }
    }
	
	
}

/*
 * Shows the details of one user channel, picked by the userChannelId extra, with its picture
 * stretched to the full screen width. populate reads the row and fills three text views, then
 * looks for the picture in local storage through ImageStoreUtil. If the picture is not stored,
 * DownloadImageTask fetches it on a background thread, saves it and shows it. fitImageLayout runs
 * after populate in onCreate and again after each download, because the height it sets depends on
 * whichever drawable the view holds at that moment.
 */
package net.pelnonor.indotv.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.pelnonor.indotv.R;
import net.pelnonor.indotv.db.SingletonDB;
import net.pelnonor.indotv.db.UserChannelDBAdapter;
import net.pelnonor.indotv.network.SimpleHttpRequestHelper;
import net.pelnonor.indotv.util.ImageStoreUtil;

public class UserChannelInfoActivity extends Activity {
	
	protected static final String TAG = "UserChannelInfoActivity";
	
	private UserChannelDBAdapter mUserChannelDBAdapter;
	private ImageView mImgInfo; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_channel_info);
		
		mUserChannelDBAdapter = SingletonDB.getDB(this).getUserChannelDBAdapter();
		
		mImgInfo = (ImageView) findViewById(R.id.imgInfo);
		
		populate();
		
		//Set width full and adjust its height proprtional to its original image
		this.fitImageLayout();
	}	
	
	private void populate()
	{	
		// A missing extra gives -1, which is passed to fetchItem as it is; when no row comes back
		// the text views are not filled.
		long userChannelId = getIntent().getLongExtra("userChannelId", -1);
		
		Cursor cursor = mUserChannelDBAdapter.fetchItem(userChannelId);
		
		if (cursor != null)
		{
			if(cursor.moveToFirst())
			{
				TextView txtChannelDisplayName = (TextView) findViewById(R.id.txtChannelDisplayName);
				TextView txtChannelSubDisplayName = (TextView) findViewById(R.id.txtChannelSubDisplayName);
				TextView txtChannelDescription = (TextView) findViewById(R.id.txtChannelDescription);
				
				txtChannelDisplayName.setText(cursor.getString(cursor.getColumnIndex("display_name")));
				txtChannelSubDisplayName.setText(cursor.getString(cursor.getColumnIndex("sub_display_name")));
				txtChannelDescription.setText(cursor.getString(cursor.getColumnIndex("description")));
				
				String imageName = cursor.getString(cursor.getColumnIndex("image_name"));
				
				Bitmap bitmap = ImageStoreUtil.getImage(getApplicationContext(), imageName);
				
				if(bitmap != null)
				{
					updateBitmap(bitmap);
				}
				else
				{
					// The application context is passed in, and the task keeps it so it can save
					// the image after the download.
					new DownloadImageTask().execute(getApplicationContext(), imageName);
				}
			}
			cursor.close();
		}
	}
	
	
	
    /**
     * Takes the context and the image name as an Object array and downloads the image in
     * doInBackground; onPostExecute then stores it locally and shows it on the UI thread. The two
     * fields carry the arguments from the background step to onPostExecute.
     */
    private class DownloadImageTask extends AsyncTask <Object, Integer, Bitmap>
    {
    	private Context mContext;
    	private String mImageName;
    	
    	@Override
		protected Bitmap doInBackground(Object... params)
        {
    		mContext = (Context) params[0];
			mImageName = (String) params[1];
			
			String syncURL = "http://www.media-server.example/IndoTVServer/uploads/usercontent/";
			
			Bitmap bitmap = null;
			
			try
			{
				// URLEncoder produces form encoding, so spaces come out as "+"; those are turned
				// into %20 for a URL path, e.g. "my logo.png" becomes "my%20logo.png", while a
				// real "+" was already encoded as %2B and is left alone.
				syncURL+=URLEncoder.encode(mImageName, "UTF-8").replace("+", "%20");
				Log.d(TAG, "Image path : " + syncURL);
				bitmap = SimpleHttpRequestHelper.getImageFromServer(syncURL);
				
			} catch (UnsupportedEncodingException e)
			{
				// On an encoding failure the bitmap stays null, and onPostExecute only logs it.
				e.printStackTrace();
			}
			
			return bitmap;
        }

        @Override
		protected void onProgressUpdate(Integer ... progress)
        {         
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
        	if(bitmap != null)
			{
        		ImageStoreUtil.saveImage(mContext, mImageName, bitmap);
				
				UserChannelInfoActivity.this.updateBitmap(bitmap);
				// The view now holds the downloaded bitmap, so the layout is fitted again to that
				// bitmap's proportions.
				UserChannelInfoActivity.this.fitImageLayout();
			}
			else
			{
				Log.e(TAG,"Bitmap is NULL!");
			}
        }
    }
    
    /**
     * Update Bitmap on UI Thread
     * 
     * @param bitmap
     */
    protected void updateBitmap(Bitmap bitmap)
    {
    	mImgInfo.setImageBitmap(bitmap);
    }
    

    
    private void fitImageLayout()
    {
        int iw, ih, dw; // ih / iw = dh / dw --> dh = ih * dw / iw
        
        // Sizes whatever drawable is set now: the stored bitmap if populate found one, otherwise
        // the layout's own image until the downloaded bitmap arrives and sizes it again.
        ih = mImgInfo.getDrawable().getIntrinsicHeight();
        iw = mImgInfo.getDrawable().getIntrinsicWidth();
 
        DisplayMetrics display = new DisplayMetrics(); 
        this.getWindowManager().getDefaultDisplay().getMetrics(display);
        dw = display.widthPixels;
        
        // Keeps the image's aspect ratio at full screen width, using integer division; e.g. a
        // 400x200 image on a screen 1080 pixels wide gives dh = 200 * 1080 / 400 = 540.
        int dh = ih * dw / iw;
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dw, dh);
               
        mImgInfo.setLayoutParams(params);
    }
    
	
}

/*
 * Plays the stream in the uri extra in a VideoView with a media controller, and titles the screen
 * with the station extra. initStream starts playback and a Runnable on the shared Handler that
 * checks the playback position once a second. The Runnable shows a message view while the position
 * stands still during playback. The mPlaying flag links these parts: onError and onDestroy clear
 * it, which stops the Runnable from posting itself again. Playback errors open dialogs through
 * showDialog, and the options menu resizes the video view.
 */
package net.pelnonor.indotv.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import net.pelnonor.common.util.VideoDimensionUtil;
import net.pelnonor.indotv.R;

public class VideoViewActivity extends Activity
{
	private static final String TAG = "VideoViewActivity";

	
	private VideoView mVideoPlayer;
	private TextView mTxtVideoMessage;
	protected int mFlag;
	
	final Handler handler = new Handler();

		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view);
		
		TextView stationName = (TextView) findViewById(R.id.txtStationName);
		String name = getIntent().getStringExtra("station");
		stationName.setText(name);
		
		mTxtVideoMessage = (TextView) findViewById(R.id.txtVideoMessage);
		
		mFlag = getIntent().getIntExtra("flag", -1);
			
		initStream();
	}	
	
	private void initStream()
	{		
		mVideoPlayer = (VideoView) findViewById(R.id.rstpVideoView);
		
		String uri = getIntent().getStringExtra("uri");
		Log.d(TAG, "Loading HLS Uri : " + uri);
		
		mVideoPlayer.setVideoURI(Uri.parse(uri));
				
		mVideoPlayer.setMediaController(new MediaController(this));
		mVideoPlayer.requestFocus();
		
		mVideoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				// Clearing the flag ends the once-a-second polling after the Runnable's next run.
				mPlaying = false;
				Log.e(TAG,"What : " + what + " extra " + extra );
				
				switch(what)
				{
					case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					{
						Log.e(TAG, "Server died");
						// The dialog ids are the error codes that onCreateDialog switches on.
						showDialog(MediaPlayer.MEDIA_ERROR_SERVER_DIED);
					}
					break;
					case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
					{
						Log.e(TAG, "Not valid for progressive playback");
						showDialog(MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK);
					}
					break;
				
					case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					{
					  Log.e(TAG, "Error Unknown");
					  showDialog(MediaPlayer.MEDIA_ERROR_UNKNOWN);
					}
					break;
				
					// Other error codes open no dialog.
					default:
						break;
				}
				
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and the completion listener is not called.
				return true;
			}
		});
		
		mVideoPlayer.start();
		mPlaying = true;
		
		// The first check runs at once; oldPosition starts at 0, so a playing stream that is still
		// at position 0 shows the message on that first run.
		handler.postDelayed(mRunnable, 0);
	}
	
	
	protected boolean mPlaying;
	Runnable mRunnable = new Runnable() {	
		
		protected int oldPosition;

		@Override
		public void run()
		{		
			int position = mVideoPlayer.getCurrentPosition();
						
			Log.d(TAG, "Current position " + position + " buffering " + mVideoPlayer.getBufferPercentage());
			// Two runs a second apart that read the same position while isPlaying is true count as
			// a stall; e.g. 5000 then 5000 shows the message, and a later 6000 hides it.
			if (oldPosition == position && mVideoPlayer.isPlaying())
			{
				// Show Video message
				mTxtVideoMessage.setVisibility(View.VISIBLE);		
			}
			else
			{
				// hide Video message
				mTxtVideoMessage.setVisibility(View.GONE);
			}
			oldPosition = position;
			
			Log.d(TAG, "playing flag " + mPlaying);
			
			if(mPlaying)
			{
				handler.postDelayed(mRunnable, 1000);
			}
		} 
	};
  
	
	@Override
	protected void onDestroy()
	{
		Log.d(TAG, "Destroying activity, stoping video player playbak!");
		mPlaying = false;
		if (mVideoPlayer.isPlaying())
		{
			mVideoPlayer.stopPlayback();
		}

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_video, menu);
		return true;
	}
	
	@Override
	@Deprecated
    protected Dialog onCreateDialog(int id) {
	    // showDialog creates each dialog once per id and reuses it afterwards; an id with no case
	    // gets a dialog with no title, message or button.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    switch (id) {
	    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
	      builder
		    .setTitle("Media Error")
		    .setMessage("Error !")
		    .setPositiveButton("OK",
		        new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int id) {
		            dialog.dismiss();
		          }
		        });
	      break;
	    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
	      builder
		    .setTitle("Media Error")
		    .setMessage("The server died")
		    .setPositiveButton("OK",
		        new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int id) {
		            dialog.dismiss();
		          }
		        });
	      break;
	    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
	      builder
		    .setTitle("Media Error")
		    .setMessage("Can't play media")
		    .setPositiveButton("OK",
		        new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int id) {
		            dialog.dismiss();
		          }
		        });
	      break;
	    }
	   return builder.create();
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each menu item passes its own mode number, 0 to 3, together with the display metrics to
		// VideoDimensionUtil.getParams, and the returned frame-layout size is applied to the video
		// view.
		VideoView rstpVideoView = (VideoView) findViewById(R.id.rstpVideoView);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		switch (item.getItemId())
		{
		case R.id.mItem_43:
		{
			FrameLayout.LayoutParams params = VideoDimensionUtil.getParams(0, metrics);
			rstpVideoView.setLayoutParams(params);
		}
		break;
		
		case R.id.mItem_169:
		{
			FrameLayout.LayoutParams params = VideoDimensionUtil.getParams(1, metrics);
			rstpVideoView.setLayoutParams(params);
		}
		break;
		
		case R.id.mItem_original:
		{
			FrameLayout.LayoutParams params = VideoDimensionUtil.getParams(2, metrics);
			rstpVideoView.setLayoutParams(params);
		}
		break;
		
		case R.id.mItem_maximum:
		{
			FrameLayout.LayoutParams params = VideoDimensionUtil.getParams(3, metrics);
			rstpVideoView.setLayoutParams(params);
		}
		break;

		default:
			break;
		}

		// requestLayout runs after every selection, including items that are not in the switch,
		// and true is always returned.
		rstpVideoView.requestLayout();

		return true;
	}
	

}

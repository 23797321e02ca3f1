/*
 * Plays one live stream whose address is fetched from a server and refreshed from time to time.
 * onCreate starts UserContentTask, whose JSON result is version-checked and yields the stream URI.
 * initStream attaches that URI to the VideoView and starts a one-second buffering monitor, and
 * startCountDown arms a timer that marks the URI stale after time milliseconds. When the stream
 * completes while still playing, a stale URI triggers a new fetch and a current one just restarts
 * the player. Errors stop the loop and show a dialog keyed by the error code.
 */
package net.pelnonor.indotv.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import net.pelnonor.indotv.exception.WrongVersionException;
import net.pelnonor.indotv.network.SimpleHttpRequestHelper;
import net.pelnonor.indotv.service.IndoTVSynchService;
import net.pelnonor.indotv.util.TapestryParamBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class JasaMargaPlayerActivity extends Activity {
	private static final String TAG = "JasaMargaPlayerActivity";
	private VideoView mVideoPlayer;
	private TextView mTxtVideoMessage;
	/**
	 * True from the start of playback until an error or onDestroy; it gates both the monitor's
	 * reposting and the restart on completion.
	 */
	protected boolean mPlaying;
	/**
	 * Set by the countdown's onFinish and cleared in onCreate and at each new countdown; it is
	 * read only when a stream completes.
	 */
	protected boolean mUpdateURL;
	private String mUserChannel;
	private String mLabel;
	private TapestryParamBuilder mParamBuilder;
	final Handler handler = new Handler();
	/**
	 * Refresh period in milliseconds: 180000 ms is three minutes before the stream URI is treated
	 * as stale.
	 */
	protected static int time = 180000;
	private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        TextView stationName = (TextView) findViewById(R.id.txtStationName);
        String name = getIntent().getStringExtra("label");
        stationName.setText(name);
        mTxtVideoMessage = (TextView) findViewById(R.id.txtVideoMessage);
        mParamBuilder = new TapestryParamBuilder();
        mUpdateURL = false;
        mUserChannel = getIntent().getStringExtra("userChannel");
        mLabel = getIntent().getStringExtra("label");
        Log.d(TAG, "getting HLS Uri for : " + mUserChannel + " " + mLabel);
        new UserContentTask().execute(mUserChannel, mLabel);
    }

	protected void initStream(String contentUri) {
        // This is called again on each refetch; it reuses the same VideoView, sets a new
        // MediaController and replaces the previous listeners.
        mVideoPlayer = (VideoView) findViewById(R.id.rstpVideoView);
        mVideoPlayer.setVideoURI(Uri.parse(contentUri));
        mVideoPlayer.setMediaController(new MediaController(this));
        mVideoPlayer.requestFocus();
        mVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.d(TAG, "Finished playing " + mp.getDuration());
				// A completion after onDestroy or an error finds mPlaying false, so nothing
				// restarts. Otherwise a stale URI (countdown finished) starts a new fetch whose
				// result calls initStream again, while a current one replays the same MediaPlayer.
				if(mPlaying){
					if(mUpdateURL){
						Log.d(TAG, "Updating Url");
						new UserContentTask().execute(mUserChannel, mLabel);
					}else{
						mp.start();
					}
				}
			}
        	
        });
        mVideoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mPlaying = false;
				Log.e(TAG, "What : " + what + " extra " +extra );
				// Only these three codes open a dialog; other what values are just logged.
				switch (what) {
					case MediaPlayer.MEDIA_ERROR_UNKNOWN:
						Log.e(TAG, "Error Unknown");
						showDialog(MediaPlayer.MEDIA_ERROR_UNKNOWN);
						break;
					case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
						Log.e(TAG, "Not valid for progressive playback");
						showDialog(MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK);
						break;
					case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
						Log.e(TAG, "Server died");
						showDialog(MediaPlayer.MEDIA_ERROR_SERVER_DIED);
						break;
				}
				// Returning true marks the error as handled, so the VideoView does not also call
				// the completion listener.
				return true;
			}
        });

        mVideoPlayer.start();
		mPlaying = true;
		// Starts the buffering monitor at once, in place of one a former stream left; it then
		// reposts itself every second while mPlaying is true.
		handler.removeCallbacks(mRunnable);
		handler.postDelayed(mRunnable, 0);
	}

	Runnable mRunnable = new Runnable() {

		// Position seen on the previous tick; it starts at 0.
		protected int oldPosition;

		@Override
		public void run() {
			int position = mVideoPlayer.getCurrentPosition();
			Log.d(TAG, "Current position " + position + " buffering " + mVideoPlayer.getBufferPercentage());
			// An unchanged position while the player reports playing means it is stalled, so the
			// buffering message shows. For example, 5000 ms on two ticks in a row shows it, and a
			// paused player hides it.
			if(oldPosition==position && mVideoPlayer.isPlaying()){
				// no move, still buffering
				mTxtVideoMessage.setVisibility(View.VISIBLE);
			}else{
				mTxtVideoMessage.setVisibility(View.GONE);
			}
			oldPosition = position;
			Log.d(TAG, "playing flag " + mPlaying);
			if(mPlaying){
				handler.postDelayed(mRunnable, 1000);
			}
		}
	};

	@Override
	protected void onDestroy() {
		Log.d(TAG, "Destroying activity, stoping video player playbak!");
		// Cleared first, so the monitor stops reposting and the completion listener does not
		// restart playback; the refresh timer goes too.
		mPlaying = false;
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mVideoPlayer != null) {
			if (mVideoPlayer.isPlaying()) {
				mVideoPlayer.stopPlayback();
			}
		}
		super.onDestroy();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video, menu);
        return true;
    }
    
    @Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once per id and then reused by showDialog. An id outside the
		// three cases gets an empty builder with no title or button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				builder.setTitle("Media Error").setMessage("Can't play media")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				builder.setTitle("Media Error").setMessage("The server died")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				builder.setTitle("Media Error").setMessage("Error !")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				break;
		}
		return builder.create();
	}
	
	private class UserContentTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            String userChannel = strings[0];
            String label = strings[1];
            String synchURL = "http://www.tvserver.example/IndoTVServer/sync/jasamargaSP.update/";
            // Runs off the UI thread. The request URL is the fixed sync path with the parameter
            // string from TapestryParamBuilder appended, and the raw response text goes to
            // onPostExecute.
            String parameter = mParamBuilder.build(userChannel, label);
            String result = SimpleHttpRequestHelper.getStringFromServer(synchURL + parameter);
            Log.d(TAG, "Content in async : " + result);
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
			Log.d(TAG, "Post Execute");
            // An empty response does nothing: no stream starts and no countdown is armed.
            if (!"".equalsIgnoreCase(result)) {
				try {
					JSONObject resultJSON = new JSONObject(result);
					// checkVersion runs before the content is read, so a WrongVersionException
					// skips playback and sends the WRONG_VERSION broadcast instead.
					IndoTVSynchService.checkVersion(resultJSON);
					// The stream URI is expected at user_content.content; a missing key throws
					// JSONException and shows the unknown-error dialog.
					String content = resultJSON.getJSONObject("user_content").getString("content");
					initStream(content);
					startCountDown();
				} catch (WrongVersionException e) {
					Log.w(TAG, "Wrong Version !");
					Log.d(TAG, "Broadcasting Wrong Version in Handler !");
					Intent intent = new Intent("net.pelnonor.indotv.WRONG_VERSION");
					sendBroadcast(intent);
				} catch (JSONException e) {
					e.printStackTrace();
					showDialog(MediaPlayer.MEDIA_ERROR_UNKNOWN);
				}
            }
        }

		protected void startCountDown() {
			// Clears the stale flag for the new URI. Each call builds and starts a new timer held
			// in mTimer; its ticks do nothing and its finish only sets the flag.
			mUpdateURL = false;
			mTimer = new CountDownTimer(time, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					mUpdateURL = true;
				}
			};
			mTimer.start();
		}
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		VideoView rstpVideoView = (VideoView) findViewById(R.id.rstpVideoView);
		// Each menu item maps to a mode index from 0 to 3 for VideoDimensionUtil.getParams, which
		// works from the display metrics. Any other item leaves the layout params unchanged but
		// still consumes the event.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		FrameLayout.LayoutParams params = null;
		switch (item.getItemId()) {
		case R.id.mItem_43:
			params = VideoDimensionUtil.getParams(0, metrics);
			rstpVideoView.setLayoutParams(params);
			break;
		case R.id.mItem_169:
			params = VideoDimensionUtil.getParams(1, metrics);
			rstpVideoView.setLayoutParams(params);
			break;
		case R.id.mItem_original:
			params = VideoDimensionUtil.getParams(2, metrics);
			rstpVideoView.setLayoutParams(params);
			break;
		case R.id.mItem_maximum:
			params = VideoDimensionUtil.getParams(3, metrics);
			rstpVideoView.setLayoutParams(params);
			break;
		}
		rstpVideoView.requestLayout();
		return true;
	}

}

/*
 * Checks whether the device can run the player package and, when it can't, helps the user get it.
 * check tests the SDK level, then reads the installed version through checkFlashAvailability. Each
 * case shows a dialog owned by the activity, and check returns at once without waiting for the
 * user's answer. Choosing to install calls installFlashFromAdobe, which queues a download, stores
 * its id in mQueue and registers a receiver that opens the installer when that download finishes.
 * mReceiver holds the one live receiver, so a new request can unregister the old one.
 */
package net.pelnonor.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class FlashChecker
{

	private static final String TAG    = "FlashChecker";
	private Activity  			mActivity;
	/**
	 * Id returned by DownloadManager.enqueue. The receiver matches completed downloads against it,
	 * so it always refers to the latest request.
	 */
	private long                mQueue;
	/**
	 * The currently registered completion receiver, or null. It is set to null once it has
	 * launched the installer.
	 */
	private BroadcastReceiver   mReceiver;
	private SharedPreferences   mSettings;
	
	public FlashChecker(Activity activity)
	{
		mActivity = activity;
		mSettings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
	}
	
	/**
	 * Returns true whenever some version is installed, even an old one. Returns false when the SDK
	 * is too low or nothing is found. The dialogs only inform the user and do not change the
	 * result.
	 */
	public boolean check()
	{		
		Log.i(TAG, "Checking for flash installation");
		
		//Check for  SDK Version
		if (!isVersionSupportFlash())
		{
			Log.d(TAG, "This version doesn't support flash");
			
			// show dialog for the user to let know
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage("The current android version, doesn't support flash")
			.setCancelable(false)
	  		.setPositiveButton("Ok", new DialogInterface.OnClickListener()
	  		{
	  			public void onClick(DialogInterface dialog, int id) 
	  			{
	  				dialog.cancel();
	      			}
	  		});
			
			AlertDialog alert = builder.create();
			alert.setOwnerActivity(mActivity);
			alert.show();

		}
		else
		{
			// Either -1 when the package is missing, or the leading digits of its version code.
			int version = checkFlashAvailability();

			Log.d(TAG, "Flash version : "+version);
			
			if (version < 0)
			{
				// show dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				
				builder.setMessage("Adobe has stop Flash player support from android market.\nDo you want to download from Adobe Server?\nPlease Note that we also don't give any support for this.")
					.setCancelable(false)
					.setPositiveButton("Install From Adobe", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							installFlashFromAdobe();

							Toast.makeText(mActivity, "Downloading.. please wait till download finish", Toast.LENGTH_SHORT).show();
	      				}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.cancel();
						}
					});
				
				AlertDialog alert = builder.create();
				alert.setOwnerActivity(mActivity);
	
				alert.show();
			}
			else
			{
				// Versions 0 to 10 get a warning but still count as installed below.
				if (version < 11)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					
					builder.setMessage("Your Adobe Flash player is out of date, known working version is : 11.1.115.54")
						.setCancelable(false)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id) 
							{
								dialog.cancel();
		      				}
						});
					
					AlertDialog alert = builder.create();
					alert.setOwnerActivity(mActivity);
					alert.show();
				}
				
				// we got flash installed
				return true;
			}
		}
		
		return false;
		
	}
	
	public boolean isVersionSupportFlash()
	{
		// SDK level 8 is the lowest accepted. Earlier levels get the unsupported dialog.
		if (android.os.Build.VERSION.SDK_INT >= 8)
		{
			return true;
		}
		
		return false;
		
	}
	
	public boolean isMarketAvailable()
	{
		// Returns true when the market package is found and both info objects are non-null. A
		// missing package throws NameNotFoundException, which gives false. The details are only
		// logged.
		try
		{
			PackageManager pm = mActivity.getPackageManager();
			
			ApplicationInfo ai = pm.getApplicationInfo("com.android.vending", 0);
			PackageInfo pi =pm.getPackageInfo("com.android.vending", 0);
			
			if (ai != null && pi != null)
			{
				Log.d(TAG, "Aplication info : Description res "+ai.descriptionRes);
				Log.d(TAG, "Label res "+ai.labelRes);
				Log.d(TAG, "Application name "+ai.name);
				Log.d(TAG, "Process name "+ai.processName);
	
				String versionName = pi.versionName;
				Log.d(TAG, "Package info : Version name"+versionName);
				Log.d(TAG, "Version code "+pi.versionCode);
				
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
	
	public int checkFlashAvailability()
	{
		try
		{
			PackageManager pm = mActivity.getPackageManager();
			
			//Get flash info 
			ApplicationInfo ai = pm.getApplicationInfo("com.adobe.flashplayer", 0);
			PackageInfo pi =pm.getPackageInfo("com.adobe.flashplayer", 0);
			
			if (ai != null && pi != null)
			{
				
				//Get the application information
				Log.d(TAG, "Aplication info : Description res "+ai.descriptionRes);
				Log.d(TAG, "Label res "+ai.labelRes);
				Log.d(TAG, "Application name "+ai.name);
				Log.d(TAG, "Process name "+ai.processName);
	
				String versionName = pi.versionName;
				Log.d(TAG, "Package info : Version name"+versionName);
				Log.d(TAG, "Version code "+pi.versionCode);
				
				int versionCode = pi.versionCode;
				// reduce the version code to its leading (major version) digits
		
				for (;versionCode >= 100;)
				{
					// For example, 11111 becomes 1111, then 111, then 11. A code already below 100
					// is returned unchanged, and 0 gives 0, which check treats as outdated.
					versionCode = versionCode/10;
				}
				
				return versionCode;
			}
			
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// flash is not installed
			Log.w(TAG, "Flash not found");
			
		}
		
		// Reached when the package is missing or either info object is null, and check reads this
		// as not installed.
		return -1;
	}
	
	// Install the Flash  by Android Market
	private void installFlashFromMarket()
	{
		
		Log.d(TAG, "Get intent for Installng FLASH from Android Market !");
		
		String packageName = "com.adobe.flashplayer";
		Intent intent = new Intent(Intent.ACTION_VIEW,
			    Uri.parse("market://details?id=" + packageName));
		// Opens the market details page for the package name through ACTION_VIEW.
		mActivity.startActivity(intent);
	}
	
	// Install the Flash by link from Adobe
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void installFlashFromAdobe()
	{
		Log.d(TAG, "Get intent for Installng FLASH from Adobe Server!");
		
		// DownloadManager exists from SDK level 9, so level 8 goes to the browser branch at the
		// end.
		if(Build.VERSION.SDK_INT > 8)
		{
			Uri downloadUri;
			final DownloadManager dm = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
		
			// Level 14 and above gets one installer build, and levels 9 to 13 another. Both are
			// saved in the public Downloads directory under the same file name.
			if (Build.VERSION.SDK_INT >= 14) 
			{
				final String url = "https://download.macromedia.com/pub/flashplayer/installers/archive/android/11.1.115.69/install_flash_player_ics.apk";
						
				downloadUri = Uri.parse(url);
			
				DownloadManager.Request request = new DownloadManager.Request(downloadUri);
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "install_flash_player.apk");
			
				mQueue = dm.enqueue(request);
			} 
			else if (Build.VERSION.SDK_INT > 8) 
			{
				final String url = "https://download.macromedia.com/pub/flashplayer/installers/archive/android/11.1.111.64/install_flash_player_pre_ics.apk";
							
				downloadUri = Uri.parse(url);
							
				DownloadManager.Request request = new DownloadManager.Request(downloadUri);
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "install_flash_player.apk");
				
				mQueue =  dm.enqueue(request);
			}
			
			// set the query filter to our previously Enqueued download; one receiver serves the latest
			if (mReceiver != null) mActivity.unregisterReceiver(mReceiver);
			// The receiver reads mQueue when the broadcast arrives, so it matches whichever
			// download was queued last.
			mReceiver = new BroadcastReceiver()
			{
				public void onReceive(Context context, Intent intent) 
				{
			      	String action = intent.getAction();
			     
					// check if the broadcast message is for our Enqueued download
			     	if( DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
			     	{
			     		DownloadManager.Query query = new DownloadManager.Query();
			     		// Filters to the queued download. Other finished downloads give an empty
			     		// cursor and are ignored.
			     		query.setFilterById(mQueue);
			     		Cursor c = dm.query(query);
			     		
			     		if (c.moveToFirst())
			     		{
			     			
			     			int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				     		// Only a successful download starts the installer. After a failure the
				     		// receiver stays registered until the next install request replaces
				     		// it.
				     		if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex))
				     		{
				     			String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				     			// The local URI is turned back into a file so a file URI can be
				     			// handed to the package installer.
				     			File mFile = new File(Uri.parse(uriString).getPath());
				     			 
					            Intent install = new Intent(Intent.ACTION_VIEW)
					               .setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
					     
					            mActivity.startActivity(install);
					            mActivity.unregisterReceiver(this);
					            mReceiver = null;
				     		}
			     		}
			     		// Closed after every query, including when no row matched.
			     		c.close();

			     	}
			    }
			};
		
			// Registered on the activity, so it must also be unregistered through the activity, as
			// done above and in onReceive.
			mActivity.registerReceiver(mReceiver, new IntentFilter( DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		
		}
		else
		{			
			// Without DownloadManager, the archive link is handed to whatever app views URLs.
			final String url = "https://download.macromedia.com/pub/flashplayer/installers/archive/android/11.1.111.19/install_flash_player_pre_ics.apk";

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mActivity.startActivity(intent);
		}
	}
	
}

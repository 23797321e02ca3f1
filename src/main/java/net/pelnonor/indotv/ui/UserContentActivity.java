/*
 * Lists the contents of one user channel, picked by the userChannelId extra, and opens the
 * matching player when an item is tapped. populate turns each content row into a UserContent and
 * makes this activity the click listener. onItemClick compares the item's type string with the
 * names of StreamItem.Type values. Depending on the type and on whether the API level is at least
 * 11, it starts a YouTube view, a Flash view, the link list, the standard video view,
 * JasaMargaPlayerActivity or the Vitamio player. FlashChecker and VitamioChecker guard the Flash
 * and Vitamio routes.
 */
package net.pelnonor.indotv.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import net.pelnonor.common.util.FlashChecker;
import net.pelnonor.indotv.R;
import net.pelnonor.indotv.adapter.UserContentAdapter;
import net.pelnonor.indotv.db.SingletonDB;
import net.pelnonor.indotv.db.UserChannelDBAdapter;
import net.pelnonor.indotv.db.UserContentDBAdapter;
import net.pelnonor.indotv.model.StreamItem;
import net.pelnonor.indotv.model.UserChannel;
import net.pelnonor.indotv.model.UserContent;
import net.pelnonor.indotv.util.VitamioChecker;

public class UserContentActivity extends Activity implements AdapterView.OnItemClickListener
{

	private UserContentDBAdapter mUserContentDBAdapter;
	private UserChannelDBAdapter mUserChannelDBAdapter;
	
	// Checker
	private FlashChecker mFlashChecker;

	private VitamioChecker mVitamioChecker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_content);

		mUserContentDBAdapter = SingletonDB.getDB(getApplicationContext()).getUserContentDBAdapter();
		mUserChannelDBAdapter = SingletonDB.getDB(getApplicationContext()).getUserChannelDBAdapter();

		mFlashChecker = new FlashChecker(this);
		mVitamioChecker = new VitamioChecker(this);
		
		populate();
	}

	private void populate()
	{
		long userChannelId = getIntent().getLongExtra("userChannelId", -1);
		
		Cursor cursor = mUserContentDBAdapter.fetchByChannelId(userChannelId);

		if (cursor != null)
		{
			// The adapter and the click listener are set only when the cursor has at least one
			// row; with no rows the list is left without an adapter.
			if (cursor.moveToFirst())
			{
				ArrayList<UserContent> userContents = new ArrayList<UserContent>();

				do
				{
					UserContent userConent = new UserContent();
					userConent.setLabel(cursor.getString(cursor.getColumnIndex("label")));
					userConent.setContent(cursor.getString(cursor.getColumnIndex("content")));
					userConent.setTags(cursor.getString(cursor.getColumnIndex("tags")));
					userConent.setType(cursor.getString(cursor.getColumnIndex("type")));
					userContents.add(userConent);
				} while (cursor.moveToNext());

				// Find the ListView resource.
				ListView list = (ListView) findViewById(R.id.userContentList);

				ListAdapter adapter = new UserContentAdapter(this, android.R.layout.simple_list_item_1, userContents);
				list.setAdapter(adapter);
				list.setOnItemClickListener(this);
			}
			cursor.close();
		}	
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View layout, int position, long id)
	{

		UserContent userContent = (UserContent) adapterView.getAdapter().getItem(position);
		
		// Types are stored as enum names, so a match needs the exact spelling, e.g. "YOUTUBE"; a
		// type that matches none of the branches is ignored.
		if(StreamItem.Type.YOUTUBE.name().equals(userContent.getType()))
		{
			// API 11 and above use YoutubeVideoView; older devices fall back to the Flash view,
			// and only when the Flash check passes.
			if (android.os.Build.VERSION.SDK_INT >= 11)
			{
				Intent in = new Intent(this,YoutubeVideoView.class );            
				in.putExtra("video", userContent.getContent());
				startActivity(in);
			}
			else
			{
				boolean flashOk = mFlashChecker.check();

				if (flashOk)
				{
					Intent intent = new Intent(this, FlashViewActivity.class);
					intent.putExtra("url", userContent.getContent());
					intent.putExtra("name", userContent.getLabel());
					intent.putExtra("tags", userContent.getTags());
					intent.putExtra("type", userContent.getType());
					startActivity(intent);
				}
				else
				{
					Toast.makeText(this, "No Flash, can't show channel", Toast.LENGTH_SHORT).show();
				}
			}
		}		
		else if (StreamItem.Type.FLASH_VIDEO.name().equals(userContent.getType()))
		{
			boolean flashOk = mFlashChecker.check();

			if (flashOk)
			{
				// Flash video goes through UserContentLinkActivity, which splits the content on
				// commas and forwards the chosen link with these same extras.
				Intent intent = new Intent(this, UserContentLinkActivity.class);
				intent.putExtra("url", userContent.getContent());
				intent.putExtra("name", userContent.getLabel());
				intent.putExtra("tags", userContent.getTags());
				intent.putExtra("type", userContent.getType());
				startActivity(intent);
			}
			else
			{
				Toast.makeText(this, "No Flash, can't show channel", Toast.LENGTH_SHORT).show();
			}
		}	
		else if(StreamItem.Type.HLS_VIDEO.name().equals(userContent.getType()))
		{			
			// Older devices play HLS through Vitamio instead of the platform VideoView.
			if (android.os.Build.VERSION.SDK_INT >= 11)
			{
				Intent i = new Intent(this, VideoViewActivity.class);				
				i.putExtra("station", userContent.getLabel());
				i.putExtra("uri", userContent.getContent());
				startActivity(i);
			}	
			else
			{
				this.playVitamio(userContent);
			}
		}
		else if(StreamItem.Type.HLS_3GP.name().equals(userContent.getType()))
		{
			if (android.os.Build.VERSION.SDK_INT >= 11)
			{
				Intent i = new Intent(this, JasaMargaPlayerActivity.class);
				// The channel is looked up again by the same extra so that its name can be passed
				// on; if no channel is found, an empty name is sent.
				UserChannel userChannel =  mUserChannelDBAdapter.getItemById(getIntent().getLongExtra("userChannelId", 0));
				if(userChannel != null)
				{
					i.putExtra("userChannel", userChannel.getName());
				}
				else
				{
					i.putExtra("userChannel", "");
				}
				
				i.putExtra("label", userContent.getLabel());
				startActivity(i);
			}	
			else
			{
				this.playVitamio(userContent);
			}
		}
		else if(StreamItem.Type.VITAMIO_VIDEO.name().equals(userContent.getType()))
		{
			this.playVitamio(userContent);
		}
	}

	/**
	 * Starts the Vitamio player with the label as station and the content as uri; when the Vitamio
	 * check fails, nothing is started here.
	 */
	private void playVitamio(UserContent userContent)
	{
		boolean vitamioOk = mVitamioChecker.check();

		if (vitamioOk)
		{			
			Intent i = new Intent(this, VitamioViewActivity.class);				
			i.putExtra("station", userContent.getLabel());
			i.putExtra("uri", userContent.getContent());
			startActivity(i);
		}
	}

}

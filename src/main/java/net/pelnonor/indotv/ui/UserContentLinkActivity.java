/*
 * Shows the comma-separated links from the url extra as a list. A tapped link opens in
 * FlashViewActivity with the name, tags and type extras this activity was started with. If the
 * Flash check fails, a toast is shown instead.
 */
package net.pelnonor.indotv.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import net.pelnonor.common.util.FlashChecker;
import net.pelnonor.indotv.R;

public class UserContentLinkActivity extends Activity implements AdapterView.OnItemClickListener
{

	// Checker
	private FlashChecker mFlashChecker;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_content);
		mFlashChecker = new FlashChecker(this);
		
		populate();
	}

    private void populate()
    {
    	ArrayList<String> links = new ArrayList<String>();
    	
    	String url = getIntent().getStringExtra("url");
    	
    	// if there are more than one link 
    	if(url.contains(","))
    	{
    		// split drops trailing empty strings but keeps inner ones, so "a,,b" lists three rows
    		// with an empty one in the middle, while "a,b," lists two.
    		String[] link = url.split(",");
    		
    		for(String string : link)
    		{
    			links.add(string);
    		}
    	}
    	else
    	{
    		// Without a comma the whole extra becomes the single row.
    		links.add(url);
    	}
    	
    	// Find the ListView resource.
    	ListView list = (ListView) findViewById(R.id.userContentList);

		ListAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, links);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View layout, int position, long id)
	{

		// The item is the link string itself, because the ArrayAdapter holds the split strings.
		String url = (String) adapterView.getAdapter().getItem(position);

		boolean flashOk = mFlashChecker.check();

		if (flashOk)
		{
			Intent intent = new Intent(this, FlashViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("name", getIntent().getStringExtra("name"));
			intent.putExtra("tags", getIntent().getStringExtra("tags"));
			intent.putExtra("type", getIntent().getStringExtra("type"));
			startActivity(intent);
		}
		else
		{
			Toast.makeText(this, "No Flash, can't show channel", Toast.LENGTH_SHORT).show();
		}
	}
	
}

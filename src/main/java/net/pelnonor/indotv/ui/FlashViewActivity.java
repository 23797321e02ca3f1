/*
 * Shows user content in a WebView, or hands a YouTube item to an outside viewer. User content is
 * built by joining asset HTML templates around the escaped name and stream URL, with the top
 * template chosen by screen orientation. For YouTube, a "Release Date" tag is shown, and the Tags
 * button reads it back from the label. It then opens ShareActivity to set a movie alarm. The inner
 * WebView and Chrome clients send outside links to other apps, report errors and page progress.
 * Page scripts can call into the activity through the "Android" interface.
 */
package net.pelnonor.indotv.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import net.pelnonor.common.util.MRStringUtil;
import net.pelnonor.indotv.R;
import net.pelnonor.indotv.model.StreamItem;

public class FlashViewActivity extends Activity implements View.OnClickListener {
	

	private static final String TAG = "FlashViewActivity";
	
	private WebView 		mWebView;
	
	private String mFlashURL;
	
	private String mName;
	
	/**
	 * Lets the inner client classes reach the activity for toasts and the window progress bar.
	 */
	final Activity  activity = this;
	
	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private Handler 		mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, otherwise the call throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		
		setContentView(R.layout.activity_flash_view);
		
		initiateWebView();
		
		Button btnTags = (Button)findViewById(R.id.btnTags);
		btnTags.setOnClickListener(this);
		
		
	    mFlashURL = getIntent().getStringExtra("url");
	    
	    mName = getIntent().getStringExtra("name");
	    
	    Log.d(TAG, "URL : " + mFlashURL);
	    
	    String type = getIntent().getStringExtra("type");
		String  tags = getIntent().getStringExtra("tags");
		
		Log.d(TAG, "first tag : " + tags);
		
	    // Any type other than YOUTUBE, including a missing one, is treated as user content.
	    if(StreamItem.Type.YOUTUBE.name().equals(type)){
	    	loadYoutube();
	    	interpretTags(tags);
	    }else{
	    	loadUserContent();
	    }
	}
	
	private void initiateWebView(){
		
		mWebView = (WebView)findViewById(R.id.webView);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setBuiltInZoomControls(true);
		
		mWebView.setWebViewClient(new MyWebViewClient());
	    mWebView.setWebChromeClient(new MyWebChromeClient());
	    
	    // Page scripts reach AndroidJavaScriptInterface under the name "Android".
	    mWebView.addJavascriptInterface(new AndroidJavaScriptInterface(), "Android");
	}
	
	private void loadUserContent(){
		
		// Only the top template changes with orientation; the bottom one is always taken from the
		// portrait folder.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	    	loadDataWithBaseURL("html/template_top.html", mName, mFlashURL, "html/template_bottom.html");
	    }else{
	    	loadDataWithBaseURL("html-land/template_top.html", mName, mFlashURL, "html/template_bottom.html");
	    }
	    
	}
	
	private void loadYoutube(){
		// The url extra is used as the YouTube video id, and the video opens in whatever app
		// handles VIEW; this activity stays open behind it.
		Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.youtube.com/watch?v="+mFlashURL));
		startActivity(viewIntent);
	}
	
	private void loadDataWithBaseURL(String fileNameTop, String name, String flashURL, String fileNameBottom){
		
		try {

			InputStream 		is_top = getAssets().open(fileNameTop);
			InputStream 		is_bottom = getAssets().open(fileNameBottom);
			
			String top = MRStringUtil.readStream(is_top);
			
			// The escaped name replaces the placeholder text in the top template; a null name
			// inserts nothing.
			top = top.replace("NamaStasiunTV", TextUtils.htmlEncode(name != null ? name : ""));
			
			String bottom = MRStringUtil.readStream(is_bottom);
			
			 
		    // The top template must end inside an open tag so this src attribute lands in that
		    // element before the bottom part closes it.
		    String result = top + "src=\""+ TextUtils.htmlEncode(flashURL != null ? flashURL : "") +"\" " + bottom;
		 
		    // The asset base URL lets relative links in the templates load other asset files.
		    mWebView.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "utf-8", null);
	    
		} catch (IOException e) {
			// A missing asset only logs the stack trace, leaving the WebView blank.
			e.printStackTrace();
		}
	}
	
	private void loadDataWithBaseURL(String fileName){
		
		try {

			InputStream 		is = getAssets().open(fileName);
			String result = MRStringUtil.readStream(is);
			
		    mWebView.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "utf-8", null);
	    
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView's resources once the activity is gone.
		mWebView.destroy();
	}
	
	private void interpretTags(String tags){
		
		Log.d(TAG, "Tags content " + tags);
		
		
		// A tag such as "Release Date : X" splits into two parts; a value with its own colon gives
		// three parts and nothing is shown.
		String data[] = tags.split(":");
		
		if(data.length == 2 && data[0].trim().equalsIgnoreCase("Release Date")){
			
			LinearLayout llTags = (LinearLayout)findViewById(R.id.llTags);
			TextView txtTagsLabel 		= (TextView)llTags.findViewById(R.id.txtTagsLabel);
			
			txtTagsLabel.setText(data[0].trim() + " : "  + data[1].trim());
			llTags.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onClick(View v) {
		
		
		if(v.getId() == R.id.btnTags){
			
			Log.d(TAG, "Button tags clicked!");
			
			LinearLayout llTags = (LinearLayout)findViewById(R.id.llTags);
			TextView txtTagsLabel = (TextView)llTags.findViewById(R.id.txtTagsLabel);
			
			String tagsLabel = txtTagsLabel.getText().toString();
			
			// The label holds "name : value" as written by interpretTags, so splitting on " : "
			// recovers the date text.
			if(tagsLabel.contains("Release Date")){
				
				String data[] = tagsLabel.split(" : ");
				if(data.length == 2){
					String releaseDate = data[1].trim();
					
					setAlarm(releaseDate);
				}
			}
		}
		
	}
	
	private void setAlarm(String releaseDate){
		
		// ShareActivity gets the date text, the content name and a fixed channel label for the
		// movie alarm.
		Intent i = new Intent(this, ShareActivity.class);
		i.putExtra("type", ShareActivity.MOVIE_ALARM);
		i.putExtra("date", releaseDate);
		i.putExtra("title", mName);
		i.putExtra("channel", "User Channel");
		
		startActivity(i);
	}
	
	final class AndroidJavaScriptInterface {
		
	    public void clickOnAndroid() {
	        // Script calls arrive off the UI thread, so the WebView call is posted to the
	        // main-thread handler.
	        mHandler.post(new Runnable() {
	            public void run() {
	            	mWebView.loadUrl("javascript:setSize()");
	            }
	        });
	    }
	}
	
	
	private class MyWebViewClient extends WebViewClient {
		
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        Uri uri = Uri.parse(url);
	        // A URL with no host gives null, which fails the check and opens in another app.
	        String host = uri.getHost();
	        if("www.app-site.example".equals(host)) {
	            // This is my web site, so do not override; let my WebView load the page
	            return false;
	        } 
	        // Otherwise, the link is not for a page on my site, so launch another Activity that handles URLs
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        startActivity(intent);
	        
	        return true;
	    }
	    
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);
	    }
	    
	    @Override
	    public void onReceivedError(WebView view, int errorCode,  
	            String description, String failingUrl) {  
	        // Shows the WebView's error description briefly; the page is not reloaded.
	        Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT)
	        		.show();  
	    }
	}
	
	private class MyWebChromeClient extends WebChromeClient {
	    @Override
	    public boolean onConsoleMessage(ConsoleMessage cm) {
	        Log.d(TAG, cm.message() + " -- From line "
	                             + cm.lineNumber() + " of "
	                             + cm.sourceId() );
	        // Returning true marks the console message as handled after it is logged.
	        return true;
	    }
	    
	    @Override
	    public void onProgressChanged(WebView view, int progress) {
	        // WebView progress runs 0 to 100 while the window bar runs 0 to 10000, so 45 becomes
	        // 4500.
	        activity.setProgress(progress * 100);
	    }
	}
}

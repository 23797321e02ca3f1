/*
 * Shows a Flash stream page from the app's assets in a WebView. onCreate reads the "station" and
 * "uri" extras, configures the WebView with JavaScript, file access, plugins and a bridge named
 * "Android", and then loads the asset variant that matches the current orientation. The "show_ads"
 * preference is read in onStart to show or hide the AdView and is set to false in every onPause.
 * The options menu sends a feedback email that includes app, device and Flash package details.
 */
package net.pelnonor.indotv.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;

import net.pelnonor.common.util.MRStringUtil;
import net.pelnonor.indotv.R;

public class TVStreamViewActivity extends Activity {

	private static final String TAG = "TVStreamActivity";

	private WebView mWebView;
	/**
	 * Created during activity construction on the main thread; the JavaScript bridge posts to it
	 * so that WebView calls run on that thread.
	 */
	private Handler mHandler = new Handler();

	private SharedPreferences mSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tv_stream);

		// Must be assigned here because onStart, which runs after onCreate, reads show_ads from
		// it.
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);

		initiateWebView();

		String station = getIntent().getStringExtra("station");
		String uri = getIntent().getStringExtra("uri");
		Log.d(TAG, "Station : " + station + " uri : " + uri);

		// uri comes straight from the extra; a missing extra leaves it null, and the contains
		// calls in loadFromLocalHTML then throw.
		loadFromLocalHTML(uri);
	}

	/**
	 * initiate webview
	 */
	private void initiateWebView() {
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.addJavascriptInterface(new AndroidJavaScriptInterface(),
				"Android");
	}

	/**
	 * load html file from assets. depend on orientation, landscape/portrait
	 * 
	 * @param uri
	 */
	private void loadFromLocalHTML(String uri) {
		// file: URIs load directly. Otherwise the folder is swapped to match the orientation; for
		// example, "html-land/trans7.html" in portrait becomes "html/trans7.html". A URI with none
		// of the three markers loads nothing.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (uri.contains("file:")) {
				mWebView.loadUrl(uri);
			} else if (uri.contains("html/")) {
				loadDataWithBaseURL(uri);
			} else if (uri.contains("html-land/")) {
				loadDataWithBaseURL(uri.replace("html-land/", "html/"));
			}
		} else {
			if (uri.contains("file:")) {
				mWebView.loadUrl(uri);
			} else if (uri.contains("html-land/")) {
				loadDataWithBaseURL(uri);
			} else if (uri.contains("html/")) {
				loadDataWithBaseURL(uri.replace("html/", "html-land/"));
			}
		}
	}

	/**
	 * read html file from assets and render to webview
	 * 
	 * @param fileName
	 */
	private void loadDataWithBaseURL(String fileName) {
		try {
			InputStream is = getAssets().open(fileName);
			String content = MRStringUtil.readStream(is);
			mWebView.loadDataWithBaseURL("file:///android_asset/", content,
					"text/html", "utf-8", null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// commit writes synchronously, so from the next onStart onward the AdView is hidden until
		// something stores true again.
		mSettings.edit().putBoolean("show_ads", false).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroying the WebView releases its resources; mWebView must not be used after this
		// point.
		mWebView.destroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_feedback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.send_feedback:
			sendFeedBack();
			break;
		}

		// The super result is returned even after feedback is handled, so the menu event is not
		// marked as consumed here.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * send feedback to devs
	 */
	private void sendFeedBack() {
		String[] emailAddress = { "feedback@app.example" };
		StringBuilder subject = new StringBuilder("[IndoTV] ");
		StringBuilder content = new StringBuilder();

		// Both lookups share one try block. If the app's own package lookup failed, the subject
		// would lack the version and no device lines would be added; a missing Flash package skips
		// only the Flash lines, because they come last.
		try {
			PackageManager pm = getPackageManager();
			String version = pm.getPackageInfo(getPackageName(), 0).versionName;
			subject.append(version).append(" ").append(" Feedback! ");

			content.append("App name : " + getString(R.string.app_name) + "\n");
			content.append("Codename : " + Build.VERSION.CODENAME + "\n");
			content.append("SDK Version : " + Build.VERSION.SDK + "\n");
			content.append("Release : " + Build.VERSION.RELEASE + "\n");
			content.append("Brand : " + Build.BRAND + "\n");
			content.append("Device : " + Build.DEVICE + "\n");
			content.append("Product : " + Build.PRODUCT + "\n");
			content.append("Model : " + Build.MODEL + "\n");

			// When Flash is not installed, getPackageInfo throws NameNotFoundException and the
			// Flash lines are left out.
			PackageInfo pi = pm.getPackageInfo("com.adobe.flashplayer", 0);
			if (pi != null) {
				content.append("Flash version name : " + pi.versionName + "\n");
				content.append("Flash version code  : " + pi.versionCode + "\n");
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Appended outside the try block, so the "User message" prompt ends the body in every
		// case.
		content.append("\n\n" + "User message : ");

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("message/rfc822");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, emailAddress);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
		sendIntent.putExtra(Intent.EXTRA_TEXT, content.toString());

		startActivity(Intent.createChooser(sendIntent, "Send Mail"));
	}

	/**
	 * Only logs the root view's size; before the first layout pass, both values read 0.
	 */
	private void setAutoSizeFlashScreen() {
		View rootView = findViewById(android.R.id.content);
		Log.d(TAG, "root view height: " + rootView.getHeight() + " width: "
				+ rootView.getWidth());
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdView ads = (AdView) findViewById(R.id.adView);
		// The default of true makes ads visible until onPause first stores false.
		if (!mSettings.getBoolean("show_ads", true)) {
			ads.setVisibility(View.GONE);
		} else {
			ads.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Android javascript Interface
	 * 
	 */
	final class AndroidJavaScriptInterface {
		/**
		 * execute javascript on activity
		 */
		public void clickOnAndroid() {
			// Bridge calls arrive off the UI thread, so the call into the page's setSize function
			// is posted to mHandler.
			mHandler.post(new Runnable() {
				public void run() {
					mWebView.loadUrl("javascript:setSize()");
				}
			});
		}

	}

	/**
	 * Web view chrome client. Get webview console message
	 * 
	 */
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			Log.d(TAG, cm.message() + " -- From line " + cm.lineNumber()
					+ " of " + cm.sourceId());
			// Returning true marks the console message as handled after it has been logged with
			// its line and source.
			return true;
		}
	}

	/**
	 * extends WebViewClient
	 * 
	 */
	private class MyWebViewClient extends WebViewClient {
		/**
		 * override shouldOverrideUrlLoading
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links to the app's own pages open inside this WebView; any other site opens in the
			// browser, away from the script interface and file access.
			if (url.startsWith("file:///android_asset/")) {
				view.loadUrl(url);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			// Returning true stops the WebView's own navigation in both branches, which is why the
			// asset branch calls loadUrl explicitly.
			return true;
		}

		/**
		 * override onPageStarted
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

}

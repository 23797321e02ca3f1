/*
 * Loads the embed page for the video id given in the intent into a WebView, and releases that
 * WebView when the activity is destroyed.
 */
package net.pelnonor.indotv.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.pelnonor.indotv.R;

/**
 * Plays the YouTube video whose id is the "video" extra in the YouTube embed page.
 */
public class YoutubeVideoView extends Activity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtube_view);

		mWebView = (WebView) findViewById(R.id.ytVideo);
		// The embed player runs in script, so JavaScript has to be on.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, pages the player opens load in this view instead of handing
		// off to another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.loadUrl("http://www.youtube.com/embed/" + getIntent().getStringExtra("video"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}
}

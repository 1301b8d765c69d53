package com.allatra.gameengine;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The help screen: the rules and how to play, from the app's assets, in a WebView.
 */
public class HelpActivity extends Activity {
	static final String HELP_URL = "file:///android_asset/help.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(HELP_URL);
	}
}

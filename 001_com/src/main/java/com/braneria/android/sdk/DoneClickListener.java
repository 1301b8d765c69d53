package com.braneria.android.sdk;

import android.view.View;
import android.webkit.WebView;

/**
 * The in-ad browser's Done: tells the client script and closes the view.
 */
final class DoneClickListener implements View.OnClickListener {
	private final AdView adView;

	DoneClickListener(AdView adView, WebView webView) {
		this.adView = adView;
	}

	public void onClick(View v) {
		BridgeLib.clientExecJavascript("onBrowserDone()");
		adView.closeView();
	}
}

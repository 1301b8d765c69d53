package com.braneria.android.sdk;

import android.view.View;
import android.webkit.WebView;

/**
 * The in-ad browser's Back: goes back a page when there is one.
 */
final class BackClickListener implements View.OnClickListener {
	private final WebView webView;

	BackClickListener(AdView adView, WebView webView) {
		this.webView = webView;
	}

	public void onClick(View v) {
		if (webView.canGoBack())
			webView.goBack();
	}
}

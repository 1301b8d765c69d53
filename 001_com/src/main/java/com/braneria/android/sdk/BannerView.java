/*
 * A relative layout holding one web view that loads a banner ad URL kept in preferences and tells
 * registered listeners whether an ad arrived. refresh skips loading within 30 seconds of the last
 * received ad and needs both a stored URL and the SDK's main web view; otherwise it reports
 * failure. notifyAdReceived and notifyAdFailed set the banner's visibility and then call every
 * listener in order of registration.
 */
package com.braneria.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;

public final class BannerView extends RelativeLayout {
	
	private static final Logger log = new Logger(BannerView.class, Log.ERROR);

	/**
	 * Null until the first addListener; duplicates are kept, so a listener added twice is called
	 * twice.
	 */
	ArrayList<BannerListener> listeners;
	/**
	 * Zero means no ad has been received yet, so the first refresh is never skipped.
	 */
	long lastLoadTime;
	Context context;
	private String adUrl;
	private WebView webView;

	public BannerView(Context context) {
		super(context);
		setupWebView(context);
	}

	public BannerView(Context context, AttributeSet attr) {
		super(context, attr);
		setupWebView(context);
	}

	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupWebView(context);
	}

	final void notifyAdFailed() {
		// INVISIBLE hides the banner but keeps its space in the layout.
		setVisibility(View.INVISIBLE);
		if ((this.listeners != null) && (!this.listeners.isEmpty())) {
			Iterator<BannerListener> itr = this.listeners.iterator();
			while (itr.hasNext()) {
				itr.next().onFailedToReceiveAd(this);
			}
		}
	}

	/**
	 * Called by each constructor; sets a minimum size of 320 by 48 pixels.
	 */
	private void setupWebView(Context context) {
		this.context = context;
		this.lastLoadTime = 0L;
		this.webView = new WebView(context);
		this.webView.setWebViewClient(new BannerWebViewClient(this));
		this.webView.setHorizontalScrollBarEnabled(false);
		this.webView.setVerticalScrollBarEnabled(false);
		this.webView.setScrollContainer(false);
		WebSettings settings = this.webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setSupportMultipleWindows(false);
		settings.setPluginsEnabled(true);
		// LOAD_NO_CACHE makes each load fetch a fresh ad.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		settings.setSupportZoom(false);
		this.webView.setEnabled(true);
		this.webView.setClickable(true);
		this.webView.offsetLeftAndRight(0);
		this.webView.offsetTopAndBottom(0);
		this.webView.setMinimumHeight(48);
		this.webView.setMinimumWidth(320);
		this.webView.setPadding(0, 0, 0, 0);
		addView(this.webView);
	}

	// records the load time, shows the banner and notifies listeners
	static void notifyAdReceived(BannerView view) {
		// The 30-second window in refresh counts from this time, so failed loads never start it.
		view.lastLoadTime = System.currentTimeMillis();
		view.setVisibility(View.VISIBLE);
		if ((view.listeners != null) && (!view.listeners.isEmpty())) {
			Iterator<BannerListener> itr = view.listeners.iterator();
			while (itr.hasNext()) {
				itr.next().onReceivedAd(view);
			}
		}
	}

	public final void addListener(BannerListener listener) {
		if (this.listeners == null) {
			this.listeners = new ArrayList<BannerListener>();
		}
		this.listeners.add(listener);
	}

	public final void refresh() {
		log.verbose("refresh()");
		// With the last ad received at 100000 ms and a refresh at 120000 ms, the difference 20000
		// is under 30000, so it returns with no load and no listener call.
		if (System.currentTimeMillis() - this.lastLoadTime < 30000L) {
			return;
		}
		this.adUrl = Util.getPreference(
				this.context, "bannerAdTag", null);
		boolean webViewReady = (GSSDKImpl.getInstance() != null)
				&& (GSSDKImpl.getInstance().hasWebView());
		
		if ((this.adUrl != null) && (webViewReady)) {
			
			this.webView.stopLoading();
			// Passing true clears the disk cache files as well.
			this.webView.clearCache(true);
			
			this.webView.loadUrl(this.adUrl);
		} else {
			
			// Listeners hear of failure both when no URL is stored and when the main web view is
			// missing; only the latter is logged.
			if (!webViewReady) {
				log.info(
						"Unable to refresh BannerView. Main WebView not yet available.");
			}
			notifyAdFailed();
		}
	}

	public final void removeListener(BannerListener listener) {
		if (this.listeners != null) {
			// Removes only the first matching entry, so a listener added twice stays registered
			// once.
			this.listeners.remove(listener);
		}
	}
}

package com.millennialmedia.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import java.util.Hashtable;

/**
 * Stand-in for the Millennial Media ad view: no ad server. callForAd() answers on the main
 * thread: an empty apid fails (MMAdFailed), any other returns (MMAdReturned) and the view shows
 * a plain placeholder.
 */
public class MMAdView extends View {
	public interface MMAdListener {
		void MMAdClickedToNewBrowser(MMAdView adview);

		void MMAdClickedToOverlay(MMAdView adview);

		void MMAdFailed(MMAdView adview);

		void MMAdOverlayLaunched(MMAdView adview);

		void MMAdRequestIsCaching(MMAdView adview);

		void MMAdReturned(MMAdView adview);
	}

	final String apid;
	final String adType;
	/** The request's parameters (keywords, gender, age). */
	public final Hashtable<String, String> requestParams;
	private final Activity mActivity;
	private MMAdListener mListener;

	public MMAdView(Activity activity, String apid, String adType, boolean testMode, Hashtable<String, String> params) {
		super(activity);
		mActivity = activity;
		this.apid = apid;
		this.adType = adType;
		requestParams = params;
		setBackgroundColor(Color.rgb(0x30, 0x60, 0xc0));
	}

	public MMAdView(Activity activity, String apid, String adType, int refresh, Hashtable<String, String> params) {
		this(activity, apid, adType, false, params);
	}

	public void setListener(MMAdListener listener) {
		mListener = listener;
	}

	public void callForAd() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mListener == null)
					return;
				if (apid == null || apid.length() == 0)
					mListener.MMAdFailed(MMAdView.this);
				else
					mListener.MMAdReturned(MMAdView.this);
			}
		});
	}
}

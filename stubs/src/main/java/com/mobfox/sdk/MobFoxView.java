package com.mobfox.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the MobFox banner: no ad server. loadNextAd() answers on the main thread: no
 * publisher id is a failed request (bannerLoadFailed), any other loads (bannerLoadSucceeded) and
 * the view shows a plain placeholder; a paused view loads nothing.
 */
public class MobFoxView extends View {
	final String publisherId;
	private BannerListener mListener;
	private boolean mPaused;

	public MobFoxView(Context context, String publisherId, Mode mode, boolean animation, boolean location) {
		super(context);
		this.publisherId = publisherId;
		setBackgroundColor(Color.rgb(0xe0, 0x80, 0x20));
	}

	public void setBannerListener(BannerListener listener) {
		mListener = listener;
	}

	public void loadNextAd() {
		post(new Runnable() {
			public void run() {
				if (mListener == null || mPaused)
					return;
				if (publisherId == null || publisherId.length() == 0)
					mListener.bannerLoadFailed(new RequestException("no publisher id"));
				else
					mListener.bannerLoadSucceeded();
			}
		});
	}

	public void pause() {
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
	}
}

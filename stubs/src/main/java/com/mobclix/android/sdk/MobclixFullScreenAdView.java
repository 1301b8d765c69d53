package com.mobclix.android.sdk;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Stand-in for the Mobclix full-screen ad: no ad server. requestAd() loads (onFinishLoad) when
 * an application id was given and fails (onFailedLoad) otherwise; displayRequestedAd() presents
 * the loaded ad (onPresentAd), which is then dismissed (onDismissAd).
 */
public class MobclixFullScreenAdView {
	public static final int NO_APPLICATION_ID = -1;

	private final ArrayList<MobclixFullScreenAdViewListener> mListeners = new ArrayList<MobclixFullScreenAdViewListener>();
	private boolean mHasAd;

	public MobclixFullScreenAdView(Activity activity) {
	}

	public void addMobclixAdViewListener(MobclixFullScreenAdViewListener listener) {
		mListeners.add(listener);
	}

	public void requestAd() {
		mHasAd = Mobclix.sApplicationId != null && Mobclix.sApplicationId.length() > 0;
		for (MobclixFullScreenAdViewListener l : mListeners) {
			if (mHasAd)
				l.onFinishLoad(this);
			else
				l.onFailedLoad(this, NO_APPLICATION_ID);
		}
	}

	public boolean hasAd() {
		return mHasAd;
	}

	public void displayRequestedAd() {
		if (!mHasAd)
			return;
		mHasAd = false;
		for (MobclixFullScreenAdViewListener l : mListeners) {
			l.onPresentAd(this);
			l.onDismissAd(this);
		}
	}
}

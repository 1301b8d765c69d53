package com.mobclix.android.sdk;

/** Stand-in for the Mobclix full-screen ad's listener. */
public interface MobclixFullScreenAdViewListener {
	void onDismissAd(MobclixFullScreenAdView view);

	void onFailedLoad(MobclixFullScreenAdView view, int errorCode);

	void onFinishLoad(MobclixFullScreenAdView view);

	void onPresentAd(MobclixFullScreenAdView view);

	String keywords();

	String query();
}

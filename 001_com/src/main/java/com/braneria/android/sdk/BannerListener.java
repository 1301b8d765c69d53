package com.braneria.android.sdk;

/**
 * Told whether a BannerView's refresh brought an ad.
 */
public interface BannerListener {
	void onReceivedAd(BannerView view);

	void onFailedToReceiveAd(BannerView view);
}

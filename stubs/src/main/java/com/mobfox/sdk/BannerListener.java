package com.mobfox.sdk;

/** Stand-in for the MobFox SDK's banner listener. */
public interface BannerListener {
	void bannerLoadFailed(RequestException e);

	void bannerLoadSucceeded();

	void noAdFound();
}

package com.pontiflex.mobile.webview.sdk;

/** Stand-in for the Pontiflex ad manager's interface. */
public interface IAdManager {
	boolean hasValidRegistrationData();

	void startMultiOfferActivity();

	void startRegistrationActivity();
}

package com.pontiflex.mobile.webview.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Pontiflex SDK: no offer server and no screens. The registration screen counts
 * as filled in once it was started; the offers screen only counts its showings.
 */
public class AdManagerFactory {
	public static IAdManager createInstance(Application application) {
		final SharedPreferences prefs = application.getSharedPreferences("pontiflex_standin", Context.MODE_PRIVATE);
		return new IAdManager() {
			public boolean hasValidRegistrationData() {
				return prefs.getBoolean("registered", false);
			}

			public void startMultiOfferActivity() {
				prefs.edit().putInt("offers", prefs.getInt("offers", 0) + 1).commit();
			}

			public void startRegistrationActivity() {
				prefs.edit().putBoolean("registered", true).commit();
			}
		};
	}
}

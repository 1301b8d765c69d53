package com.mobclix.android.sdk;

import android.app.Activity;

/** Stand-in for the Mobclix SDK's set-up: keeps the application id that ads are asked with. */
public class Mobclix {
	static String sApplicationId;

	public static void onCreateWithApplicationId(Activity activity, String applicationId) {
		sApplicationId = applicationId;
	}
}

package com.vdopia.client.android;

import android.content.Context;

/** Stand-in for the VDOPIA SDK: an ad is available once initialised with an application id. */
public class VDO {
	static String sAppId;

	public static void initialize(String appId, Context context) {
		sAppId = appId;
	}

	public static boolean isAdAvailable(int adType, Context context) {
		return sAppId != null && sAppId.length() > 0;
	}
}

package com.bugsense.trace;

import android.content.Context;

/**
 * Stand-in for the BugSense crash service: crashes are reported through com.nullwire.trace, so
 * setup only keeps the key.
 */
public class BugSenseHandler {
	static String sKey;

	public static void setup(Context context, String key) {
		sKey = key;
	}
}

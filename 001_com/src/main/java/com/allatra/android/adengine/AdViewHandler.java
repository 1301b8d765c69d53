package com.allatra.android.adengine;

import android.os.Build;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of a banner network's adapter. AdLayout makes one per configured adapter by class name,
 * orders them by priority and weight, and asks the chosen one for an ad.
 */
public abstract class AdViewHandler {
	AdLayout mParent;
	boolean mActive = true;
	int priority;
	int weight;

	public void init(AdLayout adl, JSONObject jobj) throws JSONException {
		mParent = adl;
		mActive = jobj.optBoolean("active", true);
		priority = jobj.optInt("priority", 0);
		weight = jobj.optInt("weight", 1);
	}

	public int getPlatformVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** The adapter's banner view, added to mParent; null when it has none for this size. */
	abstract View getView();

	/** Requests an ad; false when no request was made, so that AdLayout rolls over. */
	abstract boolean loadNewAd();

	void onPause() {
	}

	void onResume() {
	}

	public void onDestroy() {
	}
}

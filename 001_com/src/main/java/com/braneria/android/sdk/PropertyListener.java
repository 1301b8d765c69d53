package com.braneria.android.sdk;

/**
 * Told of each property that BridgeLib.setProperty changes.
 */
interface PropertyListener {
	void propertyChanged(String propName);
}

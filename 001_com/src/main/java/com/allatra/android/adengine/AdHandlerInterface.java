/*
 * Interstitial handler contract: configured from a JSON object with its mediator, then queried,
 * shown and destroyed.
 */
package com.allatra.android.adengine;

import org.json.JSONException;
import org.json.JSONObject;

public interface AdHandlerInterface {

	public abstract void onDestroy();

	public abstract boolean getActive();

	public abstract boolean showInterstial();

	public abstract void init(InterstialMediator mediator, JSONObject jobject) throws JSONException;

}

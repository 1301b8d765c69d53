package com.allatra.android.adengine;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen ads: builds the active handlers of the config's "interstitials" by class name and
 * shows the first one that can show; a handler whose ad fails later rolls over to the next.
 */
public class InterstialMediator {
	Activity activity;
	ArrayList<AdHandlerInterface> mHandlers = new ArrayList<AdHandlerInterface>();
	int mCurrent = -1;

	public InterstialMediator(Activity activity) {
		this.activity = activity;
	}

	public void init(JSONObject jobject) throws JSONException {
		JSONArray handlers = jobject.getJSONArray("interstitials");
		for (int i = 0; i < handlers.length(); i++) {
			JSONObject jhandler = handlers.getJSONObject(i);
			try {
				AdHandlerInterface handler = (AdHandlerInterface) Class.forName(jhandler.getString("handlerClass")).newInstance();
				handler.init(this, jhandler);
				if (handler.getActive()) {
					mHandlers.add(handler);
				}
			} catch (Exception e) {
			} catch (NoClassDefFoundError e) {
			}
		}
	}

	/** Tries the handlers in order from the first; true when one shows. */
	public boolean showInterstial() {
		return showFrom(0);
	}

	/** The handler that showed could not, after all: the ones after it get their turn. */
	void interstitialRollOver() {
		showFrom(mCurrent + 1);
	}

	private boolean showFrom(int first) {
		for (mCurrent = first; mCurrent < mHandlers.size(); mCurrent++) {
			if (mHandlers.get(mCurrent).showInterstial()) {
				return true;
			}
		}
		return false;
	}

	public void onDestroy() {
		for (AdHandlerInterface handler : mHandlers) {
			handler.onDestroy();
		}
		mHandlers.clear();
	}
}

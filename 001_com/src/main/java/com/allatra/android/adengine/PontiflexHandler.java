/*
 * Offers Pontiflex offer or registration screens as an interstitial source for InterstialMediator.
 * init turns "refreshRate" minutes into a millisecond interval and creates the ad manager only
 * when "active" is set. showInterstial gates on the "lastPontiFlex" timestamp and writes that
 * timestamp itself as soon as it launches a screen.
 */
package com.allatra.android.adengine;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.pontiflex.mobile.webview.sdk.AdManagerFactory;
import com.pontiflex.mobile.webview.sdk.IAdManager;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PontiflexHandler implements AdHandlerInterface
{
    InterstialMediator mediator;
	IAdManager adManager;
	
	/**
	 * In milliseconds; 72000000 equals 1200 minutes, which matches the refreshRate default in
	 * init.
	 */
	long interval = 72000000;
	boolean active;
	public boolean getActive()
	{
		return active;
	}

	public void init(InterstialMediator mediator, JSONObject jobj) throws JSONException
	{
		this.mediator = mediator;
		// Minutes to milliseconds: a refreshRate of 20 gives 1000 * 1200 = 1,200,000 ms.
		interval = 1000L * (60 * jobj.optInt("refreshRate", 1200));
		active = jobj.optBoolean("active", true);
		if (!active)
			return;
		
		adManager = AdManagerFactory.createInstance(mediator.activity.getApplication());
	}
	
	public void onDestroy()
	{
		adManager = null;
	}
	

	public boolean showInterstial()
	{
		if (!active)
			return false;

      	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mediator.activity);
      	long lastShown = prefs.getLong("lastPontiFlex", 0);
     	
	    long now = (new Date()).getTime();
	    // Registered users wait three intervals and everyone else one, so with the default, 3600
	    // minutes against 1200.
	    long check = interval * 3;
	    if (adManager == null || !adManager.hasValidRegistrationData())
	    	check = interval;

	    boolean show = now > (lastShown + check);
		if (adManager != null && show)
		{
			// Users with valid registration data get the offer screen; all others get the
			// registration screen.
			if (adManager.hasValidRegistrationData())
				adManager.startMultiOfferActivity();
			else
				adManager.startRegistrationActivity();
	    	Editor editor = prefs.edit();
	    	editor.putLong("lastPontiFlex", now);
	    	editor.commit();
	    	return true;
		}
		
		return false;
	}
}

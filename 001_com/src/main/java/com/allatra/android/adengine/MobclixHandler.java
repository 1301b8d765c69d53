/*
 * Supplies a Mobclix full-screen ad as an interstitial source for InterstialMediator.
 * init(mediator, jobj) only records the config values "appId", "active" and an optional "refresh";
 * starting the SDK and creating the view are put off until the first showInterstial call, which
 * runs the no-argument init. showInterstial throttles on the "lastMobclix" timestamp, which
 * onPresentAd writes when an ad is presented, and either displays a ready ad or requests a new
 * one. The load, failure and dismiss callbacks only log.
 */
package com.allatra.android.adengine;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mobclix.android.sdk.Mobclix;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MobclixHandler implements AdHandlerInterface, MobclixFullScreenAdViewListener
{
    InterstialMediator mediator;
	boolean inited;
	boolean mActive;
	
	MobclixFullScreenAdView fsAdView = null;

	public MobclixHandler()
	{
		inited = false;
	}

	public boolean getActive()
	{
		return mActive;
	}
	
	int viewOffset = 10;
	long refresh = 300;
	
	String appId = null;
	
    // Query for the ad engine.
    public String query()
    {
    	return "query";
    }
    
    public String keywords()
    {
    	return "demo,mobclix";
    }

	/**
	 * Needs mediator and appId from the JSON init first; it requests an ad at once so one may be
	 * ready by the next showInterstial call.
	 */
	void init()
	{
    	Mobclix.onCreateWithApplicationId(mediator.activity, appId);

		fsAdView = new MobclixFullScreenAdView(mediator.activity);
        fsAdView.addMobclixAdViewListener(this);
        fsAdView.requestAd();
	}
	
	public void init(InterstialMediator mediator, JSONObject jobj) throws JSONException
	{
		this.mediator = mediator;

		appId = jobj.getString("appId");
		mActive = jobj.getBoolean("active");
		refresh = jobj.optLong("refresh", 300);
	}
	
	public void onDestroy()
	{
		fsAdView = null;
	}

	@Override
	public void onDismissAd(MobclixFullScreenAdView adv)
	{
		//called when ad has been dismissed
	    Log.e("MobclixHandler", "onDismissAd");
	}

	@Override
	public void onFailedLoad(MobclixFullScreenAdView adv, int errorId)
	{
		//called when ad fails to load
		Log.e("MobclixHandler", "onFailedLoad");
	}

	@Override
	public void onFinishLoad(MobclixFullScreenAdView adv)
	{
		//called when ad loaded successfully
		Log.e("MobclixHandler", "onFinishLoad");
	}

	@Override
	public void onPresentAd(MobclixFullScreenAdView adv)
	{
		//called when ad loaded view has been presented
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mediator.activity);
    	Editor editor = prefs.edit();
    	editor.putLong("lastMobclix", (new Date()).getTime());
    	editor.commit();
	}
	
    public boolean showInterstial()
    {
      	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mediator.activity);
      	long lastShown = prefs.getLong("lastMobclix", 0);
    	
      	// The first call sets up the SDK even while throttled, so an ad can load in the
      	// background.
      	if (!inited)
      	{
      		init();
      		inited = true;
      	}
      	
       	long now = (new Date()).getTime();
      	// Same seven-minute window of 420000 ms as MillenialMediaHandler; a stored 0 means nothing
      	// has been presented yet.
      	if (now > (lastShown + 420000L) && fsAdView != null)
      	{
      		if (fsAdView.hasAd())
      		{
      			fsAdView.displayRequestedAd();
      			// True only once displayRequestedAd is called; the timestamp is updated later
      			// through onPresentAd.
      			return true;
      		}
      		else
      		{
    			// No ad is ready, so a new request starts and false is returned; a later call can
    			// display the result.
    			fsAdView.requestAd();
      		}
      	}
       	
		return false;
    }
}

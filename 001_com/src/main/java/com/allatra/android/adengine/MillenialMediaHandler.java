/*
 * Wraps a full-screen MMAdView as one interstitial source for an InterstialMediator, configured
 * from a JSON object. init stores the mediator, reads "apid" and "active", turns the handler off
 * on platform version 5 or lower, and builds the view at most once with keyword, gender and age
 * targeting. showInterstial asks for an ad only when more than seven minutes have passed since the
 * time stored under "lastMM" in the default shared preferences. MMAdReturned writes that time when
 * this handler's view returns an ad, and MMAdFailed hands control to the mediator's
 * interstitialRollOver on the UI thread.
 */
package com.allatra.android.adengine;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.preference.PreferenceManager;

import com.allatra.android.logger.AppLog;
import com.millennialmedia.android.MMAdView;

import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class MillenialMediaHandler implements MMAdView.MMAdListener, AdHandlerInterface
{
    InterstialMediator mediator;
    MMAdView interAdView = null;  // an instance of MMAdView.
    boolean mActive;

    /**
     * Returns Build.VERSION.SDK_INT, or 3 if reading it throws.
     */
    public static int getPlatformVersion()
    {
       try
        {
            return Build.VERSION.SDK_INT;
        }
        catch (Exception e)
        {
            return 3;
        }
    }

    public void MMAdClickedToNewBrowser(MMAdView adView) 
    {
    	AppLog.log("mmdev MMAdClickedToNewBrowser");
    }

    public void MMAdClickedToOverlay(MMAdView adView) 
    {
    	AppLog.log("mmdev MMAdClickedToOverlay");
    }

    public void MMAdFailed(MMAdView adView) 
    {
    	AppLog.log("mmdev MMAdFailed");
    	// Only the view this handler created triggers a roll-over; callbacks from any other view
    	// are just logged.
    	if (adView == interAdView)
    	{
    		// The roll-over is posted to the activity's UI thread instead of running inside the
    		// listener callback.
    		mediator.activity.runOnUiThread(new Runnable()
    		{
				public void run()
				{
		    		mediator.interstitialRollOver();
				}
    		});
    	}
    }

    public void MMAdOverlayLaunched(MMAdView adView) 
    {
    	AppLog.log("mmdev MMAdOverlayLaunched");
    }

    public void MMAdRequestIsCaching(MMAdView adView) 
    {
   		AppLog.log("mmdev MMAdRequestIsCaching");
    }

    public void MMAdReturned(MMAdView adView) 
    {
       	AppLog.log("mmdev MMAdReturned");
        if (adView == interAdView)
        {
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mediator.activity);
	    	Editor editor = prefs.edit();
	    	// Stores the current epoch milliseconds, which showInterstial reads back to throttle
	    	// requests.
	    	editor.putLong("lastMM", (new Date()).getTime());
	    	editor.commit();
        }
    }

    /**
     * Added to a fixed base to give each created view its own id, and incremented after each use.
     */
    int viewOffset = 10;
    public boolean getActive()
    {
    	return mActive;
    }

    /**
     * Empty overload; all setup happens in the JSON-based init.
     */
    void init(AdMediator mediator, String appId)
    {
    }

    public void init(InterstialMediator mediator, JSONObject jobj) throws JSONException
    {
        this.mediator = mediator;
        
        String appId = jobj.getString("apid");
        mActive = jobj.getBoolean("active");
        // Version 5 or lower forces the handler inactive whatever the config says.
        if (getPlatformVersion() <= 5)
        	mActive = false;
        // The null check stops repeated init calls from building a second view.
        if (mActive && interAdView == null)
        {
            Hashtable<String, String> requestParams = new Hashtable<String, String>();
            requestParams.put("keywords", "Cards, games, android");

            // A value of 0 maps to "male" and 1 to "female"; any other value adds no gender, and
            // ages below 10 are left out.
            int nGender = Demographics.getSex();
        	if (nGender == 0)
        		requestParams.put("gender", "male");
            if (nGender == 1)
        		requestParams.put("gender", "female");

            int age = Demographics.getAge();
            if (age >= 10)
            	requestParams.put("age", Integer.toString(age));
            
            interAdView = new MMAdView(this.mediator.activity, appId, "MMFullScreenAdTransition", false, requestParams);
            // The first view gets id 1897808289 + 10, after which viewOffset becomes 11.
            interAdView.setId(1897808289 + viewOffset);
            viewOffset++;
            interAdView.setListener(this);
        }
    }
    
    public void onDestroy()
    {
    	AppLog.log("mmdev onDestroy");
        mediator = null;
        interAdView = null;
    }

  public boolean showInterstial()
  {
  	AppLog.log("mmdev showInterstial");

  	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mediator.activity);
  	long lastShown = prefs.getLong("lastMM", 0);
   	long now = (new Date()).getTime();
  	// 420000 ms is seven minutes: with a stored time of 1,000,000 a request is allowed only once
  	// now passes 1,420,000, and the default of 0 lets the first call through. True means an ad was
  	// requested, not that one was shown.
  	if (now > (lastShown + 420000L) && interAdView != null)
  	{
  		interAdView.callForAd();
  		return true;
  	}
  	
  	return false;
  }
}

/*
 * Shows a VDOPIA interstitial for InterstialMediator by launching VDOActivity. init reads "appId",
 * "active" and an optional "refresh" in seconds, then initializes the SDK straight away.
 * showInterstial launches the activity only when the refresh window since "lastIDVOPIA" has passed
 * and the SDK reports an ad of type 44289 available.
 */
package com.allatra.android.adengine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.vdopia.client.android.VDO;
import com.vdopia.client.android.VDOActivity;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VDOPIAHandler implements AdHandlerInterface
{
    InterstialMediator mediator;
	boolean mActive;
	
	public VDOPIAHandler()
	{
    }

	public boolean getActive()
	{
		return mActive;
	}
	
	/**
	 * Seconds; the field's 300 is replaced by init's default of 600 when the config leaves the
	 * value out.
	 */
	long refresh = 300;
	
	String appId = null;

	
	public void init(InterstialMediator mediator, JSONObject jobj) throws JSONException
	{
		this.mediator = mediator;

		appId = jobj.getString("appId");
		mActive = jobj.getBoolean("active");
		refresh = jobj.optLong("refresh", 600);
		VDO.initialize(appId, this.mediator.activity);
	}
	
	public void onDestroy()
	{
	}

	
    public boolean showInterstial()
    {
      	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mediator.activity);
      	long lastShown = prefs.getLong("lastIDVOPIA", 0);
     	
       	long now = (new Date()).getTime();
      	// The window is refresh * 1000 ms: a refresh of 600 means ten minutes after the last
      	// launch.
      	if (now > (lastShown + (refresh * 1000)) && VDO.isAdAvailable(44289, mediator.activity))
      	{
            Intent intent = new Intent();
            intent.setClass(mediator.activity, VDOActivity.class);
            intent.putExtra("vik_adType", 44289);
                        
	    	// The timestamp is saved before the activity starts, so the next window is counted
	    	// from the launch.
	    	Editor editor = prefs.edit();
	    	editor.putLong("lastIDVOPIA", (new Date()).getTime());
	    	editor.commit();

            mediator.activity.startActivity(intent);
			return true;
      	}
       	
		return false;
    }
}

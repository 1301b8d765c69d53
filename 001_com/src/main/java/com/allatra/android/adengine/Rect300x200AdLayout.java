/*
 * An AdLayout whose init sets the ad size to 300x250 and then passes the rest of the JSON setup to
 * AdLayout.
 */
package com.allatra.android.adengine;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class Rect300x200AdLayout extends AdLayout
{
	public Rect300x200AdLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	

    
	@Override
	public void init(JSONObject jobj) throws JSONException
	{
    	// Set before super.init runs, so the size is already in place during the parent's setup.
    	mAdSize = kBanner300x250;
		super.init(jobj);
	}
	
}

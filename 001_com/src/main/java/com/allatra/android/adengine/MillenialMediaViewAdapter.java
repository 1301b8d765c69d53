/*
 * Adapts a Millennial Media banner view to the AdViewHandler contract used by an AdLayout parent.
 * init reads "apid" and an optional "keywords"; loadNewAd creates the view on demand through
 * getView and then calls callForAd. Listener callbacks report back to the parent: a returned ad is
 * shown with showView, while a failure or a caching notice triggers the parent's rollOver.
 */
package com.allatra.android.adengine;

import android.app.Activity;
import android.view.View;

import com.allatra.android.logger.AppLog;
import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class MillenialMediaViewAdapter extends AdViewHandler implements MMAdView.MMAdListener
{
	MMAdView mAdView = null;
	
	String apid;
	String keywords = "";
	int viewOffset = 10;
	
	
	public MillenialMediaViewAdapter()
	{
	}


	@Override
	public void MMAdClickedToNewBrowser(MMAdView adView)
	{
		AppLog.log("MM MMAdClickedToNewBrowser");
	}

	@Override
	public void MMAdClickedToOverlay(MMAdView adView)
	{
		AppLog.log("MM MMAdClickedToOverlay");
	}

	@Override
	public void MMAdFailed(MMAdView adView)
	{
		AppLog.log("MM request ad failed");
		mParent.rollOver();
	}

	@Override
	public void MMAdOverlayLaunched(MMAdView adView)
	{
		AppLog.log("MM MMAdOverlayLaunched");
	}

	@Override
	public void MMAdRequestIsCaching(MMAdView adView)
	{
		AppLog.log("MM request ad caching");
		// A caching notice is handled like a failure, so the parent moves on to another source.
		mParent.rollOver();
		
	}

	@Override
	public void MMAdReturned(MMAdView adView)
	{
		AppLog.log("MM request ad success");
		mParent.showView(adView);
	}

	@Override
	View getView()
	{
		if (mAdView == null)
		{
	   		String adtype = "MMBannerAdTop";
	    	// Any size other than 320x50 or 300x250 keeps the default top-banner type.
	    	switch (mParent.mAdSize)
			{
			case AdLayout.kBanner320x50:
		   		adtype = "MMBannerAdTop";
		   		break;

			case AdLayout.kBanner300x250:
				adtype = "MMBannerAdRectangle";
				break;
			}

			// Same targeting rules as MillenialMediaHandler.init: gender only for 0 or 1, age only
			// from 10 up.
			Hashtable<String, String> requestParams = new Hashtable<String, String>();
			requestParams.put("keywords", "Cards, games, android");
	
			int nGender = Demographics.getSex();
			if (nGender == 0)
				requestParams.put("gender", "male");
			if (nGender == 1)
				requestParams.put("gender", "female");

			int age = Demographics.getAge();
			if (age >= 10)
				requestParams.put("age", Integer.toString(age));

			mAdView = new MMAdView((Activity) mParent.getContext(), apid, adtype, -1, requestParams);
			// The extra 100 separates these ids from the ones MillenialMediaHandler builds from
			// the same base; the first banner gets base + 110.
			mAdView.setId(1897808289 + viewOffset + 100);
			viewOffset++;
			mAdView.setListener(this);
			// The view is added to the parent only when it is created; later calls return the same
			// instance.
			mParent.addView(mAdView);
		}

		return mAdView;
	}

	@Override
	public void init(AdLayout adl, JSONObject jobj) throws JSONException
	{
		super.init(adl, jobj);
		apid = jobj.getString("apid");
		keywords = jobj.optString("keywords");
	}
	
	@Override
	boolean loadNewAd()
	{
		// getView ensures mAdView exists before the request is made; this method always reports
		// true.
		getView();
		AppLog.log("MM request ad ");
		mAdView.callForAd();
		return true;
	}

	@Override
	public void onDestroy()
	{
        if (mAdView != null)
        {
            mAdView = null;
        }
		
		super.onDestroy();
	}
}

/*
 * Adapts a MobFoxView banner to the AdViewHandler contract for an AdLayout parent, serving only
 * sizes other than 728x90, 300x250 and 468x60. Load results arrive through BannerListener: success
 * clears the back-off counter and shows the view, while a failure or no-fill sets disable to 10
 * and rolls the parent over to another source. loadNewAd uses up that counter before it asks for
 * another ad. onPause and onResume are forwarded to the view when one exists.
 */
package com.allatra.android.adengine;

import android.view.View;

import com.allatra.android.logger.AppLog;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.Mode;
import com.mobfox.sdk.RequestException;

import org.json.JSONException;
import org.json.JSONObject;

public class MobfoxViewAdapter extends AdViewHandler implements BannerListener
{

	MobFoxView mAdView = null;
	
	String publisherId;
	String keywords = "";
	int viewOffset = 10;
	
	public MobfoxViewAdapter()
	{
	}


	@Override
	public void bannerLoadFailed(RequestException exception)
	{
		AppLog.log("Mobfox bannerLoadFailed");
		mParent.rollOver();
		disable = 10;
	}

	@Override
	public void bannerLoadSucceeded()
	{
		AppLog.log("Mobfox sucess");
		disable = 0;
		mParent.showView(mAdView);
	}

	int disable = 0;

	@Override
	View getView()
	{
		if (mAdView == null)
		{
			switch (mParent.mAdSize)
			{
			case AdLayout.kBanner728x90:
			case AdLayout.kBanner300x250:
			case AdLayout.kBanner468x60:
				// Unsupported sizes return null without creating a view, so loadNewAd returns
				// false for them every time.
				return null;
			default:
				Mode mode = Mode.LIVE;
				// Created in live mode, added to the parent once and reused by later calls.
				mAdView = new MobFoxView(mParent.getContext(), publisherId, mode, false, true);

				mAdView.setBannerListener(this);
				mParent.addView(mAdView);

				break;
			}
		}

		return mAdView;
	}

	@Override
	public void init(AdLayout adl, JSONObject jobj) throws JSONException
	{
		super.init(adl, jobj);
		publisherId = jobj.getString("publisherId");
		keywords = jobj.optString("keywords");
	    // A platform version below 4 marks the adapter inactive whatever the config says.
	    if (getPlatformVersion() < 4)
	    	mActive = false;
	}

	@Override
	boolean loadNewAd()
	{
		// back off for a number of requests after a failed one
		if (disable > 0)
		{
			// With disable at 10 after a failure, the next ten calls count it down to 0 and return
			// false; the eleventh requests an ad.
			disable --;
			return false;
		}
		
		getView();
		if (mAdView == null)
			return false;
			
		AppLog.log("mobfox request ad ");
		mAdView.loadNextAd();
		return true;
	}

	@Override
	public void noAdFound()
	{
		AppLog.log("Mobfox no ad found");
		mParent.rollOver();
		disable = 10;
	}

	@Override
	public void onDestroy()
	{
		mAdView = null;
		super.onDestroy();
	}

	@Override
	void onPause()
	{
		if (mAdView != null)
			mAdView.pause();
	}
	
	@Override
	void onResume()
	{
		if (mAdView != null)
			mAdView.resume();
	}
}

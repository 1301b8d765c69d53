package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

/**
 * Stand-in for the Facebook sign-in SDK: no dialog and no server. authorize() answers on the main
 * thread as the system property facebook.standin says: "complete" (the default) with a new
 * access token, "cancel", "error" or "facebookError".
 */
public class Facebook {
	public static final String OUTCOME_PROPERTY = "facebook.standin";

	private final String mAppId;
	private String mAccessToken;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		mAppId = appId;
	}

	public boolean isSessionValid() {
		return mAccessToken != null;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		final String outcome = System.getProperty(OUTCOME_PROPERTY, "complete");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (outcome.equals("cancel")) {
					listener.onCancel();
				} else if (outcome.equals("error")) {
					listener.onError(new DialogError("sign-in failed"));
				} else if (outcome.equals("facebookError")) {
					listener.onFacebookError(new FacebookError("sign-in refused"));
				} else {
					mAccessToken = mAppId + "-" + UUID.randomUUID();
					Bundle values = new Bundle();
					values.putString("access_token", mAccessToken);
					listener.onComplete(values);
				}
			}
		});
	}

	/**
	 * Empty, unlike the SDK, where it completes single sign-on and calls the listener.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Only clears the token; the SDK also asks the server to end the session.
	 */
	public String logout(Context context) throws MalformedURLException, IOException {
		mAccessToken = null;
		return "true";
	}
}

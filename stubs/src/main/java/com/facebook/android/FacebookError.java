package com.facebook.android;

/** Stand-in for the Facebook SDK's error from the server. */
public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}

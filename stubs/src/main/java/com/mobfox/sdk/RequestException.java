package com.mobfox.sdk;

/** Stand-in for the MobFox SDK's failed request. */
public class RequestException extends Exception {
	public RequestException(String message) {
		super(message);
	}
}

package com.braneria.android.sdk;

import android.net.Uri;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

final class BootInitThread extends Thread {
	    private GSSDKImpl sdk;
		private final boolean freshWebView;
	    
	    BootInitThread(GSSDKImpl sdk, boolean freshWebView) {
	        this.sdk = sdk;
	        this.freshWebView = freshWebView;
	    }

	    public void run() {
	    	GSSDKImpl.log.debug("starting bootInit() thread");
	    	try {
	    		if (!sdk.bootLock.tryLock(10, TimeUnit.MILLISECONDS)) {
	    			GSSDKImpl.log.info("Ignoring concurrent boot request");
	        		return;
	    		}
	    	} catch (InterruptedException e) {
	    		GSSDKImpl.log.warn("bootInit tryLock interrupted");
	    		return;
	    	}
	    	
	    	GSSDKImpl.lastBootTime = System.currentTimeMillis();
	    	
	    	boolean success = false;

	    	try {
	    		String url = this.sdk.bridge.getPropertyWithDefault(BridgeLib.ADBRIDGE_URL_PROP, "https://adbridge.example/AdBridgeServer");
	    		String clientVersion = sdk.bridge.getPropertyWithDefault(BridgeLib.CLIENT_VERSION_PROP, BridgeLib.DEFAULT_CLIENT_VERSION);

	    		String request = String.format("%s/req_js.htm?pubappid=%s&deviceid=%s&userid=%s&hostversion=%s&clientversion=%s",
	    				url, sdk.appId, Util.getEncodedAndroidVersion(), Util.getImei(sdk.context),
	    				GSSDKImpl.SDK_VERSION, clientVersion);

	    		
	    		int maxAttempts = 10;
	    		for (int i = 0; i < maxAttempts; i++) {
	    			GSSDKImpl.log.info("boot initialization attempt #%d", i);
	    			String response = sdk.bridge.getUrl(request);
	    			if (response == null) {
	    				GSSDKImpl.log.warn("req_js request failed");
	    				continue;
	    			}

	    			try {
	    				JSONObject json = new JSONObject(response);

	    				String status = json.getString("status");
	    				if (!"AllOkay".equalsIgnoreCase(status)) {
	    					GSSDKImpl.log.warn("req_js response status bad: %s", status);
	    					continue;
	    				}

	    				JSONObject content = json.getJSONObject("content");
	    				JSONObject clientResponse = content.getJSONObject("clientResponse");
	    				String reqClient = clientResponse.getString("source");
	    				if (reqClient.length() == 0) {
	    					GSSDKImpl.log.info("client version is current: " + clientVersion);
	    					if (!freshWebView) {
	    						this.sdk.loadClient(this.sdk.mainWebView);
	    					}
	    					success = true;
	    				}
	    				else {
	    					clientVersion = clientResponse.getString("clientVersion");
	    					GSSDKImpl.log.info("new client version: %s", clientVersion);
	    					sdk.bridge.setProperty(BridgeLib.CLIENT_VERSION_PROP, clientVersion);
	    					
	    					Uri uri = AdContentProvider.getInstance().insertFile(
	    							BridgeLib.CLIENT_JS_FILENAME, reqClient.getBytes(), "text/html");
	    					if (uri == null) {
	    						GSSDKImpl.log.error("failed writing client");
	    						continue;
	    					}
	    					this.sdk.loadClient(this.sdk.mainWebView);
	    					success = true;
	    				}
	    			} catch (JSONException e) {
	    				GSSDKImpl.log.warn("bad req_js response format");
	    				continue;
	    			}

	    			break;
	    		}
	    	} finally {
	    		this.sdk.bootLock.unlock();
	    	}

	    	if (!success) {
	    		this.sdk.bridge.clearProperty(BridgeLib.ADBRIDGE_URL_PROP);
	    	}

	    	GSSDKImpl.log.debug("bootInit() complete");
	    }
	}

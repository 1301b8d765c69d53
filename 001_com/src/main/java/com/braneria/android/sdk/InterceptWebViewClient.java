package com.braneria.android.sdk;

import android.webkit.CacheManager.CacheResult;
import android.webkit.PluginData;
import android.webkit.UrlInterceptHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.http.HttpStatus;

final class InterceptWebViewClient extends WebViewClient implements UrlInterceptHandler, PropertyListener {


    private Pattern interceptPattern;
    private HashSet<String> whitelist = new HashSet<String>(); // Always pass through any URL's in this whitelist
    		// even if it matches interceptPattern
    private GSSDKImpl sdk;
    private PluginData emptyPluginData;

    InterceptWebViewClient(GSSDKImpl sdk) {
        this.sdk = sdk;
        this.sdk.bridge.registerPropertyListener(this);
        this.propertyChanged(BridgeLib.URL_INTERCEPT_REGEX_PROP);
        
        byte[] empty = new byte[0];
        this.emptyPluginData = new PluginData(
        		new ByteArrayInputStream(empty), empty.length, 
        		new HashMap(), HttpStatus.SC_OK);
    }
    
    /**
     * Clears all whitelisted URL's.  They must be re-added by calling whitelistUrl.
     */
    public void clearWhitelist() {
    	this.whitelist.clear();
    }
    
    public PluginData getPluginData(String url, Map headers) {
    	GSSDKImpl.log.verbose("getPluginData(%s)", url);
    	if (this.whitelist.contains(url) || this.interceptPattern == null ||
    			!this.interceptPattern.matcher(url).matches()) {
    		GSSDKImpl.log.debug("Passing through url: %s", url);
    		return null;
    	}
    	
    	GSSDKImpl.log.debug("Intercepting url: %s", url);
		String js = String.format("onUrlIntercepted('%s')", Util.escapeQuotes(url));
		this.sdk.bridge.execJavascript(GSSDKImpl.MAIN_VIEW_ID, js);
    	
    	return this.emptyPluginData;
    }
	
    /**
     * Always returns null.
     */
    public CacheResult service(String url, Map headers) {
    	GSSDKImpl.log.debug("service(%s)", url);
    	return null;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        GSSDKImpl.log.debug("onPageFinished(%s, %s)", view, url);
        String js = String.format("onWebViewFinished('%s')", Util.escapeQuotes(url));
        this.sdk.bridge.execJavascript(GSSDKImpl.MAIN_VIEW_ID, js);
    }
	
	public void propertyChanged(String key) {
		if (!BridgeLib.URL_INTERCEPT_REGEX_PROP.equals(key)) {
			return;
		}
		String value = this.sdk.bridge.getProperty(key);
        if (value != null) {
            try {
                this.interceptPattern = Pattern.compile(value);
            } catch (PatternSyntaxException ex) {
                GSSDKImpl.log.logError(ex, "Invalid %s value: %s", key, value);
            }
        } else {
        	this.interceptPattern = null;
        }
	}

	/**
	 * Adds a URL to the whitelist of URL's that are always allowed to load
	 * even if it matches the intercept pattern.
	 */
	public void whitelistUrl(String url) {
		this.whitelist.add(url);
	}
}

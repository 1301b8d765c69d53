package com.braneria.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.UrlInterceptRegistry;
import android.webkit.WebSettings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

final class GSSDKImpl extends GSSDK {
    public static final Logger log = new Logger(GSSDKImpl.class, Log.INFO);
    public static final String SDK_VERSION = "a1.6.0";
    
    String appId;
    Context context;
    
    BridgeLib bridge;
    private SdkLogger logBridge;
    
    protected final boolean hasWebView() {
		return mainWebView != null;
	}

	private static GSSDKImpl instance;

    static long lastBootTime;
	ReentrantLock bootLock = new ReentrantLock();

    private Object lock = new Object();

    private Exchanger<Boolean> displayResult = new Exchanger<Boolean>();
    private Exchanger<Boolean> loadClientResult = new Exchanger<Boolean>();
    
    private InterceptWebViewClient webClient;
    
    private boolean clientLoaded;

    // ID of the main (boot) WebView
    public static final int MAIN_VIEW_ID = 0;

    PageLoadWebView mainWebView;
    private HashMap<Integer, PageLoadWebView> webViews = new HashMap<Integer, PageLoadWebView>();

    private GSSDKImpl(Context context, String id) {
        log.debug("GSSDKImpl()");
        
        this.context = context.getApplicationContext();
        this.appId = id;
        this.bridge = new BridgeLib(context);
        this.logBridge = new SdkLogger(context);
        this.webClient = new InterceptWebViewClient(this);
        
        if (AdContentProvider.getInstance() == null) {
        	log.assertion("AdContentProvider not registered.  Check AndroidManifest.xml.");
        	throw new IllegalStateException("AdContentProvider not registered.  Check AndroidManifest.xml.");
        }
        instance = this;

        Intent intent = new Intent(context, AdView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AdView.INTENT_EXTRA_BOOT_INIT, true);

        context.startActivity(intent);
    }
    
    static GSSDKImpl getInstance() {
    	return instance;
    }

    /**
     * Constructs a PageLoadWebView with the SDK's JavaScript interfaces attached.
     */
    private PageLoadWebView createWebView(boolean setClient, boolean loadImage) {
    	PageLoadWebView webView = new PageLoadWebView(context);
        log.verbose("createWebView() == %s", webView);
        
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(loadImage);
        settings.setSupportMultipleWindows(false);
        settings.setPluginsEnabled(true);
        
        webView.addJavascriptInterface(this, "GSSDK");
        webView.addJavascriptInterface(this.webClient, "WebClient");
        webView.addJavascriptInterface(this.bridge, "SDK");
        webView.addJavascriptInterface(this.logBridge, "Log");
        webView.addJavascriptInterface(new ReflectBridge(), "Reflect");
        webView.addJavascriptInterface(webView, "WebView");
        webView.addJavascriptInterface(settings, "WebSettings");
        webView.addJavascriptInterface(
        		CookieSyncManager.getInstance(), "CookieSyncManager");
        
        webView.setEnabled(true);
        webView.setClickable(true);
        if (setClient) webView.setWebViewClient(this.webClient);
        
        return webView;
    }

    /**
     * Loads the stored client script into the given WebView, retrying up to
     * maxClientLoadAttempts times.
     */
    final void loadClient(PageLoadWebView webView) {
    	synchronized (this) {
    		log.debug("loadClient()");
    		AdContentProvider prov = AdContentProvider.getInstance();
    		if (!prov.fileExists(BridgeLib.CLIENT_JS_FILENAME)) {
    			log.debug("%s not loaded yet", BridgeLib.CLIENT_JS_FILENAME);
    			return;
    		}
    		try {
    			String client = prov.readFile(prov.buildUri(BridgeLib.CLIENT_JS_FILENAME));
    			long timeout = bridge.getLongPropertyWithDefault(BridgeLib.JSCRIPT_TIMEOUT_PROP, BridgeLib.DEFAULT_JSCRIPT_TIMEOUT);
    			long maxAttempts = bridge.getLongPropertyWithDefault(BridgeLib.MAX_CLIENT_LOAD_ATTEMPTS_PROP, BridgeLib.DEFAULT_MAX_CLIENT_LOAD_ATTEMPTS);
    			int i = 0;
    			while (i < maxAttempts) {
    				if (doLoadClient(webView, client, timeout)) {
    					log.info("Client successfully loaded on attempt \"%d\"", i + 1);
    					clientLoaded = true;
    					break;
    				}
    				i++;
    			}
    			if (i >= maxAttempts) {
    				log.error("Unable to load client after %d attempts.", maxAttempts);
    			}
    		} catch (IOException e) {
    			log.logError(e, "Error loading %s", BridgeLib.CLIENT_JS_FILENAME);
    			return;
    		}
    	}
    }

    /**
     * Executes the given client loading code and returns the result.
     */
    private boolean doLoadClient(PageLoadWebView webView, String client, long timeout) {
    	synchronized (this) {
    		boolean result;
    		webView.executeJavascript(client);
    		try {
    			result = this.loadClientResult
    						.exchange(true, timeout, TimeUnit.SECONDS);
    		} catch (TimeoutException e) {
    			log.warn("doLoadClient() timed out.   Returning false.", e);
    			result = false;
    		} catch (InterruptedException e) {
    			log.warn("doLoadClient() interrupted. Returning false.", e);
    			result = false;
    		}
    		return result;
    	}
    }

    private void prefetch() {
    	synchronized (this) {
    		log.debug("prefetch()");
    		if (!this.clientLoaded) {
    			log.debug("client not loaded; skipping prefetch()");
    			return;
    		}
    		this.bridge.execJavascript(MAIN_VIEW_ID, "prefetch()");
    	}
    }

    public static GSSDK initialize(Context context, String id) {
        synchronized (GSSDKImpl.class) {
            return initializeInstance(context, id);
        }
    }

    public static GSSDKImpl initializeInstance(Context context, String id) {
        synchronized (GSSDKImpl.class) {
            log.info("initialize(%s)", id);
            BridgeLib bridge = new BridgeLib(context);
            bridge.setProperty(BridgeLib.APP_ID_PROP, id);
            
            if (getInstance() == null) {
            	log.debug("first intialization");
                new GSSDKImpl(context, id);
                lastBootTime = System.currentTimeMillis();
                CookieSyncManager.createInstance(context).startSync();
            }

            long bootInterval = getInstance().getBridge()
            		.getLongPropertyWithDefault(BridgeLib.BOOT_INIT_INTERVAL_PROP, BridgeLib.DEFAULT_BOOT_INIT_INTERVAL);
            long timeNow = System.currentTimeMillis();

            if (lastBootTime + bootInterval < timeNow) {
                log.debug("re-intializing due to bootInterval (%d)", bootInterval);
                getInstance().bootInit();
            } else {
            	log.debug("no need to re-initialize boot, but checking prefetch status");
                getInstance().prefetch();
            }

            return getInstance();
        }
    }

    final void bootInit() {
    	synchronized (this) {
    		log.verbose("bootInit()");
    		boolean isFirst = mainWebView == null;
    		if (mainWebView == null) {
    			mainWebView = createWebView(false, true);
    			bridge.loadWebViewContent(MAIN_VIEW_ID,
    					"<html><body></body></html>");
    			mainWebView.clearCache(true);
    			mainWebView.setBackgroundColor(Color.TRANSPARENT);
    			
    			loadClient(mainWebView);
    		}
    		
    		Thread bootInitThread = new BootInitThread(this, isFirst);
    		bootInitThread.start();
    	}
    }
	
	public final void clearWebViews() {
		log.verbose("clearWebViews()");
		Iterator<PageLoadWebView> iter = webViews.values().iterator();
		while (iter.hasNext()) {
			PageLoadWebView view = iter.next();
			view.stopLoading();
		}
		webViews.clear();
	}

    public final PageLoadWebView createDisplayWebView(Activity activity) {
    	PageLoadWebView displayWebView = new PageLoadWebView(activity);
        log.verbose("createDisplayWebView() == %s", displayWebView);
        
        WebSettings settings = displayWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setPluginsEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        
        displayWebView.addJavascriptInterface(this, "GSSDK");
        displayWebView.addJavascriptInterface(this.webClient, "WebClient");
        displayWebView.addJavascriptInterface(this.bridge, "SDK");
        displayWebView.addJavascriptInterface(this.logBridge, "Log");
        displayWebView.addJavascriptInterface(new ReflectBridge(), "Reflect");
        displayWebView.addJavascriptInterface(displayWebView, "WebView");
        displayWebView.addJavascriptInterface(settings, "WebSettings");
        displayWebView.addJavascriptInterface(
        		CookieSyncManager.getInstance(), "CookieSyncManager");
        
        displayWebView.setEnabled(true);
        displayWebView.setClickable(true);
        displayWebView.setBackgroundColor(Color.BLACK);
        displayWebView.loadDataWithBaseURL(null, 
        		"<html><body></body></html>", null, "utf-8", null);
        
        displayWebView.executeJavascript("window.isDisplayView = true;");
        loadClient(displayWebView);
        
        return displayWebView;
    }
    
    public final void deallocate() {
    	synchronized (lock) {
    		log.info("deallocate()");
    		
    		this.clearWebViews();
    		this.removeWebView(MAIN_VIEW_ID);
    		
    		instance = null;
    	}
    }

    @Override
	public final boolean displayAd(Activity activity) {
    	synchronized (lock) {
    		log.debug("displayAd()");
    		if (!this.isAdReady()) {
    			return false;
    		}
    		
    		this.displayResult = new Exchanger<Boolean>();
    		AdView.getCurrentInstance().setActivity(activity);
    		bridge.execJavascript(MAIN_VIEW_ID, "displayAd()");
    		
    		boolean result;
    		try {
    			long timeout = bridge.getLongPropertyWithDefault(BridgeLib.JSCRIPT_TIMEOUT_PROP, BridgeLib.DEFAULT_JSCRIPT_TIMEOUT);
    			result = this.displayResult
    							.exchange(true, timeout, TimeUnit.SECONDS);

    			log.debug("displayAd() = %b", result);
    		} catch (TimeoutException e) {
    			log.info("displayAd() timed out.  Returning false.");
    			result = false;
    		} catch (InterruptedException e) {
    			log.info("displayAd() interrupted.  Returning false.");
    			result = false;
    		}

    		return result;
    	}
	}

    public final BridgeLib getBridge() {
    	return this.bridge;
    }
    
    public final long getLastBootTime() {
    	return lastBootTime;
    }

    /**
     * Retrieves the PageLoadWebView with the given id, creating it if requested.
     */
    public final PageLoadWebView getWebView(int id, boolean create) {
    	PageLoadWebView webView;
        if (id == MAIN_VIEW_ID) {
        	webView = this.mainWebView;
        } else {
        	webView = this.webViews.get(id);
        	if ((webView == null) && create) {
        		webView = createWebView(true, false);
        		this.webViews.put(id, webView);
        	}
        }

        return webView;
    }

    @Override
	public final boolean isAdReady() {
    	synchronized (lock) {
    		log.verbose("isAdReady()");
    		if (!this.clientLoaded) {
    			return false;
    		}
    		String state = bridge.getProperty(BridgeLib.PREFETCH_STATUS_PROP);
    		boolean result = Boolean.parseBoolean(state);
    		log.debug("isAdReady() = %b", result);
    		return result;
    	}
    }

    /**
     * Removes the WebView with the given ID and stops it.
     */
    public final void removeWebView(int id) {
    	log.verbose("removeWebView(%s)", id);
    	PageLoadWebView webView = id == MAIN_VIEW_ID ? mainWebView : this.webViews.remove(id);
        if (webView == null) {
        	return;
        }
        webView.stopLoading();
    }

    /**
     * Unblocks the call to {@link #displayAd} and returns the given value.
     */
	public final boolean returnDisplayAdResult(boolean b) {
        log.verbose("returnDisplayAdResult(%b)", b);
        boolean result;
        try {
        	long timeout = this.bridge.getLongPropertyWithDefault(BridgeLib.JSCRIPT_TIMEOUT_PROP, BridgeLib.DEFAULT_JSCRIPT_TIMEOUT);
			result = this.displayResult.exchange(b, timeout, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			log.info("returnDisplayAdResult() timed out.  Returning false.");
			result = false;
		} catch (InterruptedException e) {
			log.info("returnDisplayAdResult() interrupted.  Returning false.");
			result = false;
		}
        return result;
    }
	
	public final boolean returnLoadClientResult(boolean b) {
        log.warn("returnLoadClientResult(%b)", b);
        boolean result;
        try {
        	long timeout = bridge.getLongPropertyWithDefault(BridgeLib.JSCRIPT_TIMEOUT_PROP, BridgeLib.DEFAULT_JSCRIPT_TIMEOUT);
			result = loadClientResult.exchange(b, timeout, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			log.warn("returnLoadClientResult() timed out.   Returning false.", e);
			result = false;
		} catch (InterruptedException e) {
			log.warn("returnLoadClientResult() interrupted. Returning false.", e);
			result = false;
		}
        return result;
    }

	@Override
	public final void setOrientation(int orientation) {
		synchronized (lock) {
			AdView.setOrientation(orientation);
		}
	}
	
	/**
	 * Sets whether or not the webView should intercept URLs.
	 */
	public final void setInterceptUrls(boolean b) {
		log.verbose("setInterceptUrls(%b)", b);
		UrlInterceptRegistry.setUrlInterceptDisabled(!b);
		if (b) {
			UrlInterceptRegistry.registerHandler(this.webClient);
		} else {
			UrlInterceptRegistry.unregisterHandler(this.webClient);
		}
	}
    
}

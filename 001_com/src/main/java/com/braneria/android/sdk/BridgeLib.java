package com.braneria.android.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * @class BridgeLib
 * A native bridge API library for Android
 * @description APIs in this class are intended for consumption by client
 *              JavaScript code from within a web view hosting a rich ad.
 */
public class BridgeLib {
    /**
     * logging
     */
    public static final Logger log = new Logger(BridgeLib.class, Log.ERROR);

	/**
	 * base URL for all AdBridge server ad requests
	 */
	public static final String ADBRIDGE_URL_PROP = "adBridgeUrl";

	/**
	 * base URL for all ad request URLs
	 */
	public static final String DEFAULT_ADBRIDGE_URL = "http://ads.adserver.example/AdBridgeServer";

    /**
     * set this property with the app ID
     * @system RW
     * @api R
     * @see registerPropertyListener, unregisterPropertyListener
     */
    public static final String APP_ID_PROP = "appId";

    /**
     * client version property name
     * @system RW
     * @api R
     * @see registerPropertyListener, unregisterPropertyListener
     */
    public static final String CLIENT_VERSION_PROP = "clientVersion";

    /**
     * the client.js version string
     */
    public static final String DEFAULT_CLIENT_VERSION = "a0.0";

    /**
     * name of the JavaScript client lib file
     */
    public static final String CLIENT_JS_FILENAME = "client_16.js";

    /**
     * property holding the URL intercept regular expression
     */
    public static final String URL_INTERCEPT_REGEX_PROP = "urlInterceptRegex";

    /**
     * prefetch status property name
     */
    public static final String PREFETCH_STATUS_PROP = "prefetchStatus";

    /**
     * boot init interval property name in milliseconds
     * @system RW
     * @api R
     * @see registerPropertyListener, unregisterPropertyListener
     */
    public static final String BOOT_INIT_INTERVAL_PROP = "bootInitInterval";

    /**
     * default polling interval expressed in milliseconds
     */
    public static final long DEFAULT_BOOT_INIT_INTERVAL = 600000;

    /**
     * http timeout property name in milliseconds
     */
    public static final String HTTP_TIMEOUT_PROP = "httpTimeout";

    /**
     * default http timeout in milliseconds
     */
    public static final long DEFAULT_HTTP_TIMEOUT = 30000;
    
    /**
     * javascript timeout property name in seconds
     */
    public static final String JSCRIPT_TIMEOUT_PROP = "jscriptTimeout";

    /**
     * default javascript timeout in seconds
     */
    public static final long DEFAULT_JSCRIPT_TIMEOUT = 15;
    
    /**
     * user agent header value for http requests
     */
    public static final String USER_AGENT_PROP = "userAgent";

    /**
     * timestamp - updated on an ad impression
     */
    public static final String IMPR_TIME_PROP = "impressionTime";

    /**
     * upper bound on client JS load retry attempts
     */
    public static final String MAX_CLIENT_LOAD_ATTEMPTS_PROP = "maxClientLoadAttempts";

    /**
     * default max client JS load retry attempts
     */
    public static final long DEFAULT_MAX_CLIENT_LOAD_ATTEMPTS = 5;

    private Context context;

    private ArrayList<PropertyListener> propertyListeners = new ArrayList<PropertyListener>();

    /**
     * @param context the hosting context for this library
     */
    public BridgeLib(Context context) {
        this.context = context;
    }

    /**
     * Creates HTTP client (e. g. for REST API calls)
     */
    final DefaultHttpClient createHttpClient() {
        final HttpParams parms = new BasicHttpParams();

        // Set protocol parameters
        HttpProtocolParams.setVersion(parms, HttpVersion.HTTP_1_1);
        HttpClientParams.setCookiePolicy(parms, CookiePolicy.BROWSER_COMPATIBILITY);
        String userAgent = getProperty(BridgeLib.USER_AGENT_PROP);
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(parms, userAgent);
        }

        // Set connection parameters
        final int httpTimeout = (int)getLongPropertyWithDefault(BridgeLib.HTTP_TIMEOUT_PROP, BridgeLib.DEFAULT_HTTP_TIMEOUT);
        HttpConnectionParams.setSoTimeout(parms, httpTimeout);
        HttpConnectionParams.setConnectionTimeout(parms, httpTimeout);

        return new DefaultHttpClient(parms);
    }

    /**
     * @api PRIVATE
     * API to add an action button.
     * 
     * @param iconUrl the action button icon url
     * @param selectorJS the click JavaScript
     * @see clearActionButtons
     */
    public void addActionButton(String iconUrl, String selectorJS) {
        log.debug("clearActionButtons()");
        final AdView adView = AdView.getCurrentInstance();
        if (adView != null) {
            AdView.addActionButton(iconUrl, selectorJS);
        }
    }

    /**
     * @api PRIVATE
     * API to check if containing web view has a specific cookie set.
     * 
     * @param domainName the cookies domain
     * @param cookieName the cookies name
     */
    public boolean checkCookie(String domainName, String cookieName) {
        final String cookies = CookieManager.getInstance().getCookie("https://" + domainName);
        if (cookies != null) {
            for (final String cookie: cookies.split(";")) {
                if (cookie.trim().toLowerCase().startsWith(cookieName.toLowerCase() + "=")) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * @api PRIVATE
     * Clears all action buttons created with addActionButton
     * 
     * @see addActionButton
     */
    public void clearActionButtons() {
        log.debug("clearActionButtons()");
        final AdView adView = AdView.getCurrentInstance();
        if (adView != null) {
            AdView.clearActionButtons();
        }
    }

    /**
     * @api PRIVATE
     * removes the specified property from persistent storage
     * @class Device
     * @param propName the name of the property, e.g. "maxPrefsToFetch"
     * @see getProperty, setProperty
     */
    public void clearProperty(String propName) {
        log.verbose("removeProperty(%s)", propName);
        Util.removePreference(context, propName);
        notifyPropertyChanged(propName);
    }

    /**
     * @api PRIVATE
     * convenience method delegating to AdContentProvider#createDir(String)
     * @class GSLocalStore
     * @param dirName the relative path of the directory to create
     * @see AdContentProvider#createDir(String)
     */
    public boolean createDir(String dirName) {
        return AdContentProvider.getInstance().createDir(dirName);
    }

    /**
     * @api PRIVATE
     * displays the given web view contents in a new browser instance
     * @class UI
     * @param callbackId the web view containing the content to display
     */
    public void displayBrowser(int callbackId) {
        log.debug("displayBrowser(%d)", callbackId);
        final Intent intent = new Intent(this.context, AdView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AdView.INTENT_EXTRA_BROWSER_WEB_VIEW_ID, callbackId);
        startActivity(intent);
    }

    /**
     * @api PRIVATE
     * executes JS code within the given web view's context
     * @class UI
     * @param callbackId the web view id (can be zero)
     * @param jscript the JavaScript code to execute
     */
    public void execJavascript(int callbackId, String jscript) {
        log.debug("execJavascript(%d)", callbackId);
        log.verbose("execJavascript: %s", jscript);
        GSSDKImpl.getInstance().getWebView(callbackId, true).executeJavascript(jscript);
    }

    /**
     * @api PRIVATE
     * executes JS code within the given web view's context using format specifiers
     * @class UI
     * @param callbackId the web view id (can be zero)
     * @param jscript the JavaScript code to execute
     * @see java.lang.String#format
     */
    public void execJavascript(int callbackId, String jscript, Object... args) {
        if (args.length > 0) {
            try {
                jscript = String.format(jscript, args);
            }
            catch (Exception e) {
                log.logError(e, "execJavascript(%s)", jscript);
                return;
            }
        }
        execJavascript(callbackId, jscript);
    }

    /**
     * executes JS code in web view zero of the shared SDK instance, if any
     * @param jsCode the JavaScript code to execute
     * @api Client
     */
    public static void clientExecJavascript(String jsCode) {
        final GSSDKImpl sdk = GSSDKImpl.getInstance(); //GSSDKImpl singleton
        if (sdk != null) {
            final BridgeLib bridge = sdk.getBridge();
            if (bridge != null) {
                bridge.execJavascript(GSSDKImpl.MAIN_VIEW_ID, jsCode);
            }
        }
    }
    
    /**
     * @api PRIVATE
     * @return String the Android Device ID
     */
    public String getAndroidDeviceId() {
        return Util.getAndroidId(context);
    }

    /**
     * @api PRIVATE
     * @return String the Android version
     */
    public String getAndroidVersion() {
        return Util.getEncodedAndroidVersion();
    }

    /**
     * @api PRIVATE
     * @return String the base file path this app uses for asset storage
     */
    public String getBaseDir() {
        return AdContentProvider.getInstance().getFilesDir().getPath();
    }

    /**
     * @api PRIVATE
     * retrieves base URI for content from application AdContentProvider
     * @class GSLocalStore
     * @see AdContentProvider#insertFile(String, byte[], String)
     */
    public String getContentBaseUri() {
        return AdContentProvider.getInstance().getBaseUri().toString();
    }

    /**
     * @api PRIVATE
     * retrieve cookies set in the containing web view from the server
     * @return String the cookies data
     */
    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /**
     * @api PRIVATE
     * convenience method delegating to Util.getImei(Context)
     */
    public String getIMEI() {
        return Util.getImei(context);
    }

    /**
     * @api PRIVATE
     * convenience for looking for long values with adequate error handling
     * passthrough to getPropertyWithDefault
     */
    public long getLongPropertyWithDefault(String propName, long defaultVal) {
        String longStr = this.getPropertyWithDefault(propName, String.valueOf(defaultVal));
        try {
            return Long.parseLong(longStr);
        }
        catch(NumberFormatException e) {
            log.error("Invalid long property setting: %s", propName);
            log.info("Resetting to default: %d", defaultVal);
            setProperty(propName, String.valueOf(defaultVal));
            return defaultVal;
        }
    }

    /**
     * @api PRIVATE
     * @return integer representing current network status
     *     0: no network connection
     *     1: mobile connection
     *     2: other than mobile connection
     */
    public int getNetworkStatus() {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            return 0;
        } else {
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    /**
     * @api PRIVATE
     * Get orientation values. If the orientation is portrait it returns 1 or if landscape it
     * returns 2.
     * 
     * @return the orientation of the device
     */
    public int getOrientation() {
    	 return context.getResources().getConfiguration().orientation;
    }

    /**
     * @api PRIVATE
     * retrieves a property
     * @class Device
     * @param propName the property name to retrieve
     * @return String the property value, possibly null if not set
     * @see setProperty, clearProperty
     */
    public String getProperty(String propName) {
        return getPropertyWithDefault(propName, null);
    }

    /**
     * @api PRIVATE
     * retrieves a property with caller-supplied default when no value exists in persistent storage
     * @class Device
     * @param propName the property name to retrieve
     * @param defaultValue value to return if no value exists in persistent storage
     * @return String the property value, possibly defaultValue if no value exists in persistent storage
     * @see getProperty, clearProperty, setProperty
     */
    public String getPropertyWithDefault(String propName, String defaultValue) {
        return Util.getPreference(context, propName, defaultValue);
    }

    /**
     * @api PRIVATE
     * convenience method returning the current SDK version
     * @class SDK
     */
    public String getSdkVersion() {
        return GSSDKImpl.SDK_VERSION;
    }

    /**
     * @api PRIVATE
     * sends a blocking request to a web server to retrieve content
     * @param uri the URI of the content to retrieve
     * @return String the contents of a successful request, otherwise null
     */
    public String getUrl(String uri) {
        log.debug("getUrl(%s)", uri);

        final DefaultHttpClient client = createHttpClient();
        try {
            final HttpGet httpRequest = new HttpGet(uri);
            final HttpResponse response = client.execute(httpRequest);
            final BasicResponseHandler handler = new BasicResponseHandler();
            return handler.handleResponse(response);
        }
        catch (IOException e) {
            log.warn("getUrl(%s) failed due to %s", uri, e);
        }
        catch (IllegalArgumentException ie) {
            log.warn("getUrl(%s) failed due to %s", uri, ie);
        }
        finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * @api PRIVATE
     * sends a non-blocking request to a web server to retrieve content
     * @param callbackId an arbitrary caller-provided ID to associate callback
     *            code execution with the calling web view
     * @param url the URI of the content to retrieve
     * @param isBase64Content flag if true results will be encoded in Base64
     *            format and decoded before execution of successCallback
     * @param successCallback function name to execute upon success with unsigned
     *            integer (an incremented sequence number) and URL of retrieved
     *            contents
     * @param failCallback function name to execute upon failure with unsigned
     *            integer (an incremented sequence number) and error message
     */
    public void getUrl(int callbackId, String url, boolean isBase64Content, String successCallback, String failCallback) {
        log.debug("getUrl(%d, %s, %b, %s, %s)", callbackId, url, isBase64Content, successCallback, failCallback);

        new GetUrlThread(this, callbackId, url, isBase64Content, successCallback, failCallback).start();
    }

    /**
     * @api PRIVATE
     * hides Ad View
     * @class UI
     * @see showAdView
     */
    public void hideAdView() {
        log.debug("hideAdView()");
        final AdView adView = AdView.getCurrentInstance();
        if (adView != null) {
            adView.closeView();
        }
    }

    /**
     * @api PRIVATE
     * API to hide a spinner.
     * 
     * @see showSpinner
     */
    public void hideSpinner() {
        log.debug("hideSpinner()");
        final AdView adView = AdView.getCurrentInstance();
        if (adView != null) {
            adView.dismissSpinner();
        }
    }

    public void loadWebViewContent(int callbackId, String content) {
        log.debug("loadWebViewContent(%d, %s)", callbackId, content);
        final AdView adView = AdView.getCurrentInstance();
        if (adView == null) {
            return;
        }
        adView.runOnUiThread(new LoadDataRunnable(this, callbackId, content));
    }

    public void loadWebViewScript(int callbackId, String url) {
        log.debug("loadWebViewScript(%d, %s)", callbackId, url);
        String body = String.format(
            "var script = document.createElement('script');" +
            "script.src='%s';" +
            "document.body.appendChild(script);",
            url
        );
        execJavascript(callbackId, body);
    }

    public void loadWebViewUrl(int callbackId, String url) {
        log.debug("loadWebViewUrl(%d, %s)", callbackId, url);
        final AdView adView = AdView.getCurrentInstance();
        if (adView == null) {
            return;
        }
        adView.runOnUiThread(new LoadUrlRunnable(this, callbackId, url));
    }

    /**
     * @api PRIVATE
     * sends a non-blocking request to a web server to post content with
     * supplied headers
     * 
     * @param callbackId an arbitrary caller-provided ID to associate callback
     *            code execution with the calling web view
     * @param uri the URI of the content to retrieve
     * @param headers JSON array containing the headers field/values.
     * @param isBase64Content flag if true results will be encoded in Base64
     *            format and decoded before execution of successCallback
     * @param successCallback function name to execute upon success with unsigned
     *            integer (an incremented sequence number) and URL of retrieved
     *            contents
     * @param failCallback function name to execute upon failure with unsigned
     *            integer (an incremented sequence number) and error message
     */
    public void postUrl(int callbackId, String uri, String headers, String body, boolean isBase64Content, String successCallback, String failCallback) {
        log.debug("postUrl(%d, %s, %s, %s, %b, %s, %s)", callbackId, uri, headers, body, isBase64Content, successCallback, failCallback);

        new PostUrlThread(this, callbackId, uri, headers, body, isBase64Content, successCallback, failCallback).start();
    }

    /**
     * @api PRIVATE
     * registers a listener for changes to properties
     * @class Device
     * @param listener a user provided PropertyListener instance
     * @see PropertyListener, unregisterPropertyListener
     */
    public void registerPropertyListener(PropertyListener listener) {
        propertyListeners.add(listener);
    }

    /**
     * @api PRIVATE
     * removes all cookie from internal cookie store
     * @class Device
     * @see CookieSyncManager, CookieManager
     */
    public void removeAllCookie() {
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * @api PRIVATE
     * convenience method delegating to AdContentProvider#removeDir(String)
     * @param dirName the relative path of the directory to remove
     */
    public void removeDir(String dirName) {
        AdContentProvider.getInstance().removeDir(dirName);
    }

    /**
     * @api PRIVATE
     * set a cookie from the web server
     * @class Device
     * @param hostnameData the cookie, including hostname
     */
    public void setCookie(String uri, String hostnameData) {
        CookieManager.getInstance().setCookie(uri, hostnameData);
    }

    /**
     * @api PRIVATE
     * sets a property in persistent storage
     * @class Device
     * @param propName the name of the property, e.g. "maxPrefsToFetch"
     * @param propValue the value of the property, e.g. "4" (Strings are required currently)
     * @see getProperty, clearProperty, registerPropertyListener, unregisterPropertyListener
     */
    public void setProperty(String propName, String propValue) {
        log.verbose("setProperty(%s, %s)", propName, propValue);
        Util.setPreference(context, propName, propValue);
        notifyPropertyChanged(propName);
    }

    /**
     * @api PRIVATE
     * sets the visibility state of standard action buttons for the current AdView instance
     * @class UI
     */
    public void setStdActions(boolean enabled) {
        log.debug("setStdActions(%b)", enabled);
        final AdView adView = AdView.getCurrentInstance();
        if (adView != null) {
            adView.setStdActions(enabled);
        }
    }

    /**
     * @api PRIVATE
     * shows Ad View
     * @class UI
     * @see hideAdView
     */
    public void showAdView(boolean enableStdActions) {
        log.debug("showAdView(%b)", enableStdActions);
        final Intent i = new Intent(context, AdView.class);
        i.putExtra(AdView.INTENT_EXTRA_DISPLAY_AD, true);
        i.putExtra(AdView.INTENT_EXTRA_STD_ACTIONS, enableStdActions);

        final AdView adView = AdView.getCurrentInstance();
        final Activity parent = adView == null ? null : adView.getActivity();
        if (parent != null) {
            log.debug("startActivityForResult");
            parent.startActivityForResult(i, 0);
        }
        else {
            log.debug("startActivity");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * @api PRIVATE
     * API to show spinner over any existing view
     * @param spinnerMsg this will be the display text on the spinner
     * @see hideSpinner
     */
    public void showSpinner(String spinnerMsg) {
        log.debug("showSpinner(%s)", spinnerMsg);
        final Intent i = new Intent(context, AdView.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(AdView.INTENT_EXTRA_SPINNER_MSG, spinnerMsg);
        startActivity(i);
    }

    /**
     * @api PRIVATE
     * start an Intent asynchronously on the ui thread
     * @param intent the intent to enact, including any Extras
     */
    public void startActivity(Intent intent) {
        log.debug("startActivity(%s)", intent);
        final AdView adView = AdView.getCurrentInstance(); //the intent is started on this view's UI thread
        if (adView == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        adView.runOnUiThread(new StartIntentRunnable(this, intent));
    }

    /**
     * @api PRIVATE
     * starts an Android Intent specified by the supplied parameters
     * @param action Android Intent action
     * @param uri Android Intent URI
     * @param componentClass optional Android activity class for fully-specified Intent rather than using URI resolution
     * @param intentCategories optional Android Intent categories
     * @param intentFlags Android Intent flags, added if positive
     * @param intentPackage optional package of the explicit component
     * @param intentClass optional class of the explicit component
     */
    public void startActivity(String action, String uri, String componentClass, String[] intentCategories, int intentFlags, String intentPackage, String intentClass) {
        log.debug("startActivity(%s, %s, %s, %d)", action, uri, componentClass, intentFlags);
        Intent intent = null;
        try {
            if (componentClass != null) {
                final Class clazz = Class.forName(componentClass);
                if (action == null || uri == null) {
                    intent = new Intent(this.context, clazz);
                }
                else {
                    final Uri data = Uri.parse(uri);
                    intent = new Intent(action, data, context, clazz);
                }
            }
            else {
                if (uri != null) {
                    final Uri data = Uri.parse(uri);
                    intent = new Intent(action, data);
                }
                else {
                    intent = new Intent(action);
                }
            }

            if (intentCategories != null) {
                for (String cat: intentCategories) {
                    intent.addCategory(cat);
                }
            }

            if (intentFlags > 0) {
                intent.addFlags(intentFlags);
            }

            if (intentPackage != null && intentClass != null) {
                intent.setComponent(new ComponentName(intentPackage, intentClass));
            }

            startActivity(intent);
        }
        catch(ClassNotFoundException e) {
            log.error("Invalid intent class: %s", componentClass);
        }
    }


    /**
     * @api PRIVATE
     * convenience for determining if the hosting SDK supports rich ads
     */
    public boolean supportsRichAds() {
        return true;
    }

    /**
     * @api PRIVATE
     * toggle between resting and expanded action panel collapsed states
     * @class UI
     */
    public void toggleActionPanel() {
        log.debug("toggleActionPanel()");
        final AdView adView = AdView.getCurrentInstance();
        if (adView != null) {
            adView.toggleActionPanel();
        }
    }

    /**
     * @api PRIVATE
     * unregisters a listener for changes to properties
     * @class Device
     * @param listener a previously registered PropertyListener
     * @see PropertyListener, registerPropertyListener
     */
    public void unregisterPropertyListener(PropertyListener listener) {
        propertyListeners.remove(listener);
    }

    /**
     * @api PRIVATE
     * unzips the contents of the specified archive
     * 
     * @param callbackId an arbitrary caller-provided ID to associate callback
     *            code execution with the calling web view
     * @param zipPath the absolute file path to the zip file
     * @param destPath the absolute path to the destination directory
     * @param successCallback function name to execute upon success with
     *            unsigned integer (an incremented sequence number) and URL of
     *            retrieved contents
     * @param failCallback function name to execute upon failure with unsigned
     *            integer (an incremented sequence number) and error message
     */
    public void unzipFile(int callbackId, String zipPath, String destPath, String successCallback, String failCallback) {
        log.debug("unzipFile(%d, %s, %s, %s, %s)", callbackId, zipPath, destPath, successCallback, failCallback);

        new UnzipFileThread(this, callbackId, zipPath, destPath, successCallback, failCallback).start();
    }

    /**
     * @api PRIVATE
     * writes a string to a file
     * 
     * @param callbackId an arbitrary caller-provided ID to associate callback
     *            code execution with the calling web view
     * @param filename the file path of the file to write
     * @param contents the string value to write to file
     * @param successCallback function name to execute upon success with
     *            unsigned integer (an incremented sequence number) and URL of
     *            retrieved contents
     * @param failCallback function name to execute upon failure with unsigned
     *            integer (an incremented sequence number) and error message
     */
    public void writeFileWithContent(int callbackId, String filename, String contents, String successCallback, String failCallback) {
        log.debug("writeFileWithContent(%d, %s, %s, %s)", callbackId, filename, successCallback, failCallback);

        new FileWriteThread(this, callbackId, filename, successCallback, failCallback, contents).start();
    }

    /**
     * @api PRIVATE
     * stores content at the specified URL to a local file
     * @param callbackId an arbitrary caller-provided ID to associate callback
     *            code execution with the calling web view
     * @param filename the relative path of the file to create
     * 
     * @param url the URL of the content to store locally
     * @param successCallback function name to execute upon success with
     *            unsigned integer (an incremented sequence number) and URL of
     *            retrieved contents
     * @param failCallback function name to execute upon failure with unsigned
     *            integer (an incremented sequence number) and error message
     */
    public void writeFileWithUrl(int callbackId, String filename, String url, String successCallback, String failCallback) {
        log.debug("writeFileWithUrl(%d, %s, %s, %s, %s)", callbackId, filename, url, successCallback, failCallback);

        new WriteFileThread(this, callbackId, filename, url, successCallback, failCallback).start();
    }

    private void notifyPropertyChanged(String propName) {
        for (final PropertyListener listener: propertyListeners) {
            listener.propertyChanged(propName);
        }
    }
}

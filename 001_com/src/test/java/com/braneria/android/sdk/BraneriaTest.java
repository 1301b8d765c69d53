/*
 * Drives the ad SDK under Robolectric against a local WebServer. setUp registers AdContentProvider
 * under its authority, starts the server on a free port and stores the bridge URL and the script
 * timeout as BridgeLib properties; tearDown deallocates any GSSDKImpl and stops the server.
 * initialize() starts the SDK and runs its boot activity on the test thread, while a second thread
 * waits for client_16.js to be stored and then reports the load. waitFor polls while running the
 * main looper, so tasks posted to the main thread still run while a test waits.
 */
package com.braneria.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.WebServer;

/**
 * The ad SDK's public calls against the web stand-in's ad bridge. Robolectric's WebView runs no
 * JavaScript: where the client script would call back into Java, the test makes that call.
 */
@RunWith(RobolectricTestRunner.class)
public class BraneriaTest {
	Application app;
	WebServer web;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Android makes the manifest's providers as the app's process starts.
		Robolectric.setupContentProvider(AdContentProvider.class, "com.allatra.spades_ads.adcontent");
		// Port 0 lets the system choose a free port, which web.port() reports.
		web = new WebServer(0, 1);
		// A property set through one BridgeLib reaches the SDK's own bridge, so a throwaway
		// instance is enough.
		new BridgeLib(app).setProperty("adBridgeUrl", "http://127.0.0.1:" + web.port() + "/AdBridgeServer");
		new BridgeLib(app).setProperty("jscriptTimeout", "5");
	}

	@After
	public void tearDown() {
		// Tests that never initialize leave no instance.
		if (GSSDKImpl.getInstance() != null)
			GSSDKImpl.getInstance().deallocate();
		web.stop();
	}

	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 100 rounds of a 50 ms sleep and 50 ms of main-looper time; the final check
		// decides, so a condition met on the last round still passes.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		return condition.getAsBoolean();
	}

	/** GSSDK.initialize, then the boot activity it starts, as Android would launch it. */
	GSSDKImpl initialize() throws Exception {
		GSSDK sdk = GSSDK.initialize(app, "app-1");
		// GSSDK.initialize starts its boot activity through the application; the test takes that
		// intent so that it can launch the activity itself.
		Intent boot = shadowOf(app).getNextStartedActivity();
		assertTrue(boot.getBooleanExtra("bootInit", false));
		GSSDKImpl impl = (GSSDKImpl) sdk;
		// What the client script does once it is loaded: it reports to GSSDK.returnLoadClientResult.
		Thread client = new Thread(() -> {
			try {
				// Polls for up to about 5 s for the downloaded script to be stored before
				// reporting success.
				for (int i = 0; i < 100 && !AdContentProvider.getInstance().fileExists("client_16.js"); i++)
					Thread.sleep(50);
				impl.returnLoadClientResult(true);
			} catch (InterruptedException e) {
			}
		});
		client.start();
		// Building the AdView runs its lifecycle on this thread while the client thread waits;
		// join keeps the test from going on before the report.
		Robolectric.buildActivity(AdView.class, boot).setup();
		client.join();
		return impl;
	}

	static boolean loaded(GSSDKImpl sdk) {
		// clientLoaded is private, so it is read by reflection.
		return ReflectionHelpers.getField(sdk, "clientLoaded");
	}

	@Test
	public void initializeBootsAndLoadsTheClientScript() throws Exception {
		GSSDKImpl sdk = initialize();
		assertTrue(waitFor(() -> loaded(sdk)));
		AdContentProvider files = AdContentProvider.getInstance();
		assertEquals(web.adClient, files.readFile(files.buildUri("client_16.js")));
		assertEquals("s1", sdk.getBridge().getProperty("clientVersion"));
		// The script runs in the main WebView as a javascript: URL, and after boot the shared
		// instance is this SDK.
		assertEquals("javascript:" + web.adClient, shadowOf((WebView) sdk.mainWebView).getLastLoadedUrl());
		assertSame(sdk, GSSDK.getSharedInstance());
	}

	@Test
	public void adIsReadyOncePrefetchedAndDisplays() throws Exception {
		GSSDKImpl sdk = initialize();
		assertTrue(waitFor(() -> loaded(sdk)));
		// isAdReady follows the prefetchStatus property: false right after loading, true once it
		// is "true".
		assertFalse(sdk.isAdReady());
		sdk.getBridge().setProperty("prefetchStatus", "true");
		assertTrue(sdk.isAdReady());

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The client script's displayAd() reports to GSSDK.returnDisplayAdResult.
		Thread client = new Thread(() -> {
			try {
				// Polls every 20 ms until displayAd() is sent to the main WebView, then reports
				// the result the script would.
				while (!"javascript:displayAd()".equals(shadowOf((WebView) sdk.mainWebView).getLastLoadedUrl()))
					Thread.sleep(20);
				sdk.returnDisplayAdResult(true);
			} catch (InterruptedException e) {
			}
		});
		client.start();
		assertTrue(sdk.displayAd(host));
		client.join();
		assertEquals("javascript:displayAd()", shadowOf((WebView) sdk.mainWebView).getLastLoadedUrl());

		// Landscape is accepted; 7 is no orientation constant and throws IllegalArgumentException.
		sdk.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
		try {
			sdk.setOrientation(7);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void currentClientIsNotFetchedAgainAndAFailedBootForgetsTheBridge() throws Exception {
		GSSDKImpl sdk = initialize();
		assertTrue(waitFor(() -> loaded(sdk)));
		// The stored script is removed and the server's text changed; with lastBootTime zeroed
		// initialize boots again, and with the version unchanged nothing new is stored.
		AdContentProvider.getInstance().removeDir("client_16.js");
		web.adClient = "var client = 2;";
		sdk.lastBootTime = 0;
		GSSDK.initialize(app, "app-1");
		Thread.sleep(500);
		assertFalse("same version: nothing new stored", AdContentProvider.getInstance().fileExists("client_16.js"));

		// With the server stopped the boot fails, and the bridge URL property is cleared.
		web.stop();
		sdk.lastBootTime = 0;
		GSSDK.initialize(app, "app-1");
		assertTrue(waitFor(() -> sdk.getBridge().getProperty("adBridgeUrl") == null));
	}

	@Test
	public void scriptCallbacksGetTheTextAsOneStringAndABadUrlAnError() throws Exception {
		GSSDKImpl sdk = initialize();
		WebView view = sdk.getWebView(7, true);
		String url = "http://127.0.0.1:" + web.port() + "/v.json";
		// The template's %s receives the fetched text as one quoted string; wrapping it in
		// brackets lets JSONArray parse it for comparison with the synchronous getUrl.
		sdk.getBridge().getUrl(7, url, false, "ok(%s)", "failed(%s)");
		assertTrue(waitFor(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith("javascript:ok(")));
		String arg = shadowOf(view).getLastLoadedUrl().replaceAll("^javascript:ok\\((.*)\\)$", "$1");
		assertEquals(sdk.getBridge().getUrl(url), new JSONArray("[" + arg + "]").getString(0));

		// A URL with a space can't be fetched, so the failure template is called instead.
		sdk.getBridge().writeFileWithUrl(7, "ads/x.html", "http://127.0.0.1/a b", "ok(%s)", "failed(%s)");
		assertTrue(waitFor(() -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:failed(")));
	}

	@Test
	public void withNoAdViewTheBridgeStartsItsActivitiesItselfAndReadsTheWebViewsCookies() {
		// Without a current AdView the bridge starts the browser and ad activities from the
		// application, passing the web view id and a displayAd flag as extras.
		ReflectionHelpers.setStaticField(AdView.class, "currentInstance", null);
		BridgeLib bridge = new BridgeLib(app);
		bridge.loadWebViewUrl(2, "http://127.0.0.1/");
		bridge.displayBrowser(2);
		assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("browserWebViewId", -1));
		bridge.showAdView(true);
		assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("displayAd", false));

		// checkCookie reports whether the WebView cookie store holds a cookie of that name for the
		// domain.
		CookieManager.getInstance().setCookie("https://ads.example.com", "sid=7");
		assertTrue(bridge.checkCookie("ads.example.com", "sid"));
		assertFalse(bridge.checkCookie("ads.example.com", "uid"));
	}

	/**
	 * Records callbacks in the order they come, so tests read them by index.
	 */
	class Listener implements BannerListener {
		final List<String> heard = new ArrayList<String>();

		public void onReceivedAd(BannerView view) {
			heard.add("received");
		}

		public void onFailedToReceiveAd(BannerView view) {
			heard.add("failed");
		}
	}

	@Test
	public void bannerLoadsItsTagAndTellsItsListeners() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		BannerView banner = new BannerView(host);
		Listener listener = new Listener();
		banner.addListener(listener);
		// refresh fails first with no SDK, then with no bannerAdTag property.
		banner.refresh();
		assertEquals("no SDK yet", "failed", listener.heard.get(0));

		initialize();
		banner.refresh();
		assertEquals("no ad tag", "failed", listener.heard.get(1));

		new BridgeLib(app).setProperty("bannerAdTag", "http://127.0.0.1:" + web.port() + "/banner.html");
		banner.refresh();
		// The tag URL loads into the banner's first child WebView; the page finishing counts as
		// received, and the banner becomes VISIBLE (0).
		WebView page = (WebView) banner.getChildAt(0);
		assertEquals("http://127.0.0.1:" + web.port() + "/banner.html", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertEquals("received", listener.heard.get(2));
		assertEquals(0, banner.getVisibility());

		// A second refresh within 30 s adds no callback. Zeroing lastLoadTime allows one, and a
		// page that loaded the blank gif counts as failed.
		banner.refresh();
		assertEquals("refreshed within 30 s: nothing", 3, listener.heard.size());

		banner.lastLoadTime = 0;
		banner.refresh();
		shadowOf(page).getWebViewClient().onLoadResource(page, "http://127.0.0.1/blank.gif");
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertEquals("no ad in the page", "failed", listener.heard.get(3));
	}

	@Test
	public void contentProviderKeepsTheSdksFiles() throws Exception {
		ContentResolver resolver = app.getContentResolver();
		AdContentProvider files = AdContentProvider.getInstance();
		// insertFile returns a content URI made of the authority and the path, and the resolver
		// serves its type, a query row whose filename ends with the path, and the stored bytes.
		Uri uri = files.insertFile("ads/banner.html", "<p>ad</p>".getBytes(), "text/html");
		assertEquals("content://com.allatra.spades_ads.adcontent/ads/banner.html", uri.toString());
		assertEquals("text/html", resolver.getType(uri));
		try (Cursor c = resolver.query(uri, new String[] {"filename", "mime_type"}, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertTrue(c.getString(0).endsWith("ads/banner.html"));
		}
		try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");
				FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
			assertEquals("<p>ad</p>", new String(in.readAllBytes()));
		}
		ContentValues values = new ContentValues();
		values.put("mime_type", "text/plain");
		// Update and delete each touch one row, and after the delete the type is null.
		assertEquals(1, resolver.update(uri, values, null, null));
		assertEquals("text/plain", resolver.getType(uri));
		assertEquals(1, resolver.delete(uri, null, null));
		assertNull(resolver.getType(uri));
		try {
			// A path that climbs out with .. is refused with FileNotFoundException.
			resolver.openFileDescriptor(files.buildUri("../../etc/passwd"), "r");
			fail();
		} catch (java.io.FileNotFoundException expected) {
		}
	}
}

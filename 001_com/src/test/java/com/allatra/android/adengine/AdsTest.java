/*
 * Robolectric tests of the ad engine. Banner layouts are built from JSON adapter lists written
 * into AdMediator.mSettings, and interstitial mediators from JSON handler lists. Each network's
 * show interval is checked by backdating its timestamp in the default SharedPreferences.
 * Demographics come from preferences, and the daily settings fetch is served by a local web
 * server. AppDriver drives the app and runs its looper between steps.
 */
package com.allatra.android.adengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.allatra.android.spades.AppDriver;
import com.facebook.android.R;
import com.millennialmedia.android.MMAdView;
import com.mobfox.sdk.MobFoxView;
import com.vdopia.client.android.VDOActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.WebServer;

/** The ad engine: banners with priority, weight and rollover, interstitials, demographics. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * One minute in milliseconds, used to backdate interval stamps.
	 */
	static final long MINUTE = 60 * 1000;
	SharedPreferences prefs;
	AppDriver app = new AppDriver();
	Activity activity;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// With lastUpdate stamped now, the once-a-day settings fetch checked in
		// settingsUpdateIsFetchedOnceADay is not due during other tests.
		prefs.edit().putBoolean("accepted_eula", true).putLong("lastUpdate", System.currentTimeMillis()).commit();
	}

	/**
	 * Built lazily once per test, so every layout and mediator of a test shares one activity.
	 */
	Activity activity() {
		if (activity == null)
			activity = Robolectric.buildActivity(Activity.class).setup().get();
		return activity;
	}

	/**
	 * For example, adapter("X", "apid", "mm", 1) gives
	 * {"adapterClass":"com.allatra.android.adengine.X","apid":"mm","priority":1,"weight":1};
	 * weight is fixed at 1, so only priority orders adapters.
	 */
	static String adapter(String cls, String idKey, String id, int priority) {
		return "{\"adapterClass\":\"com.allatra.android.adengine." + cls + "\",\"" + idKey + "\":\"" + id
				+ "\",\"priority\":" + priority + ",\"weight\":1}";
	}

	static String mobfox(String id, int priority) {
		return adapter("MobfoxViewAdapter", "publisherId", id, priority);
	}

	static String mm(String id, int priority) {
		return adapter("MillenialMediaViewAdapter", "apid", id, priority);
	}

	AdLayout layout(boolean rectangle, String... adapters) throws Exception {
		// Written before the layout is made and replaced on every call, so each layout sees only
		// the adapters passed here, with a 60 s refresh.
		AdMediator.mSettings = new JSONObject("{\"refresh\":60,\"adapters\":[" + String.join(",", adapters) + "]}");
		AdLayout layout = rectangle ? new Rect300x200AdLayout(activity(), null) : new AdLayout(activity(), null);
		activity().setContentView(layout);
		return layout;
	}

	Object load(AdLayout layout) {
		// 100 ms of idle lets the chosen adapter's request and any rollover run before the shown
		// view is read.
		layout.loadAd();
		app.idle(100);
		return layout.getCurrentView();
	}

	boolean registered(AdLayout layout) {
		// AdMediator holds layouts through weak references; a layout counts as registered while
		// one still points at it.
		for (WeakReference<AdLayout> ref : AdMediator.sViews)
			if (ref.get() == layout)
				return true;
		return false;
	}

	@Test
	public void bannerLoadsRefreshesAndFollowsTheActivity() {
		app.start();
		AdLayout banner = (AdLayout) app.view("admanager");
		app.idle(1000);
		assertTrue(banner.getCurrentView() instanceof MobFoxView || banner.getCurrentView() instanceof MMAdView);
		long loaded = banner.mLastRefresh;
		assertTrue(loaded > 0);
		// Idling past a minute must bring a new load, so mLastRefresh changes.
		app.idle(61000);
		assertNotEquals(loaded, banner.mLastRefresh);

		app.pause();
		loaded = banner.mLastRefresh;
		app.idle(61000);
		assertEquals("no refresh while paused", loaded, banner.mLastRefresh);
		app.resume();
		app.idle(61000);
		assertNotEquals(loaded, banner.mLastRefresh);

		assertTrue(registered(banner));
		// Destroying the activity must remove the banner from AdMediator.sViews.
		app.controller.pause().stop().destroy();
		assertFalse(registered(banner));
	}

	@Test
	public void bannersGoByPriorityAndRollOverToTheEnd() throws Exception {
		// The lower number goes first: mm at priority 1 beats mobfox at 2.
		assertTrue(load(layout(false, mobfox("fox", 2), mm("mm", 1))) instanceof MMAdView);
		// Mobfox gets an empty id, so its request fails and rolls over to mm.
		assertTrue("a failed network hands on", load(layout(false, mobfox("", 1), mm("mm", 2))) instanceof MMAdView);
		assertTrue("no rectangle from this network", load(layout(true, mobfox("fox", 1), mm("mm", 2))) instanceof MMAdView);
		AdLayout none = layout(false, mobfox("", 1), mm("", 2));
		load(none);
		// Both ids are empty, so rollover runs off the end and mLastRefresh stays 0.
		assertEquals("all failed: the next showing loads again", 0, none.mLastRefresh);
	}

	@Test
	public void equalPrioritiesShareByWeight() throws Exception {
		AdLayout layout = layout(false, mobfox("fox", 1), mm("mm", 1));
		Set<Class<?>> shown = new HashSet<Class<?>>();
		// With equal priority and weight 1 each, 40 loads must show both classes, so the pick
		// among equals varies from load to load.
		for (int i = 0; i < 40; i++)
			shown.add(load(layout).getClass());
		assertEquals(2, shown.size());
	}

	@Test
	public void endingGamesShowsTheInterstitialsInTurn() {
		app.start();
		// Each ended game must set the next network's stamp in this order; the last one starts
		// VDOActivity.
		String[] stamps = {"lastMM", "lastMobclix", "lastPontiFlex", "lastIDVOPIA"};
		for (String stamp : stamps) {
			app.click("startGame");
			assertTrue(app.waitFor(() -> app.model() != null && app.model().round == 1, 10000));
			assertTrue(app.menu("End game"));
			assertTrue(stamp, app.waitFor(() -> prefs.getLong(stamp, 0) > 0, 5000));
		}
		assertEquals(VDOActivity.class.getName(),
				shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
	}

	InterstialMediator interstitials(String handlers) throws Exception {
		InterstialMediator mediator = new InterstialMediator(activity());
		mediator.init(new JSONObject("{\"interstitials\":[" + handlers + "]}"));
		return mediator;
	}

	@Test
	public void failedInterstitialRollsOverToTheNext() throws Exception {
		// MM's empty apid fails and rolls over to Mobclix; Pontiflex is inactive and never added,
		// leaving 2 handlers.
		InterstialMediator mediator = interstitials(
				"{\"handlerClass\":\"com.allatra.android.adengine.MillenialMediaHandler\",\"apid\":\"\",\"active\":true},"
				+ "{\"handlerClass\":\"com.allatra.android.adengine.MobclixHandler\",\"appId\":\"m\",\"active\":true},"
				+ "{\"handlerClass\":\"com.allatra.android.adengine.PontiflexHandler\",\"active\":false}");
		assertEquals(2, mediator.mHandlers.size());
		assertTrue(mediator.showInterstial());
		app.idle(100);
		assertEquals(0, prefs.getLong("lastMM", 0));
		assertTrue(prefs.getLong("lastMobclix", 0) > 0);
	}

	@Test
	public void eachInterstitialKeepsItsInterval() throws Exception {
		long now = System.currentTimeMillis();
		AdHandlerInterface mm = interstitials(
				"{\"handlerClass\":\"com.allatra.android.adengine.MillenialMediaHandler\",\"apid\":\"a\",\"active\":true}").mHandlers.get(0);
		// MM's interval lies between 6 and 8 minutes: a 6-minute-old stamp is refused and an
		// 8-minute-old one passes.
		prefs.edit().putLong("lastMM", now - 6 * MINUTE).commit();
		assertFalse(mm.showInterstial());
		prefs.edit().putLong("lastMM", now - 8 * MINUTE).commit();
		assertTrue(mm.showInterstial());

		AdHandlerInterface mobclix = interstitials(
				"{\"handlerClass\":\"com.allatra.android.adengine.MobclixHandler\",\"appId\":\"m\",\"active\":true}").mHandlers.get(0);
		prefs.edit().putLong("lastMobclix", now - 6 * MINUTE).commit();
		assertFalse(mobclix.showInterstial());

		AdHandlerInterface pontiflex = interstitials(
				"{\"handlerClass\":\"com.allatra.android.adengine.PontiflexHandler\",\"refreshRate\":1}").mHandlers.get(0);
		// Both calls see a 2-minute-old stamp with refreshRate 1: the first passes and the second
		// is refused, as the messages put registration at one interval and offers at three.
		prefs.edit().putLong("lastPontiFlex", now - 2 * MINUTE).commit();
		assertTrue("registration comes back every interval", pontiflex.showInterstial());
		prefs.edit().putLong("lastPontiFlex", now - 2 * MINUTE).commit();
		assertFalse("offers wait three intervals", pontiflex.showInterstial());

		AdHandlerInterface vdopia = interstitials(
				"{\"handlerClass\":\"com.allatra.android.adengine.VDOPIAHandler\",\"appId\":\"v\",\"active\":true,\"refresh\":60}").mHandlers.get(0);
		// Configured with refresh 60: a 30 s old stamp is refused and a 61 s old one passes.
		prefs.edit().putLong("lastIDVOPIA", now - 30 * 1000).commit();
		assertFalse(vdopia.showInterstial());
		prefs.edit().putLong("lastIDVOPIA", now - 61 * 1000).commit();
		assertTrue(vdopia.showInterstial());
	}

	@Test
	public void demographicsReachTheAdRequests() throws Exception {
		// 30 × 366 days back is at least 30 whole years, since 30 years hold at most 30 × 365 + 8
		// days, and it is short of 31, so getAge gives 30.
		prefs.edit().putInt("demo_Sex", 1).putLong("demo_birthDate", System.currentTimeMillis() - 30L * 366 * 24 * 60 * MINUTE).commit();
		app.start();
		assertEquals(1, Demographics.getSex());
		assertEquals(30, Demographics.getAge());
		MillenialMediaHandler handler = (MillenialMediaHandler) interstitials(
				"{\"handlerClass\":\"com.allatra.android.adengine.MillenialMediaHandler\",\"apid\":\"a\",\"active\":true}").mHandlers.get(0);
		assertEquals("female", handler.interAdView.requestParams.get("gender"));
		assertEquals("30", handler.interAdView.requestParams.get("age"));

		// Changed after start; the banner's request, built afterwards, must report male.
		Demographics.setSex(0);
		MillenialMediaViewAdapter banner = (MillenialMediaViewAdapter) layout(false, mm("mm", 1)).mHandlers.get(0);
		banner.getView();
		assertEquals("male", banner.mAdView.requestParams.get("gender"));
	}

	@Test
	public void settingsUpdateIsFetchedOnceADay() throws Exception {
		WebServer web = new WebServer(0, 2);
		// Points the publisher URL at the local server; it is cleared in finally so later tests
		// are unaffected.
		System.setProperty("spades.publisherUrl", "http://127.0.0.1:" + web.port() + "/");
		try {
			// A zero lastUpdate makes the fetch due at once.
			prefs.edit().putLong("lastUpdate", 0).commit();
			AdMediator.updateSettings(activity());
			assertTrue(app.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("A new version of Spades is available.",
					((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
			File saved = new File(activity().getFilesDir(), "adengine_settings");
			// Deleting the saved settings lets the second call be checked by whether the file
			// comes back.
			assertTrue(saved.delete());
			assertTrue(prefs.getLong("lastUpdate", 0) > 0);

			AdMediator.updateSettings(activity());
			app.idle(1000);
			assertFalse("not again within a day", saved.exists());
		} finally {
			web.stop();
			System.clearProperty("spades.publisherUrl");
		}
	}

	@Test
	public void adEngineTestScreenShowsAnInterstitial() {
		AdEngineTest screen = Robolectric.buildActivity(AdEngineTest.class).setup().get();
		// The view with id R.raw.deal shows an MM interstitial, which stamps lastMM.
		screen.findViewById(R.raw.deal).performClick();
		app.idle(100);
		assertTrue(prefs.getLong("lastMM", 0) > 0);
		screen.findViewById(R.raw.play).performClick();
	}
}

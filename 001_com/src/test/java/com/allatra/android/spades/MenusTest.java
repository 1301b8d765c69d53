/*
 * Drives the main menu and its side jobs against a local HTTP server that is started once for the
 * class on a free port. The static block points the update check and the crash upload at that
 * server through system properties. setUp runs GameApplication.onCreate again so the app reads the
 * crash URL. web.latestVersion sets the version the server offers, and web.reports collects the
 * crash reports it receives. Activities the app launches are not run; they are caught as Intents
 * through Robolectric's shadow and checked field by field.
 */
package com.allatra.android.spades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.allatra.android.cardgame.GameApplication;
import com.allatra.android.cardgame.StatsActivity;
import com.allatra.gameengine.HelpActivity;
import com.facebook.android.R;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebServer;

/** The menu and its background jobs: EULA, help, about, report, share, update check, crashes. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
	/**
	 * One server is shared by every test in the class; port 0 lets the system choose a port, and
	 * port() returns the chosen one.
	 */
	static final WebServer web;
	static {
		try {
			web = new WebServer(0, 1);
		} catch (Exception e) {
			// A failure here fails class loading, so every test in the class reports it.
			throw new ExceptionInInitializerError(e);
		}
		String host = "http://127.0.0.1:" + web.port();
		System.setProperty("spades.updateUrl", host + "/com.cardgames.spades_ads.json");
		System.setProperty("spades.crashUrl", host + "/crash/crash.php");
	}

	SharedPreferences prefs;
	AppDriver app = new AppDriver();

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Reset for each test: version 1 matches the installed one, so no update is offered unless
		// a test raises it.
		web.latestVersion = 1;
		web.reports.clear();
		// The app was made before this class set the crash URL: it starts again with it.
		((GameApplication) RuntimeEnvironment.getApplication()).onCreate();
	}

	void accept() {
		// Storing the current time as lastUpdate marks the update check as done today, so no
		// update dialog appears during the test.
		prefs.edit().putBoolean("accepted_eula", true).putLong("lastUpdate", System.currentTimeMillis()).commit();
	}

	Intent started() {
		// Pops the next Intent the activity started, or null when there is none; each call
		// consumes one.
		return shadowOf(app.activity).getNextStartedActivity();
	}

	@Test
	public void eulaShowsUntilAccepted() {
		// lastUpdate is stored without accepted_eula, which keeps the update check quiet so the
		// only dialog is the EULA.
		prefs.edit().putLong("lastUpdate", System.currentTimeMillis()).commit();
		app.start();
		AlertDialog eula = app.dialog();
		assertEquals(app.activity.getString(R.string.eula), ((TextView) eula.findViewById(android.R.id.message)).getText().toString());
		app.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("accepted_eula", false));
		app.restart();
		assertNull(app.dialog());
	}

	@Test
	public void eulaDeclinedClosesTheApp() {
		prefs.edit().putLong("lastUpdate", System.currentTimeMillis()).commit();
		app.start();
		app.dialogButton(AlertDialog.BUTTON_NEGATIVE);
		// The default of true makes the assert fail if the key is missing, so declining must store
		// false.
		assertFalse(prefs.getBoolean("accepted_eula", true));
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void helpButtonAndMenuShowTheRules() throws Exception {
		accept();
		app.start();
		app.click("helpButton");
		Intent help = started();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// The help screen is built from the caught Intent to check which page it loads.
		HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.webview);
		assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
		try (InputStream in = screen.getAssets().open("help.html")) {
			// The help asset must name each game mode and the bidding section.
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			for (String mode : new String[] {"Partner", "Cut Throat", "Mirror", "Suicide", "Whiz", "Bidding"})
				assertTrue(mode, text.contains(mode));
		}
		assertTrue(app.menu("Help"));
		assertEquals(HelpActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void aboutShowsItsLinksAndTheEulaAgain() {
		accept();
		app.start();
		assertTrue(app.menu("About"));
		TextView about = (TextView) app.dialog().findViewById(R.id.about_text_view);
		URLSpan[] links = ((Spanned) about.getText()).getSpans(0, about.length(), URLSpan.class);
		// Exactly two links; the second must be the support mail link.
		assertEquals(2, links.length);
		assertEquals("mailto:support@cardgames.example", links[1].getURL());
		// The negative button of the About dialog leads back to the EULA dialog.
		app.dialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(app.activity.getString(R.string.eula),
				((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void reportMailsTheGameLogToSupport() {
		accept();
		app.start();
		app.click("startGame");
		// A game is started so that the log holds the dealing line the report mail must carry.
		assertTrue(app.waitFor(() -> app.model().round == 1, 10000));
		assertTrue(app.menu("Report a problem"));
		app.dialogButton(AlertDialog.BUTTON_POSITIVE);
		// The mail intent arrives wrapped in a chooser, so the real intent is read from its
		// EXTRA_INTENT.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@cardgames.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Issue with Spades 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Dealing New Round"));
	}

	@Test
	public void shareMoreGamesAndStats() {
		accept();
		app.start();
		app.click("shareButton");
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.allatra.spades_ads"));
		app.click("moreGamesButton");
		assertEquals("market://search?q=pub:cardgames.example", started().getDataString());
		app.click("statsButton");
		// The stats button starts no activity here, so the stats screen is built directly to check
		// that it starts.
		assertNull(started());
		assertNotNull(Robolectric.buildActivity(StatsActivity.class).setup().get());
	}

	@Test
	public void newerVersionShowsTheUpdateDialogWhichOpensTheMarket() {
		web.latestVersion = 2;
		// No lastUpdate is stored, so the update check runs as the app starts.
		prefs.edit().putBoolean("accepted_eula", true).commit();
		app.start();
		assertTrue(app.waitFor(() -> app.dialog() != null, 10000));
		app.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.allatra.spades_ads", started().getDataString());
		// The check records when it ran.
		assertTrue(prefs.getLong("lastUpdate", 0) > 0);
	}

	@Test
	public void noUpdateDialogWithinADayForTheSameVersionOrWhenTheFetchFails() {
		// Three starts follow, each with a single reason for no dialog: the check was already done
		// today, the server offers the same version, and the fetch finds no file.
		web.latestVersion = 2;
		accept();
		app.start();
		app.idle(2000);
		assertNull("checked today already", app.dialog());

		web.latestVersion = 1;
		prefs.edit().putLong("lastUpdate", 0).commit();
		app.restart();
		app.idle(2000);
		assertNull("same version", app.dialog());

		System.setProperty("spades.updateUrl", "http://127.0.0.1:" + web.port() + "/missing");
		prefs.edit().putLong("lastUpdate", 0).commit();
		app.restart();
		app.idle(2000);
		assertNull("failed fetch", app.dialog());
		// The URL is put back because the system property is shared with the other tests in the
		// same JVM.
		System.setProperty("spades.updateUrl", "http://127.0.0.1:" + web.port() + "/com.cardgames.spades_ads.json");
	}

	@Test
	public void crashesAreSavedAndSentWithTheirTags() throws Exception {
		accept();
		app.start();
		// The listener throws on touch, so the crash comes from inside the activity's touch
		// dispatch.
		app.view("mainView").setOnTouchListener((v, e) -> {
			throw new IllegalStateException("touch failed");
		});
		long now = SystemClock.uptimeMillis();
		app.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
		assertTrue(app.waitFor(() -> !web.reports.isEmpty(), 5000));
		// The report begins with the tag of the place where the crash was caught, then a newline,
		// then the details.
		assertTrue(web.reports.get(0).startsWith("GameActivy::dispatchTouchEvent\n"));
		assertTrue(web.reports.get(0).contains("touch failed"));

		web.reports.clear();
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("worker died");
		});
		// The thread gets the JVM-wide default handler, so its crash goes through the app's
		// uncaught path and not the test runner's.
		crash.setUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
		crash.start();
		crash.join();
		boolean saved = false;
		// The trace is only saved at this point; it is sent, tagged uncaught, on the next
		// GameApplication.onCreate below.
		for (File trace : new File(app.activity.getFilesDir(), "traces").listFiles())
			saved |= new String(Files.readAllBytes(trace.toPath()), StandardCharsets.UTF_8).contains("worker died");
		assertTrue(saved);
		((GameApplication) app.activity.getApplication()).onCreate();
		assertTrue(app.waitFor(() -> web.reports.stream().anyMatch(r -> r.startsWith("uncaught\n") && r.contains("worker died")), 5000));
	}
}

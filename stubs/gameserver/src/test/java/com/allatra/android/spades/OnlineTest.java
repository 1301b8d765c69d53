package com.allatra.android.spades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.allatra.android.cardgame.ChatSprite;
import com.allatra.android.net.GameInfo;
import com.allatra.android.net.RemoteClient;
import com.allatra.graphicsengine.Renderable;
import com.allatra.spades.SpadesGameModel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import standin.GameServer;
import standin.WebServer;

/** Online play, through the app and RemoteClient, against the stand-in servers on loopback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineTest {
	WebServer web;
	GameServer server;
	SharedPreferences prefs;
	AppDriver app = new AppDriver();

	@Before
	public void setUp() throws Exception {
		web = new WebServer(0, 1);
		startServer(0);
		System.setProperty("spades.profileUrl", "http://127.0.0.1:" + web.port() + "/me");
		System.clearProperty("facebook.standin");
		RemoteClient.mServiceRunning = false;
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean("accepted_eula", true).putLong("lastUpdate", System.currentTimeMillis()).commit();
	}

	void startServer(int minVersion) {
		if (server != null)
			server.stop();
		server = new GameServer(0, minVersion, 500, 1);
		System.setProperty("spades.serverHost", "127.0.0.1");
		System.setProperty("spades.serverPort", Integer.toString(server.port()));
	}

	@After
	public void tearDown() {
		if (app.controller != null && app.activity.mGameService != null)
			app.activity.mGameService.disconnect(true);
		app.idle(200);
		server.stop();
		web.stop();
	}

	/** Signs in from the menu, as a player does, until the lobby lists the tables. */
	Set<String> signIn() {
		Set<String> statuses = new HashSet<String>();
		app.start();
		assertTrue(app.click("onlineGameButton"));
		assertTrue(app.waitFor(() -> {
			statuses.add(((TextView) app.view("progressText")).getText().toString());
			return app.shown("remote") && app.view("gameList").isShown() && ((android.widget.ListView) app.view("gameList")).getCount() > 0;
		}, 10000));
		return statuses;
	}

	boolean atTable() {
		return !app.shown("mainView") && app.model() != null && app.mySeat() >= 0;
	}

	/** Joins the first table and waits for its game to start. */
	void playOnline() {
		signIn();
		assertTrue(app.clickRow(0));
		assertTrue(app.waitFor(this::atTable, 10000));
	}

	@Test
	public void signInStoresTheProfileAndShowsTheLobby() {
		Set<String> statuses = signIn();
		assertTrue(statuses.toString(), statuses.contains("Fetching game list"));
		assertEquals("1001", prefs.getString("uuid", null));
		assertEquals("Ann", prefs.getString("online_name", null));
		assertEquals(2, prefs.getInt("sex", 0));
		assertEquals(1, prefs.getInt("demo_Sex", -1));
		assertEquals(1003, prefs.getInt("age", 0));
		assertTrue(prefs.getLong("demo_birthDate", 0) > 0);
		android.widget.ListView list = (android.widget.ListView) app.view("gameList");
		GameInfo row = (GameInfo) list.getAdapter().getItem(0);
		assertEquals("Table 1", row.name);
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(app.id("text"));
		assertEquals("Table 1", name.getText().toString());
	}

	@Test
	public void cancelledOrFailedSignInShowsTheMenuAgain() {
		for (String outcome : new String[] {"cancel", "error"}) {
			System.setProperty("facebook.standin", outcome);
			app.start();
			app.click("onlineGameButton");
			app.idle(500);
			assertTrue(outcome, app.shown("local"));
			assertNull(prefs.getString("uuid", null));
		}
	}

	@Test
	public void emptyListLeavesTheLobbyHidden() {
		app.start();
		app.activity.gameList(new ArrayList<GameInfo>());
		app.idle(100);
		assertFalse(app.shown("remote"));
	}

	@Test
	public void joinShowsTheWaitingPlayersAndLeaveGoesBackToTheList() {
		server.stop();
		server = new GameServer(server.port(), 0, 60000, 1);
		signIn();
		assertTrue(app.clickRow(0));
		assertTrue(app.waitFor(() -> ReflectionHelpers.getField(app.view("pendingView"), "gameInfo") != null, 5000));
		assertTrue(app.shown("pending"));
		JSONObject info = ReflectionHelpers.getField(app.view("pendingView"), "gameInfo");
		assertEquals("Table 1", info.optString("gameName"));
		assertEquals("Ann", info.optJSONArray("players").optString(0));
		assertTrue(app.click("unjoin"));
		assertTrue(app.shown("remote"));
		assertTrue(app.waitFor(() -> ((GameInfo) ((android.widget.ListView) app.view("gameList")).getAdapter().getItem(0))
				.desc.equals("0 of 4 waiting"), 5000));
	}

	@Test
	public void gameIsPlayedThroughTheServerToItsEnd() {
		playOnline();
		assertTrue(app.waitFor(() -> app.shown("bidLayout"), 10000));
		assertTrue(app.click("nilbid") || app.click("oneBid"));
		assertTrue(app.waitFor(() -> app.playableCard() != null, 10000));
		int card = app.playCard(false);
		assertTrue(app.waitFor(() -> !com.allatra.spades.Card.hasCard(app.model().cards[app.mySeat()], card), 5000));
		assertTrue(app.waitFor(() -> {
			if (app.playableCard() != null)
				app.playCard(false);
			return app.model().state == SpadesGameModel.GAME_OVER && app.table().summary.mVisible;
		}, 60000));
		app.tapTable();
		assertTrue(app.waitFor(() -> app.shown("remote"), 5000));
	}

	/** A second player on a raw connection: the framing of RemoteClientPipelineFactory. */
	static class RawPlayer {
		final Socket socket;
		final DataOutputStream out;
		final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();

		RawPlayer(int port, String id) throws Exception {
			socket = new Socket("127.0.0.1", port);
			out = new DataOutputStream(socket.getOutputStream());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			Thread reader = new Thread(() -> {
				try {
					while (true) {
						byte[] frame = new byte[in.readInt()];
						in.readFully(frame);
						received.add(new JSONObject(new String(frame, StandardCharsets.UTF_8)));
					}
				} catch (Exception closed) {
				}
			});
			reader.setDaemon(true);
			reader.start();
			send(new JSONObject().put("r_t", "login").put("r_cid", id).put("app_version", 1));
		}

		void send(JSONObject message) throws IOException {
			byte[] frame = message.toString().getBytes(StandardCharsets.UTF_8);
			out.writeInt(frame.length);
			out.write(frame);
			out.flush();
		}

		JSONObject next(String type) throws InterruptedException {
			for (JSONObject m; (m = received.poll(10, TimeUnit.SECONDS)) != null;)
				if (m.optString("r_t").equals(type))
					return m;
			return null;
		}
	}

	@Test
	public void chatGoesBothWays() throws Exception {
		assertFalse("no chat in a local game", app.start().menu("Chat"));
		app.controller.pause().stop().destroy();
		signIn();
		RawPlayer bob = new RawPlayer(server.port(), "bob");
		assertTrue(app.clickRow(0));
		bob.send(new JSONObject().put("r_t", "join").put("r_cid", "bob").put("r_data", "1").put("online_name", "Bob"));
		assertTrue(app.waitFor(this::atTable, 10000));
		assertTrue(app.menu("Chat"));
		assertTrue(app.dialogItem(1));
		JSONObject said = bob.next("chat");
		assertEquals("Nice Play", said.getString("r_data"));
		assertEquals("1001", said.getString("id"));

		bob.send(new JSONObject().put("r_t", "chat").put("r_cid", "bob").put("r_d", "1").put("r_data", "Good Luck"));
		assertTrue(app.waitFor(() -> {
			for (Renderable r : app.table().spriteRenderer.mSprites)
				if (r instanceof ChatSprite && "Good Luck".equals(((ChatSprite) r).getChatString()))
					return true;
			return false;
		}, 5000));

		// Chat that arrives while the app is away is dropped, and the connection stays.
		app.pause();
		bob.send(new JSONObject().put("r_t", "chat").put("r_cid", "bob").put("r_d", "1").put("r_data", "Well Played"));
		assertFalse("the connection stays", app.waitFor(() -> app.service.get().done, 2000));
		bob.socket.close();
	}

	@Test
	public void awayPlayerTapsBackIn() {
		playOnline();
		// The server marks a player away who lets the turn's time (20 s to bid) pass.
		assertTrue(app.waitFor(() -> app.shown("away"), 40000));
		assertTrue(app.click("away"));
		assertTrue(app.waitFor(() -> !app.model().away[app.mySeat()], 5000));
		assertFalse(app.shown("away"));
	}

	@Test
	public void leavingDisconnectsAndComingBackRejoins() {
		signIn();
		assertTrue(app.click("show_main"));
		assertTrue(app.shown("local"));
		assertTrue(app.waitFor(() -> !RemoteClient.mServiceRunning, 5000));

		app.click("onlineGameButton");
		assertTrue(app.waitFor(() -> app.clickRow(0), 10000));
		assertTrue(app.waitFor(this::atTable, 10000));
		app.pause();
		assertNull("paused: no more messages reach the app", app.service.get().getHandler());
		app.resume();
		assertTrue("the running game is rejoined", app.waitFor(() -> app.service.get().getHandler() != null && atTable(), 10000));
	}

	@Test
	public void destroyedServiceClosesItsConnection() {
		signIn();
		RemoteClient client = app.service.get();
		app.service.destroy();
		assertTrue(app.waitFor(() -> ReflectionHelpers.getField(client, "networkThread") == null, 5000));
	}

	@Test
	public void notificationTellsOfTheTurnWhileAwayFromTheApp() {
		playOnline();
		assertTrue(app.waitFor(() -> app.shown("bidLayout"), 10000));
		assertTrue(app.click("nilbid") || app.click("oneBid"));
		app.pause();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(app.waitFor(() -> shadowOf(nm).getNotification(5500) != null, 20000));
		app.resume();
		assertTrue(app.waitFor(() -> shadowOf(nm).getNotification(5500) == null, 10000));
	}

	void assertErrorDialog(String message) {
		assertTrue(app.waitFor(() -> app.dialog() != null, 10000));
		assertEquals(message, ((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString());
		app.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.shown("local"));
	}

	@Test
	public void noDataConnectionAndOnlineOnceItIsBack() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.start();
		app.click("onlineGameButton");
		assertErrorDialog("Unable to establish a data connection.");
		shadowOf(cm).setActiveNetworkInfo(connected);
		assertTrue(app.click("onlineGameButton"));
		assertTrue(app.waitFor(() -> app.shown("remote") && ((android.widget.ListView) app.view("gameList")).getCount() > 0, 10000));
	}

	@Test
	public void serverNotReachable() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("spades.serverPort", Integer.toString(free.getLocalPort()));
		}
		app.start();
		app.click("onlineGameButton");
		assertErrorDialog("Unable to connect to server. Try again later.");
	}

	@Test
	public void connectionLost() {
		signIn();
		server.stop();
		assertErrorDialog("Lost connection  to Server.");
	}

	@Test
	public void olderAppMustUpgrade() {
		startServer(2);
		app.start();
		app.click("onlineGameButton");
		assertTrue(app.waitFor(() -> app.dialog() != null, 10000));
		assertEquals("A new version of Spades is required to play online.",
				((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString());
		assertNotNull(app.dialog().getButton(AlertDialog.BUTTON_POSITIVE));
	}
}

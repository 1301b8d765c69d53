package com.allatra.android.spades;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.allatra.android.cardgame.CardSprite;
import com.allatra.android.net.RemoteClient;
import com.allatra.graphicsengine.Renderable;
import com.allatra.spades.SpadesGameModel;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Uses the app as a person does: starts SpadesActivity, taps views, dialog buttons, menu items
 * and cards, and lets the game's threads and the UI run.
 */
public class AppDriver {
	public ActivityController<SpadesActivity> controller;
	public SpadesActivity activity;
	/** The app's RemoteClient service, made, created and destroyed as Android would. */
	public ServiceController<RemoteClient> service;
	boolean serviceCreated;

	/** The app's settings, with the EULA accepted as on any start after the first. */
	public static SharedPreferences acceptedEula() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean("accepted_eula", true).commit();
		return prefs;
	}

	public AppDriver start() {
		if (service == null)
			newService();
		controller = Robolectric.buildActivity(SpadesActivity.class).setup();
		activity = controller.get();
		windowVisible(true);
		idle(300);
		return this;
	}

	/** The window manager shows or hides the activity's window, as a device does on start and stop. */
	void windowVisible(boolean visible) {
		Object root = activity.getWindow().getDecorView().getViewRootImpl();
		ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility", ClassParameter.from(boolean.class, visible));
	}

	/** Lets the game's threads and the UI run for ms of the app's time. */
	public void idle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			hostService();
		}
		ShadowLooper.idleMainLooper();
	}

	/** A service that binding will hand over; Robolectric binds to what is registered. */
	void newService() {
		service = Robolectric.buildService(RemoteClient.class);
		serviceCreated = false;
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), RemoteClient.class), service.get().onBind(null));
	}

	/** Creates the service the app started, and replaces it once it stopped itself. */
	void hostService() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (started != null && !serviceCreated) {
			service.create().startCommand(0, 1);
			serviceCreated = true;
		}
		if (serviceCreated && shadowOf(service.get()).isStoppedBySelf()) {
			service.destroy();
			newService();
		}
	}

	/** Runs the app until the condition holds, for at most ms of real time. */
	public boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean())
				return true;
			idle(100);
		}
		return condition.getAsBoolean();
	}

	public int id(String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	public View view(String name) {
		return activity.findViewById(id(name));
	}

	public boolean shown(String name) {
		View v = view(name);
		return v != null && v.isShown();
	}

	/** Taps the view; false when it is not on the screen. */
	public boolean click(String name) {
		View v = view(name);
		if (v == null || !v.isShown() || !v.isEnabled())
			return false;
		v.performClick();
		idle(100);
		return true;
	}

	/** Taps row N of the lobby's game list; false when the list is not on the screen. */
	public boolean clickRow(int row) {
		ListView list = (ListView) view("gameList");
		if (!list.isShown() || row >= list.getAdapter().getCount())
			return false;
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle(100);
		return true;
	}

	/** The topmost dialog still on the screen (the last one shown), or null. */
	public static Dialog shownDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	public AlertDialog dialog() {
		Dialog dialog = shownDialog();
		return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
	}

	/** Presses AlertDialog.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL of the dialog on screen. */
	public boolean dialogButton(int which) {
		AlertDialog alert = dialog();
		if (alert == null)
			return false;
		alert.getButton(which).performClick();
		idle(100);
		return true;
	}

	public boolean dialogItem(int item) {
		AlertDialog alert = dialog();
		if (alert == null)
			return false;
		shadowOf(alert).clickOnItem(item);
		idle(100);
		return true;
	}

	/** Picks the options menu item with that title; false when it is missing or hidden. */
	public boolean menu(String title) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equalsIgnoreCase(item.getTitle().toString()) && item.isVisible()) {
				activity.onOptionsItemSelected(item);
				idle(100);
				return true;
			}
		}
		return false;
	}

	public SpadesTableView table() {
		return activity.getView();
	}

	public SpadesGameModel model() {
		return (SpadesGameModel) table().model;
	}

	public int mySeat() {
		return model().getIndex(table().playerId);
	}

	/** The first card of the hand that can be played now, or null. */
	public CardSprite playableCard() {
		for (Renderable r : table().spriteRenderer.mSprites) {
			if (r instanceof CardSprite && r.mClickable)
				return (CardSprite) r;
		}
		return null;
	}

	/** Taps, or drags onto the trick, the first playable card; its value, or -1 when none. */
	public int playCard(boolean drag) {
		CardSprite card = playableCard();
		if (card == null)
			return -1;
		SpadesTableView table = table();
		float x = card.x + card.mWidth / 2, y = card.y + card.mHeight / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		if (drag) {
			// The table looks for the target under the middle of the card's top edge.
			float dx = table.dropTarget.x + table.dropTarget.mWidth / 2 - (card.x + card.mWidth / 2);
			float dy = table.dropTarget.y + table.dropTarget.mHeight / 2 - card.y;
			for (int s = 1; s <= 20; s++)
				touch(MotionEvent.ACTION_MOVE, x + dx * s / 20, y + dy * s / 20);
			x += dx;
			y += dy;
		}
		touch(MotionEvent.ACTION_UP, x, y);
		idle(100);
		return card.getCardValue();
	}

	/** Taps the middle of the table (the round summary covers it when shown). */
	public void tapTable() {
		touch(MotionEvent.ACTION_DOWN, table().getWidth() / 2f, table().getHeight() / 2f);
		touch(MotionEvent.ACTION_UP, table().getWidth() / 2f, table().getHeight() / 2f);
		idle(100);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		table().dispatchTouchEvent(event);
		event.recycle();
	}

	public void pause() {
		controller.pause();
		windowVisible(false);
		controller.stop();
		idle(100);
	}

	public void resume() {
		controller.start().resume();
		windowVisible(true);
		idle(300);
	}

	/** Closes the activity and starts it anew, as after the app was left. */
	public void restart() {
		controller.pause().stop().destroy();
		start();
	}
}

package com.allatra.android.spades;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.allatra.android.cardgame.CardSprite;
import com.allatra.graphicsengine.Renderable;
import com.allatra.spades.Card;
import com.allatra.spades.SpadesGameModel;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app (SpadesActivity under Robolectric, as a device would) and uses it as a person
 * would, one step per argument, then prints what the screen shows and saves it as a PNG.
 * Steps: click ID, dialog positive|negative|neutral|ITEM, menu TITLE, play (tap the first
 * playable card), drag (drag it onto the trick), wait MS, pause, restart, show, shot FILE.
 */
public class StartApp {
	public static void main(String[] args) {
		// Robolectric loads the session in a class loader of its own: the steps go by a property.
		System.setProperty("start.steps", String.join("\n", args));
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w480dp-h800dp")
	public static class Session {
		ActivityController<SpadesActivity> controller;
		SpadesActivity activity;

		@Test
		public void run() throws Exception {
			start();
			String[] sSteps = System.getProperty("start.steps", "").split("\n");
			for (int i = 0; i < sSteps.length; i++) {
				String step = sSteps[i];
				if (step.isEmpty())
					continue;
				String arg = i + 1 < sSteps.length ? sSteps[i + 1] : "";
				System.out.println("> " + step + (takesArg(step) ? " " + arg : ""));
				if (takesArg(step))
					i++;
				step(step, arg);
				idle(300);
			}
			show();
			shot("spades.png");
		}

		static boolean takesArg(String step) {
			return step.equals("click") || step.equals("dialog") || step.equals("menu") || step.equals("wait")
					|| step.equals("shot");
		}

		void start() {
			controller = Robolectric.buildActivity(SpadesActivity.class).setup();
			activity = controller.get();
			idle(300);
		}

		void step(String step, String arg) throws Exception {
			if (step.equals("click")) {
				View v = activity.findViewById(id(arg));
				System.out.println(v == null || !v.isShown() ? "  " + arg + " is not on the screen" : "  clicked: " + v.performClick());
			} else if (step.equals("dialog")) {
				clickDialog(arg);
			} else if (step.equals("menu")) {
				menu(arg);
			} else if (step.equals("play") || step.equals("drag")) {
				touchCard(step.equals("drag"));
			} else if (step.equals("wait")) {
				idle(Long.parseLong(arg));
			} else if (step.equals("pause")) {
				controller.pause().stop();
				controller.start().resume();
			} else if (step.equals("restart")) {
				controller.pause().stop().destroy();
				start();
			} else if (step.equals("show")) {
				show();
			} else if (step.equals("shot")) {
				shot(arg);
			} else {
				System.out.println("  unknown step " + step);
			}
		}

		int id(String name) {
			return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
		}

		/** Lets the game's threads and the UI run for ms of the app's time. */
		void idle(long ms) {
			for (long t = 0; t < ms; t += 50) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
				ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			}
			ShadowLooper.idleMainLooper();
		}

		void clickDialog(String which) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
				System.out.println("  no dialog");
				return;
			}
			AlertDialog alert = (AlertDialog) dialog;
			int button = which.equals("positive") ? AlertDialog.BUTTON_POSITIVE
					: which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE
					: which.equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : 0;
			if (button != 0) {
				alert.getButton(button).performClick();
			} else {
				shadowOf(alert).clickOnItem(Integer.parseInt(which));
			}
		}

		void menu(String title) {
			RoboMenu menu = new RoboMenu(activity);
			activity.onCreateOptionsMenu(menu);
			activity.onPrepareOptionsMenu(menu);
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (title.equalsIgnoreCase(item.getTitle().toString())) {
					if (item.isVisible())
						activity.onOptionsItemSelected(item);
					else
						System.out.println("  menu item " + title + " is hidden");
					return;
				}
			}
			System.out.println("  no menu item " + title);
		}

		void touchCard(boolean drag) {
			SpadesTableView table = activity.getView();
			for (Renderable r : table.spriteRenderer.mSprites) {
				if (r instanceof CardSprite && r.mClickable) {
					float x = r.x + r.mWidth / 2, y = r.y + r.mHeight / 2;
					System.out.println("  card " + cardName(((CardSprite) r).getCardValue()));
					touch(table, MotionEvent.ACTION_DOWN, x, y);
					if (drag) {
						float tx = table.dropTarget.x + table.dropTarget.mWidth / 2;
						float ty = table.dropTarget.y + table.dropTarget.mHeight / 2;
						for (int s = 1; s <= 5; s++) {
							touch(table, MotionEvent.ACTION_MOVE, x + (tx - x) * s / 5, y + (ty - y) * s / 5);
						}
						x = tx;
						y = ty;
					}
					touch(table, MotionEvent.ACTION_UP, x, y);
					return;
				}
			}
			System.out.println("  no playable card");
		}

		static void touch(View view, int action, float x, float y) {
			long now = SystemClock.uptimeMillis();
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}

		static void drawAt(Canvas canvas, View where, View view, Bitmap bitmap) {
			int[] at = new int[2];
			where.getLocationInWindow(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			if (view != null)
				view.draw(canvas);
			else
				canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.restore();
		}

		static String cardName(int card) {
			return Card.getRankChar(Card.getRank(card)) + Card.getSuitChar(Card.getSuit(card));
		}

		static String hand(long cards) {
			StringBuilder sb = new StringBuilder();
			for (int card = 0; card < 64; card++) {
				if (Card.hasCard(cards, card))
					sb.append(cardName(card)).append(' ');
			}
			return sb.toString().trim();
		}

		void show() {
			System.out.println("screen:");
			for (String panel : new String[] {"mainView", "local", "remote", "pending", "progressFrame", "bidLayout", "away"}) {
				View v = activity.findViewById(id(panel));
				if (v != null && v.isShown())
					System.out.println("  panel " + panel + " " + texts(v));
			}
			SpadesGameModel model = (SpadesGameModel) activity.getView().model;
			if (activity.findViewById(id("mainView")).getVisibility() != View.VISIBLE && model != null) {
				int me = model.getIndex(activity.getView().playerId);
				System.out.println("  table: state " + model.state + ", round " + model.round + ", current seat "
						+ model.getCurrentPlayer() + ", your seat " + me);
				if (me >= 0)
					System.out.println("  your hand: " + hand(model.cards[me]));
				System.out.println("  bids " + java.util.Arrays.toString(model.bids) + " tricks "
						+ java.util.Arrays.toString(model.tricks) + " scores " + java.util.Arrays.toString(model.scores)
						+ " bags " + java.util.Arrays.toString(model.bags));
				if (activity.getView().summary.mVisible)
					System.out.println("  round summary shown");
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " " + texts(dialog.getWindow().getDecorView()));
			}
			Intent started = shadowOf(activity).peekNextStartedActivity();
			if (started != null)
				System.out.println("  started: " + started);
		}

		static String texts(View v) {
			if (!v.isShown())
				return "";
			if (v instanceof Button)
				return "[" + ((Button) v).getText() + (v.isEnabled() ? "" : " (off)") + "] ";
			if (v instanceof TextView)
				return "\"" + ((TextView) v).getText() + "\" ";
			String s = "";
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
					s += texts(((ViewGroup) v).getChildAt(i));
			}
			return s;
		}

		void shot(String file) throws Exception {
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			root.draw(canvas);
			// The table is a SurfaceView, whose frames View.draw does not hold: its sprites are drawn
			// apart and laid under the views above it.
			SpadesTableView table = activity.getView();
			if (!activity.findViewById(id("mainView")).isShown()) {
				Bitmap frame = Bitmap.createBitmap(table.getWidth(), table.getHeight(), Bitmap.Config.ARGB_8888);
				table.spriteRenderer.drawFrame(new Canvas(frame), 0);
				drawAt(canvas, table, null, frame);
				for (String over : new String[] {"bidLayout", "away"}) {
					View v = root.findViewById(id(over));
					if (v.isShown())
						drawAt(canvas, v, v, null);
				}
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				View d = dialog.getWindow().getDecorView();
				canvas.save();
				canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
				d.draw(canvas);
				canvas.restore();
			}
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("saved " + file);
		}
	}
}

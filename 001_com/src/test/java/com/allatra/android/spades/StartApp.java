/*
 * Runs scripted sessions of the app from the command line. main passes its arguments to a JUnit
 * run of Session, and Session replays them as steps on AppDriver, printing what each step did.
 * Steps that take an argument consume the next one. After each step the driver idles 300 ms and
 * the activity is read again, since restart replaces it. At the end Session prints a text view of
 * the panels, table model, dialog and started activity, and writes the screen to spades.png.
 */
package com.allatra.android.spades;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.allatra.spades.Card;
import com.allatra.spades.SpadesGameModel;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (SpadesActivity under Robolectric, as a device would) and uses it as a person
 * would, one step per argument, then prints what the screen shows and saves it as a PNG.
 * Steps: click ID, dialog positive|negative|neutral|ITEM, menu TITLE, play (tap the first
 * playable card), drag (drag it onto the trick), tap (the table), wait MS, pause, restart, show,
 * shot FILE.
 */
public class StartApp {
	public static void main(String[] args) {
		// Robolectric loads the session in a class loader of its own: the steps go by a property.
		System.setProperty("start.steps", String.join("\n", args));
		// The exit code is 0 only when the run passed; failure traces go to standard error.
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
		AppDriver app = new AppDriver();
		SpadesActivity activity;

		@Test
		public void run() throws Exception {
			activity = app.start().activity;
			// An empty property gives one empty step, which the loop skips.
			String[] steps = System.getProperty("start.steps", "").split("\n");
			for (int i = 0; i < steps.length; i++) {
				String step = steps[i];
				if (step.isEmpty())
					continue;
				// The argument is the next line, or empty at the end. For example, the steps
				// click, startGame, play run click with startGame and then play, with i skipping
				// past startGame.
				String arg = i + 1 < steps.length ? steps[i + 1] : "";
				System.out.println("> " + step + (takesArg(step) ? " " + arg : ""));
				if (takesArg(step))
					i++;
				step(step, arg);
				// Read again after every step, because restart puts a new activity in the driver.
				activity = app.activity;
				app.idle(300);
			}
			show();
			shot("spades.png");
		}

		static boolean takesArg(String step) {
			// Must match the steps that step() reads an argument for; otherwise the argument would
			// run as a step of its own.
			return step.equals("click") || step.equals("row") || step.equals("dialog") || step.equals("menu") || step.equals("wait")
					|| step.equals("shot");
		}

		void step(String step, String arg) throws Exception {
			boolean done = true;
			if (step.equals("click")) {
				done = app.click(arg);
			} else if (step.equals("row")) {
				done = app.clickRow(Integer.parseInt(arg));
			} else if (step.equals("dialog")) {
				// Any other dialog argument is read as a list item index; one that is not a number
				// throws NumberFormatException and the run fails.
				done = arg.equals("positive") ? app.dialogButton(AlertDialog.BUTTON_POSITIVE)
						: arg.equals("negative") ? app.dialogButton(AlertDialog.BUTTON_NEGATIVE)
						: arg.equals("neutral") ? app.dialogButton(AlertDialog.BUTTON_NEUTRAL)
						: app.dialogItem(Integer.parseInt(arg));
			} else if (step.equals("menu")) {
				done = app.menu(arg);
			} else if (step.equals("play") || step.equals("drag")) {
				// A negative card means nothing could be played.
				int card = app.playCard(step.equals("drag"));
				System.out.println(card < 0 ? "  no playable card" : "  card " + cardName(card));
			} else if (step.equals("tap")) {
				app.tapTable();
			} else if (step.equals("wait")) {
				// A condition that never holds makes waitFor run the app for the whole time given.
				app.waitFor(() -> false, Long.parseLong(arg));
			} else if (step.equals("pause")) {
				// Resuming at once puts the app through a pause and back without leaving it.
				app.pause();
				app.resume();
			} else if (step.equals("restart")) {
				app.restart();
			} else if (step.equals("show")) {
				show();
			} else if (step.equals("shot")) {
				shot(arg);
			} else {
				System.out.println("  unknown step " + step);
			}
			// Steps that are not lookups keep done true, so only click, row, dialog and menu
			// report a missing target.
			if (!done)
				System.out.println("  not on the screen: " + step + " " + arg);
		}

		int id(String name) {
			return app.id(name);
		}

		static void drawAt(Canvas canvas, View where, View view, Bitmap bitmap) {
			// The view's position in the window, so the view or bitmap is drawn where it sits on
			// screen.
			int[] at = new int[2];
			where.getLocationInWindow(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			if (view != null)
				view.draw(canvas);
			else
				canvas.drawBitmap(bitmap, 0, 0, null);
			// restore undoes the translate before the next drawing.
			canvas.restore();
		}

		static String cardName(int card) {
			return Card.getRankChar(Card.getRank(card)) + Card.getSuitChar(Card.getSuit(card));
		}

		static String hand(long cards) {
			StringBuilder sb = new StringBuilder();
			// Cards are bits of a 64-bit mask, so all 64 values are tried and the ones present are
			// listed in value order.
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
			// The table is reported only when the main menu is hidden and a model exists; the hand
			// is printed only when this player has a seat.
			if (activity.findViewById(id("mainView")).getVisibility() != View.VISIBLE && model != null) {
				int me = model.getIndex(activity.getView().playerId);
				System.out.println("  table: state " + model.state + ", round " + model.round + ", current seat "
						+ model.getCurrentPlayer() + ", your seat " + me);
				if (me >= 0)
					System.out.println("  your hand: " + hand(model.cards[me]));
				System.out.println("  bids " + java.util.Arrays.toString(model.bids) + " tricks "
						+ java.util.Arrays.toString(model.tricks) + " scores " + java.util.Arrays.toString(model.scores)
						+ " bags " + java.util.Arrays.toString(model.bags) + " away " + java.util.Arrays.toString(model.away));
				if (activity.getView().summary.mVisible)
					System.out.println("  round summary shown");
			}
			Dialog dialog = AppDriver.shownDialog();
			if (dialog != null) {
				System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " " + texts(dialog.getWindow().getDecorView()));
			}
			// peek leaves the Intent queued, unlike getNextStartedActivity.
			Intent started = shadowOf(activity).peekNextStartedActivity();
			if (started != null)
				System.out.println("  started: " + started);
		}

		static String texts(View v) {
			// Hidden views and their children give no text. A button gives its label in brackets
			// plus (off) when disabled, a text view gives its quoted text, and a group gives its
			// children's texts in order.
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
			// The table frame is drawn over the views only when the menu is hidden. Of the views
			// it covers, only the bid and away panels are drawn again on top; any other covered
			// view stays hidden in the shot.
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
			Dialog dialog = AppDriver.shownDialog();
			if (dialog != null) {
				View d = dialog.getWindow().getDecorView();
				canvas.save();
				// Centres the dialog on the screen; for example, a 300 px wide dialog on a 480 px
				// wide screen starts at x 90.
				canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
				d.draw(canvas);
				canvas.restore();
			}
			try (FileOutputStream out = new FileOutputStream(file)) {
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("saved " + file);
		}
	}
}

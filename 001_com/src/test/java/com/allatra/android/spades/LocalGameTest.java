/*
 * Plays local games through AppDriver as a player would, by tapping views by their ID names,
 * tapping or dragging cards and tapping the table, then checks the SpadesGameModel behind the
 * table. startGame picks a mode on the spinner and waits for round one with a seat. act and
 * playUntil keep answering whatever the table asks for (a bid, a play, or dismissing the summary)
 * until a condition holds. Tests write preferences before startGame so the game deals with those
 * options. Waits are bounded polls with time limits rather than fixed sleeps.
 */
package com.allatra.android.spades;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.allatra.android.cardgame.CardSprite;

import com.allatra.spades.Card;
import com.allatra.spades.SpadesGameModel;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The local game's jobs, used through SpadesActivity as a player does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalGameTest {
	/**
	 * View ID names of the bid buttons in bid order: the index of a name is the bid it makes, so
	 * index 0 is nil and 13 is thirteen. bid() returns that index, and the bid panel test matches
	 * index i against bit i of the legal-bids mask.
	 */
	static final String[] BIDS = {"nilbid", "oneBid", "twoBid", "threeBid", "fourBid", "fiveBid", "sixBid", "sevenBid",
			"eightBid", "nineBid", "tenBid", "elevenBid", "twevleBid", "thirteenBid"};

	/**
	 * Preferences from AppDriver.acceptedEula; tests edit them before startGame to choose game
	 * options.
	 */
	SharedPreferences prefs = AppDriver.acceptedEula();
	AppDriver app = new AppDriver();

	/**
	 * mode is the spinner position from 0 to 4, in the order of the partner, cuthroat, mirror,
	 * suicide and whiz prefixes used below. The wait lasts up to 10 seconds and needs round 1 and
	 * a seat that is not negative, so callers can index the model arrays by mySeat.
	 */
	void startGame(int mode) {
		app.start();
		((Spinner) app.view("gametype_spinner")).setSelection(mode);
		assertTrue(app.click("startGame"));
		assertTrue(app.waitFor(() -> app.model().round == 1 && app.mySeat() >= 0, 10000));
	}

	/**
	 * The bid panel being shown is taken as the sign that it is this player's turn to bid.
	 */
	boolean myBidTurn() {
		return app.shown("bidLayout");
	}

	boolean myPlayTurn() {
		return app.playableCard() != null;
	}

	/** Bids as a player would: the first bid offered (showing the cards first when blind). */
	int bid() {
		// When the blind choice is offered, showing the cards leads to the normal bid panel; the
		// wait covers the switch between the two panels.
		if (app.shown("showCards")) {
			app.click("showCards");
			assertTrue(app.waitFor(() -> app.shown("normalBid"), 5000));
		}
		// app.click returns false for a button it could not click, so the loop settles on the
		// lowest bid that is enabled. For example, with nilbid disabled and oneBid enabled it
		// returns 1.
		for (int i = 0; i < BIDS.length; i++) {
			if (app.click(BIDS[i]))
				return i;
		}
		throw new AssertionError("no bid offered");
	}

	/** Takes the next action the table asks for; false when it asks for none. */
	boolean act() {
		// Checks in priority order: a bid turn, then a play turn, then a shown round summary,
		// which a tap on the table dismisses.
		if (myBidTurn()) {
			bid();
		} else if (myPlayTurn()) {
			app.playCard(false);
		} else if (app.table().summary.mVisible) {
			app.tapTable();
		} else {
			return false;
		}
		return true;
	}

	void playUntil(java.util.function.BooleanSupplier done, long ms) {
		// act() runs on every poll for its effect, and "&& false" discards its result, so only
		// done can end the wait. The short-circuit || skips act once done holds.
		assertTrue(app.waitFor(() -> done.getAsBoolean() || act() && false, ms));
	}

	@Test
	public void startDealsAGameInTheChosenModeWithItsOptions() {
		prefs.edit().putString("mirrorlead", "1").putBoolean("mirrorbreakSpades", false).commit();
		// Mode 2 is the mirror mode, so the mirror-prefixed options written above are the ones
		// read into the model: lead option 1 and spades breaking turned off.
		startGame(2);
		SpadesGameModel model = app.model();
		assertEquals(SpadesGameModel.kMirror, model.bidMode);
		assertEquals(1, model.leadOption);
		assertFalse(model.breakSpadesOption);
		assertEquals(13, Card.count(model.cards[app.mySeat()]));
		assertEquals(View.INVISIBLE, app.view("mainView").getVisibility());
		// The chosen spinner position is saved under gameType for the next launch.
		assertEquals(2, prefs.getInt("gameType", 0));
	}

	@Test
	public void bidPanelEnablesOnlyTheLegalBidsAndTheOthersBidInTurn() {
		startGame(0);
		assertTrue(app.waitFor(this::myBidTurn, 20000));
		// Bit i of the mask set means bid i is legal. For example, a mask of 6 (bits 1 and 2)
		// enables only oneBid and twoBid.
		int legal = app.model().getLegalBids(app.mySeat());
		for (int i = 0; i < BIDS.length; i++)
			assertEquals(BIDS[i], (legal & 1 << i) != 0, app.view(BIDS[i]).isEnabled());
		int bid = bid();
		assertFalse(myBidTurn());
		// Once trick taking starts every seat has bid, so no bid is still negative.
		assertTrue(app.waitFor(() -> app.model().state == SpadesGameModel.TRICK_TACKING, 20000));
		assertEquals(bid, app.model().bids[app.mySeat()]);
		for (int b : app.model().bids)
			assertTrue(b >= 0);
	}

	@Test
	public void blindPlayerChoosesBetweenBlindNilAndShowingTheCards() {
		// With this option value set, the first bid turn in mode 0 offers the blind choice instead
		// of the normal panel, as the asserts below expect.
		prefs.edit().putString("partnerblindNIl", "3").commit();
		startGame(0);
		assertTrue(app.waitFor(this::myBidTurn, 20000));
		assertTrue(app.shown("bidBlind"));
		assertFalse(app.shown("normalBid"));
		assertTrue(app.click("blindNil"));
		assertTrue(app.waitFor(() -> app.model().bids[app.mySeat()] == SpadesGameModel.blind_nil, 5000));
	}

	@Test
	public void tappedCardIsPlayedAndTheOthersFollow() {
		startGame(1);
		playUntil(this::myPlayTurn, 30000);
		// The legal plays are read before the play, since the hand and its legal set change
		// afterwards.
		long legal = app.model().getLegalPlays(app.mySeat());
		int card = app.playCard(false);
		assertTrue(Card.hasCard(legal, card));
		assertTrue(app.waitFor(() -> !Card.hasCard(app.model().cards[app.mySeat()], card), 5000));
		// One trick in total is taken once the other seats have followed the played card.
		assertTrue(app.waitFor(() -> sum(app.model().tricks) == 1, 20000));
	}

	@Test
	public void cardDraggedOntoTheTrickIsPlayed() {
		startGame(1);
		playUntil(this::myPlayTurn, 30000);
		int card = app.playCard(true);
		assertTrue(app.waitFor(() -> !Card.hasCard(app.model().cards[app.mySeat()], card), 5000));
	}

	@Test
	public void cancelledDragPutsTheCardBackAndLetsItGo() {
		startGame(1);
		playUntil(this::myPlayTurn, 30000);
		// Idles two seconds first, so the recorded x and y are where the card rests and not a
		// point in an animation.
		app.idle(2000);
		CardSprite card = app.playableCard();
		// The touch point is the card's centre, while x0 and y0 are its top-left corner.
		float x0 = card.x, y0 = card.y, x = x0 + card.mWidth / 2, y = y0 + card.mHeight / 2;
		assertTrue("a rect over its corner", card.intersect(new RectF(x0 - 5, y0 - 5, x0 + 5, y0 + 5)));
		app.touch(MotionEvent.ACTION_DOWN, x, y);
		// Five moves raise the touch by 10 up to 50 pixels, and the card follows it upward.
		for (int s = 1; s <= 5; s++)
			app.touch(MotionEvent.ACTION_MOVE, x, y - 10 * s);
		assertNotEquals(y0, card.y, 1);
		// After the cancel, a further move must not drag the card: it slides back to x0, y0 within
		// one pixel and stays in the hand.
		app.touch(MotionEvent.ACTION_CANCEL, x, y - 50);
		app.touch(MotionEvent.ACTION_MOVE, x, y - 150);
		app.idle(500);
		assertEquals(x0, card.x, 1);
		assertEquals(y0, card.y, 1);
		assertTrue(Card.hasCard(app.model().cards[app.mySeat()], card.getCardValue()));
	}

	@Test
	public void gameOverSummaryMarksTheWinnerAsSeenFromYourSeat() {
		app.start();
		// The model is built here rather than taken from a game: no partners, game over, and seat
		// 2 winning.
		SpadesGameModel model = new SpadesGameModel();
		model.partner = false;
		model.state = SpadesGameModel.GAME_OVER;
		model.gameWinner = 2;
		// Seen from seat 1 the winner index is relative: seat 2 is one place after it, so the
		// summary stores 1.
		app.table().updateSummary(model, 1);
		assertEquals("seat 2 sits next after seat 1", 1, app.table().summary.winner);
	}

	@Test
	public void handEndsWithScoresAndSummaryAndTheLastCardPlaysItself() {
		prefs.edit().putBoolean("autoPlay", true).commit();
		startGame(0);
		// Play until one card is left: autoPlay then plays it without a tap.
		playUntil(() -> Card.count(app.model().cards[app.mySeat()]) == 1, 120000);
		assertTrue(app.waitFor(() -> app.table().summary.mVisible, 20000));
		SpadesGameModel model = app.model();
		assertEquals(13, sum(model.tricks));
		assertEquals(SpadesGameModel.HAND_OVER, model.state);
		assertNotEquals(0, model.scores[0] + model.scores[1]);
		// Seats of the same parity form a team, so seat % 2 picks the team whose score and bags
		// the banner shows first.
		int team = app.mySeat() % 2;
		assertEquals(Integer.toString(model.scores[team]), app.activity.scoreBanner.score[0]);
		assertEquals(Integer.toString(model.bags[team]), app.activity.scoreBanner.bags[0]);
		app.tapTable();
		assertFalse(app.table().summary.mVisible);
		// Tapping away the summary starts the next round.
		assertTrue(app.waitFor(() -> app.model().round == 2, 20000));
	}

	@Test
	public void aWholeGameOfEachModeRunsToItsEndAndTheMenuShowsAgain() {
		String[] prefixes = {"partner", "cuthroat", "mirror", "suicide", "whiz"};
		for (int mode = 0; mode < 5; mode++) {
			// Each mode's game length is set to 1 so that its game reaches GAME_OVER within the
			// five-minute limit.
			prefs.edit().putString(prefixes[mode] + "gameLength", "1").commit();
			startGame(mode);
			playUntil(() -> app.model().state == SpadesGameModel.GAME_OVER && app.table().summary.mVisible, 300000);
			assertTrue(app.model().gameWinner >= 0);
			app.tapTable();
			assertTrue(app.shown("local"));
			assertFalse(app.activity.mGameService.isGameRunning());
			// The activity is torn down before the next pass, where startGame starts the app
			// again.
			app.controller.pause().stop().destroy();
		}
	}

	@Test
	public void menuEndGameEndsTheGameAndShowsTheMenu() {
		startGame(0);
		assertTrue(app.menu("End game"));
		assertTrue(app.waitFor(() -> app.shown("local"), 5000));
		assertFalse(app.activity.mGameService.isGameRunning());
		// With no game running, the menu offers no End game item.
		assertFalse(app.menu("End game"));
	}

	@Test
	public void pauseSavesTheGameAndTheNextStartResumesIt() {
		startGame(0);
		// Waits for a play turn where this seat has not yet played to the current trick and at
		// least one trick has been taken, so there is hand state in progress to save.
		playUntil(() -> myPlayTurn() && app.model().trick[app.mySeat()] < 0 && sum(app.model().tricks) > 0, 60000);
		SpadesGameModel before = app.model();
		// Copies are kept because the model after the restart is compared against the state from
		// before the pause.
		long[] cards = before.cards.clone();
		int[] bids = before.bids.clone();
		int[] tricks = before.tricks.clone();
		app.pause();
		assertTrue(new File(app.activity.getFilesDir(), "savedState4").exists());
		app.restart();
		assertTrue(app.waitFor(this::myPlayTurn, 10000));
		SpadesGameModel after = app.model();
		assertArrayEquals(cards, after.cards);
		assertArrayEquals(bids, after.bids);
		assertArrayEquals(tricks, after.tricks);
		assertFalse(app.shown("mainView"));
		int card = app.playCard(false);
		assertTrue(app.waitFor(() -> !Card.hasCard(app.model().cards[app.mySeat()], card), 5000));
	}

	static int sum(int[] values) {
		int s = 0;
		for (int v : values)
			s += v;
		return s;
	}
}

package com.allatra.spades;

import static com.allatra.spades.SpadesRulesTest.C;
import static com.allatra.spades.SpadesRulesTest.D;
import static com.allatra.spades.SpadesRulesTest.H;
import static com.allatra.spades.SpadesRulesTest.card;
import static com.allatra.spades.SpadesRulesTest.hand;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The computer players: the card SpadesStrategy picks, and the MaxN search. */
@RunWith(RobolectricTestRunner.class)
public class SpadesStrategyTest {

	/** Trick play with everyone's bid in and seat `leader` to lead trick `trickNumber`. */
	static SpadesGameModel play(int trickNumber, int leader, int[] bids, int[] tricks) {
		SpadesGameModel m = SpadesRulesTest.model();
		m.bids = bids;
		m.tricks = tricks;
		m.trickNumber = trickNumber;
		m.startPlayer = leader;
		m.setCurrentPlayer(leader);
		return m;
	}

	/** The computer player of a seat that has read its hand, as it does while bidding. */
	static SpadesStrategy ai(SpadesGameModel m, int seat) {
		SpadesStrategy ai = new SpadesStrategy();
		ai.mId = "id" + seat;
		int current = m.getCurrentPlayer();
		m.state = 0;
		m.setCurrentPlayer(seat);
		ai.makePlay(m, null);
		m.state = SpadesGameModel.TRICK_TACKING;
		m.setCurrentPlayer(current);
		return ai;
	}

	@Test
	public void leadingWhileAvoidingBagsLeadsTheLowestCard() {
		// Our side has its 3 tricks, the other side needs 10 of the 3 left: no more tricks wanted.
		SpadesGameModel m = play(10, 0, new int[] {2, 5, 1, 5}, new int[] {3, 3, 0, 3});
		m.cards[0] = hand(card(D, 12), card(C, 0), card(H, 7));
		assertEquals(card(C, 0), ai(m, 0).playCard(m));
	}

	@Test
	public void leadingASingletonAnOpponentMayRuffLeadsIt() {
		SpadesGameModel m = play(2, 0, new int[] {3, 3, 3, 3}, new int[] {0, 0, 0, 0});
		m.cards[0] = hand(card(H, 0), card(C, 3), card(C, 4), card(C, 5));
		SpadesStrategy ai = ai(m, 0);
		ai.possibleCards[1] = Card.clearSuit(ai.possibleCards[1], H);
		assertEquals(card(H, 0), ai.playCard(m));
	}

	@Test
	public void secondSeatWithOneLoneWinnerPlaysLow() {
		SpadesGameModel m = play(2, 0, new int[] {3, 3, 3, 3}, new int[] {0, 0, 0, 0});
		m.trick[0] = card(H, 7);
		m.setCurrentPlayer(1);
		m.cards[1] = hand(card(H, 10), card(H, 0), card(D, 3));
		assertEquals(card(H, 0), ai(m, 1).playCard(m));
	}

	@Test
	public void discardDumpsTheLowCardBeforeTheHighOne() {
		SpadesGameModel m = play(2, 0, new int[] {3, 3, 3, 3}, new int[] {0, 0, 0, 0});
		m.cards[0] = hand(card(D, 10), card(C, 1));
		assertEquals(card(C, 1), ai(m, 0).playLowOrDiscard(m));
	}

	@Test
	public void maxNWeighsEachCardFromTheSameTrick() {
		SpadesGameModel m = play(12, 0, new int[] {3, 3, 3, 3}, new int[] {5, 3, 2, 1});
		m.state = SpadesGameModel.TRICK_TACKING;
		m.trick = new int[] {card(D, 11), card(D, 1), card(D, 2), -1};
		m.cards[0] = hand(card(H, 12));
		m.cards[1] = hand(card(C, 3));
		m.cards[2] = hand(card(C, 4));
		m.cards[3] = hand(card(C, 0), card(H, 1));
		m.setCurrentPlayer(3);
		// Either card loses both tricks to seat 0, so the first one tried is kept.
		int[] best = new MaxN().maxN(m, 3, false);
		assertEquals(7, best[0]);
		assertEquals(1, best[3]);
		assertEquals(card(C, 0), best[4]);
		assertEquals(card(D, 11), m.trick[0]);
		assertEquals(hand(card(C, 0), card(H, 1)), m.cards[3]);
	}
}

/*
 * Checks SpadesGameModel's rules by setting its fields directly and calling one rule method at a
 * time: getLegalBids and doBid for bidding, getLegalPlays for plays, awardTrick and compareCards
 * for tricks, scoreHand and gameOver for scoring and the end of a game, and serialize with
 * deserialize for saved boards. The static helpers build cards, hands as bit masks and a seated
 * four-player model, and SpadesStrategyTest reuses them. Legal bids come back as a mask in which
 * bit n allows a bid of n and bit 14 allows blind nil.
 */
package com.allatra.spades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the game rests on: bids, plays, tricks, scoring and the end of a game. */
@RunWith(RobolectricTestRunner.class)
public class SpadesRulesTest {
	static final int S = Card.SPADES, D = Card.DIAMONDS, C = Card.CLUBS, H = Card.HEARTS;

	static int card(int suit, int rank) {
		return Card.make(suit, rank);
	}

	/**
	 * Each card's bit is ORed in, so a card named twice counts once and no cards give 0, an empty
	 * hand.
	 */
	static long hand(int... cards) {
		long mask = 0;
		for (int c : cards)
			mask |= Card.toMask(c);
		return mask;
	}

	static SpadesGameModel model() {
		SpadesGameModel m = new SpadesGameModel();
		for (int i = 0; i < 4; i++)
			m.addPlayer(i, "p" + i, "id" + i);
		return m;
	}

	/** A model in trick play where seat 0 leads with lead already on the table. */
	static SpadesGameModel trick(int lead, long follower) {
		SpadesGameModel m = model();
		m.state = SpadesGameModel.TRICK_TACKING;
		// Trick 2 rather than 1, the number the first-trick tests below use, keeps the first-trick
		// lead rules out of play.
		m.trickNumber = 2;
		m.startPlayer = 0;
		m.trick[0] = lead;
		m.cards[1] = follower;
		m.setCurrentPlayer(1);
		return m;
	}

	@Test
	public void legalBidsFollowTheMode() {
		SpadesGameModel m = model();
		m.cards[0] = hand(card(S, 2), card(S, 5), card(S, 9), card(H, 3));
		m.bids[2] = 5;
		// Partner seat 2 bid 5, so seat 0 may bid 0 to 8 (13 - 5), which is bits 0 to 8 of the 14
		// bid bits.
		assertEquals("partner bids add up to 13 at most", 0x1ff, m.getLegalBids(0) & 0x3fff);
		assertEquals("no blind nil by default", 0, m.getLegalBids(0) & 1 << 14);

		m.bidMode = SpadesGameModel.kSuicide;
		int suicide = m.getLegalBids(0);
		// Suicide refuses bids 1 to 3 (0xe) and blind nil but allows nil and 13, even with the
		// partner's 5 in.
		assertEquals(0, suicide & (0xe | 1 << 14));
		assertTrue((suicide & 1) != 0 && (suicide & 1 << 13) != 0);

		m.bidMode = SpadesGameModel.kMirror;
		// Seat 0 holds three spades: mirror allows only 3, and whiz allows nil or 3.
		assertEquals(1 << 3, m.getLegalBids(0));
		m.bidMode = SpadesGameModel.kWhiz;
		assertEquals(1 | 1 << 3, m.getLegalBids(0));
	}

	@Test
	public void blindNilIsOfferedAsTheOptionSays() {
		SpadesGameModel m = model();
		// Team 0 trails by 150. kBlindNilDown100 offers blind nil to seat 0 but not to seat 1 on
		// the leading side, and kBlindNilDown200 does not offer it at 150.
		m.scores[0] = 50;
		m.scores[1] = 200;
		m.blindNilOption = SpadesGameModel.kBlindNilDown100;
		assertTrue((m.getLegalBids(0) & 1 << 14) != 0);
		assertEquals(0, m.getLegalBids(1) & 1 << 14);
		m.blindNilOption = SpadesGameModel.kBlindNilDown200;
		assertEquals(0, m.getLegalBids(0) & 1 << 14);
		m.blindNilOption = SpadesGameModel.kBlindNilAlways;
		assertTrue((m.getLegalBids(1) & 1 << 14) != 0);
	}

	@Test
	public void bidsAreForcedByMirrorWhizAndSuicide() {
		SpadesGameModel m = model();
		m.cards[0] = hand(card(S, 2), card(S, 5), card(H, 3));
		m.bidMode = SpadesGameModel.kMirror;
		// A bid from a seat that isn't current is ignored, as the next test shows, so each bid
		// sets the turn first.
		m.setCurrentPlayer(0);
		// Mirror turns the asked 7 into the hand's spade count, 2.
		m.doBid("id0", 7);
		assertEquals(2, m.bids[0]);

		m.bidMode = SpadesGameModel.kWhiz;
		m.setCurrentPlayer(0);
		m.doBid("id0", 0);
		assertEquals(0, m.bids[0]);

		m.bidMode = SpadesGameModel.kSuicide;
		m.bids[0] = 0;
		m.setCurrentPlayer(2);
		m.doBid("id2", 0);
		assertEquals("two nils: the partner's becomes 4", 4, m.bids[0]);
		m.bids[1] = 5;
		m.setCurrentPlayer(3);
		m.doBid("id3", 4);
		assertEquals("two bids: the partner's becomes nil", 0, m.bids[1]);
	}

	@Test
	public void biddingOutOfTurnIsIgnoredAndEndsBackAtTheLeader() {
		SpadesGameModel m = model();
		m.dealer = 3;
		m.startPlayer = 0;
		m.setCurrentPlayer(0);
		// Seat 1 bids while seat 0 is current: bids[1] keeps -1, the value of a seat that has not
		// bid.
		m.doBid("id1", 4);
		assertEquals(-1, m.bids[1]);
		for (int i = 0; i < 4; i++)
			m.doBid("id" + i, 3);
		assertEquals(-1, m.getCurrentPlayer());
	}

	@Test
	public void spadesCannotBeLedUntilBroken() {
		SpadesGameModel m = model();
		m.breakSpadesOption = true;
		m.trickNumber = 2;
		m.startPlayer = 0;
		long mixed = hand(card(S, 4), card(H, 9));
		m.cards[0] = mixed;
		// On trick 2 with spades unbroken, the spade can't be led while a heart is held; holding
		// only spades, spadesBroken or breakSpadesOption off each lift this.
		assertEquals(hand(card(H, 9)), m.getLegalPlays(0));
		m.cards[0] = hand(card(S, 4), card(S, 8));
		assertEquals("only spades left", m.cards[0], m.getLegalPlays(0));
		m.cards[0] = mixed;
		m.spadesBroken = true;
		assertEquals(mixed, m.getLegalPlays(0));
		m.spadesBroken = false;
		m.breakSpadesOption = false;
		assertEquals(mixed, m.getLegalPlays(0));
	}

	@Test
	public void followersFollowSuitAndMustBeatWhenTheOptionIsOn() {
		long follower = hand(card(H, 2), card(H, 12), card(S, 3), card(D, 5));
		SpadesGameModel m = trick(card(H, 9), follower);
		// Hearts led with the 9: seat 1 must follow with its hearts, and mustBeatOpton keeps only
		// those above the 9.
		assertEquals(hand(card(H, 2), card(H, 12)), m.getLegalPlays(1));
		m.mustBeatOpton = true;
		assertEquals(hand(card(H, 12)), m.getLegalPlays(1));

		m = trick(card(C, 9), follower);
		// Seat 1 holds no clubs, so any card goes; under mustBeatOpton only the spade, which beats
		// the led suit, is left.
		assertEquals("void: anything", follower, m.getLegalPlays(1));
		m.mustBeatOpton = true;
		assertEquals("void and must beat: a spade", hand(card(S, 3)), m.getLegalPlays(1));
	}

	@Test
	public void firstTrickLeadOptions() {
		SpadesGameModel m = model();
		m.cards[0] = hand(card(C, 0), card(C, 7), card(H, 4));
		m.cards[1] = hand(card(C, 5), card(D, 7));
		m.dealer = 3;
		m.leadOption = SpadesGameModel.kLead2;
		// Dealer 3 makes seat 0 the first leader; kLead2 then forces the club of rank 0 though
		// another club and a heart are held.
		m.startNewRound();
		assertEquals(0, m.startPlayer);
		assertEquals(hand(card(C, 0)), m.getLegalPlays(0));

		m.leadOption = SpadesGameModel.kLeadLowClubs;
		assertEquals(hand(card(C, 5)), m.getLegalPlays(1));
	}

	@Test
	public void trickGoesToTheHighestOfTheLedSuitOrTheHighestSpade() {
		SpadesGameModel m = model();
		m.trickNumber = 2;
		m.startPlayer = 1;
		m.trick[1] = card(D, 5);
		m.trick[2] = card(D, 11);
		m.trick[3] = card(H, 12);
		m.trick[0] = card(D, 7);
		// Seat 1 leads the diamond 5; the diamond 11 beats the 5 and the 7, and the heart 12 is
		// off suit, so seat 2 wins and spades stay unbroken.
		m.awardTrick();
		assertEquals(2, m.trickWinner);
		assertFalse(m.spadesBroken);

		m.trick[0] = card(S, 0);
		// The same trick again with seat 0's spade of rank 0: a spade beats the led suit, so seat
		// 0 wins, spades break and tricks[0] becomes 1.
		m.awardTrick();
		assertEquals(0, m.trickWinner);
		assertTrue(m.spadesBroken);
		assertEquals(1, m.tricks[0]);
	}

	@Test
	public void jokersAndWildCardsRankAboveTheAceOfSpades() {
		SpadesGameModel m = model();
		// compareCards is positive when its second card ranks higher: spade ranks 13, 14 and 15
		// each beat the one before.
		assertTrue(m.compareCards(card(S, 12), card(S, 13)) > 0);
		assertTrue(m.compareCards(card(S, 13), card(S, 14)) > 0);
		assertTrue(m.compareCards(card(S, 14), card(S, 15)) > 0);
		assertTrue(m.compareCards(card(S, 14), card(S, 12)) < 0);
		// Each of the three decks gives all four seats 13 cards, and the union of the hands is the
		// full deck.
		for (int deck = 0; deck < 3; deck++) {
			m.deck = deck;
			m.deal();
			long all = 0;
			for (long c : m.cards) {
				assertEquals(13, Card.count(c));
				all |= c;
			}
			assertEquals(m.getFullDeck(), all);
		}
		m.deck = SpadesGameModel.kJokerDeck;
		assertTrue(Card.hasCard(m.getFullDeck(), card(S, 14)));
		assertFalse(Card.hasCard(m.getFullDeck(), card(H, 0)));
	}

	@Test
	public void euchreSuitLengthAddsTheJackOfTheSameColour() {
		assertEquals(2, Card.euchreSuitCount(hand(card(S, Card.JACK), card(S, 3)), S));
		assertEquals(2, Card.euchreSuitCount(hand(card(S, 3), card(C, Card.JACK)), S));
	}

	@Test
	public void firstTrickUnderLowClubsIgnoresAnOffSuitLead() {
		SpadesGameModel m = model();
		m.leadOption = SpadesGameModel.kLeadLowClubs;
		m.trickNumber = 1;
		m.startPlayer = 0;
		// Trick 1 under kLeadLowClubs: seat 0's heart 12 is passed over and the clubs decide, so
		// seat 1's club 2 beats the club 1 and wins.
		m.trick[0] = card(H, 12);
		m.trick[1] = card(C, 2);
		m.trick[2] = card(C, 1);
		m.trick[3] = card(H, 11);
		m.awardTrick();
		assertEquals(1, m.trickWinner);
	}

	static SpadesGameModel scored(boolean partner, int[] bids, int[] tricks) {
		SpadesGameModel m = model();
		m.partner = partner;
		// bids and tricks are the arrays passed in, so a test that scores one hand several ways
		// clones them for each model.
		m.bids = bids;
		m.tricks = tricks;
		return m;
	}

	@Test
	public void madeAndSetBidsAndBags() {
		SpadesGameModel m = scored(true, new int[] {4, 2, 3, 2}, new int[] {5, 1, 4, 3});
		m.scoreHand();
		// Partners are seats 0 and 2 against 1 and 3. Team 0 bid 4 + 3 = 7 and took 5 + 4 = 9: 70
		// plus 2 bags, 72; team 1 bid and took 4, for 40.
		assertEquals(72, m.scores[0]);
		assertEquals(2, m.bags[0]);
		assertEquals(40, m.scores[1]);
		assertEquals("72", m.scoreSummary[4][SpadesGameModel.kFINAL_SCORE]);

		m = scored(true, new int[] {4, 5, 3, 2}, new int[] {5, 1, 4, 3});
		// Team 1 bids 5 + 2 = 7 and takes 4: set, -70; with bagsWorthAPoint off, team 0's 2 extra
		// tricks add no points.
		m.bagsWorthAPoint = false;
		m.scoreHand();
		assertEquals(70, m.scores[0]);
		assertEquals(-70, m.scores[1]);
	}

	@Test
	public void tenBagsCostAHundredUnlessTheOptionIsOff() {
		SpadesGameModel m = scored(true, new int[] {2, 4, 2, 3}, new int[] {4, 4, 2, 3});
		m.bags[0] = 8;
		m.scoreHand();
		// Team 0 bid 4 and took 6 for 42, and 8 + 2 = 10 bags cost 100 and reset the count to 0.
		assertEquals(42 - 100, m.scores[0]);
		assertEquals(0, m.bags[0]);

		m = scored(true, new int[] {2, 4, 2, 3}, new int[] {4, 4, 2, 3});
		m.bags[0] = 8;
		m.bagPenaltyOption = false;
		m.scoreHand();
		assertEquals(42, m.scores[0]);
		assertEquals(10, m.bags[0]);
	}

	@Test
	public void nilAndBlindNilWinOrLose() {
		SpadesGameModel m = scored(true, new int[] {0, 3, 4, 3}, new int[] {0, 3, 4, 6});
		m.scoreHand();
		assertEquals(140, m.scores[0]);

		// A bid of 14 is blind nil. Seat 0 takes 1 trick and loses 200; seat 2 bid 4 and with that
		// trick has 5, for 41.
		m = scored(true, new int[] {14, 3, 4, 3}, new int[] {1, 3, 4, 5});
		m.scoreHand();
		assertEquals("blind nil lost, its trick counts for the partner", -200 + 41, m.scores[0]);
	}

	@Test
	public void nilTricksScoreByThePolicy() {
		int[] bids = {0, 3, 4, 3};
		int[] tricks = {2, 3, 3, 5};
		SpadesGameModel normal = scored(true, bids.clone(), tricks.clone());
		// Seat 0's nil fails with 2 tricks, -100; seat 2 took 3 of its 4, and by default the 2 nil
		// tricks make it 5, for 41.
		normal.scoreHand();
		assertEquals("nil tricks help the contract", -100 + 41, normal.scores[0]);

		SpadesGameModel bags = scored(true, bids.clone(), tricks.clone());
		// Policy 1 leaves seat 2 at 3 of 4, set for -40, and keeps the 2 nil tricks as bags;
		// policy 2 counts them neither way.
		bags.nilScoringPolicy = 1;
		bags.scoreHand();
		assertEquals("nil tricks are bags, the contract is set", -100 - 40, bags.scores[0]);
		assertEquals(2, bags.bags[0]);

		SpadesGameModel none = scored(true, bids.clone(), tricks.clone());
		none.nilScoringPolicy = 2;
		none.scoreHand();
		assertEquals(-100 - 40, none.scores[0]);
		assertEquals(0, none.bags[0]);
	}

	@Test
	public void highBidsEarnTheBonus() {
		SpadesGameModel m = scored(true, new int[] {6, 1, 4, 1}, new int[] {6, 1, 5, 1});
		m.scoreHand();
		// Team 0 bid 10 and took 11 for 101, and tenFor200 adds 100.
		assertEquals(101 + 100, m.scores[0]);
		m = scored(true, new int[] {6, 1, 4, 1}, new int[] {6, 1, 5, 1});
		m.tenFor200 = false;
		m.scoreHand();
		assertEquals(101, m.scores[0]);

		// Without partners each seat scores alone: seat 0 bid 7 and took 8, 71 plus 70, and seat 1
		// made 2 for 20.
		m = scored(false, new int[] {7, 2, 2, 1}, new int[] {8, 2, 2, 1});
		m.scoreHand();
		assertEquals(71 + 70, m.scores[0]);
		assertEquals(20, m.scores[1]);
	}

	@Test
	public void gameEndsAtTheTargetOrAfterTheHandsButNotOnATie() {
		SpadesGameModel m = model();
		m.gameOverScore = 300;
		// Target 300: 310 to 200 ends the game with team 0 the winner, a tie at 310 plays on, and
		// a side at -250 also ends it.
		m.scores = new int[] {310, 200, 0, 0};
		assertTrue(m.gameOver());
		assertEquals(0, m.gameWinner);
		m.scores = new int[] {310, 310, 0, 0};
		assertFalse(m.gameOver());
		m.scores = new int[] {100, -250, 0, 0};
		assertTrue(m.gameOver());

		// A target of 4 counts hands, not points: 100 to 50 plays on in round 3 and ends in round
		// 4.
		m.gameOverScore = 4;
		m.scores = new int[] {100, 50, 0, 0};
		m.round = 3;
		assertFalse(m.gameOver());
		m.round = 4;
		assertTrue(m.gameOver());

		m.partner = false;
		m.scores = new int[] {10, 50, 80, 20};
		assertTrue(m.gameOver());
		assertEquals(2, m.gameWinner);
	}

	@Test
	public void boardStateSurvivesSerialization() {
		SpadesGameModel m = model();
		m.dealer = 2;
		m.deal();
		m.bids[3] = 4;
		m.scores[1] = 120;
		SpadesGameModel copy = new SpadesGameModel();
		copy.deserialize(m.serialize());
		assertEquals(m.cards[1], copy.cards[1]);
		assertEquals(4, copy.bids[3]);
		assertEquals(120, copy.scores[1]);
		assertEquals("id2", copy.mIds[2]);
		assertEquals(m.getCurrentPlayer(), copy.getCurrentPlayer());
	}
}

/*
 * Computer player for a four-seat spades game that picks a bid and then a card for each trick.
 * makePlay is the entry point. When the model reports a finished trick, it folds that trick into
 * the card-tracking state through readHand. Otherwise, on this seat's turn, it bids in state 0 or
 * plays in state 1, and sends the choice through SpadesConnection when a connection is supplied.
 * Per-hand knowledge (cardsInDeck, possibleCards, suitLead and the signal fields) is cleared by
 * resetHand and round-tripped by save and restore. Per-decision fields such as seats, led card and
 * current winner are rebuilt by setup before each choice.
 */
package com.allatra.spades;

import android.util.Log;

import com.allatra.common.game.Connection;
import com.allatra.common.game.GameModel;
import com.allatra.common.game.GameStrategy;
import com.nullwire.trace.DefaultExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one seat; the inherited mId is resolved to a seat number through getIndex on
 * every call, and the tracking fields below persist between calls within a hand.
 */
public class SpadesStrategy extends GameStrategy {

	/**
	 * Set from getIndex(mId) by getBid and makePlay before setup runs, because setup derives the
	 * neighbouring seats from it.
	 */
	int index;  //current player's index.
	/**
	 * Computed in setup as (index + 3) % 4, so seat 0 has seat 3 on its right and lho is seat 1.
	 */
	int rho;    // index of player to right
	/**
	 * Assigned only in playCard when there is no partner, so the third opponent is included in
	 * void and nil checks.
	 */
	private int acrossIndex;
	int lho;
	int partnerIndex;
	/**
	 * Card played by the trick's start player, or -1 while the model's startPlayer is -1.
	 */
	int cardLed = -1; // card led this trick
	/**
	 * Together with winningPlayer, refreshed by setup from getCurrentTrickWinner; it stays -1 when
	 * no card has been played yet.
	 */
	int winningCard;
	int winningPlayer;
	int sureWinner;
	/**
	 * Sum of this seat's and the partner's bids, with a nil bid counted as zero.
	 */
	int teamBid;
	/**
	 * Not final and never assigned here, so it keeps Java's default of 0, which differs from every
	 * other objective constant.
	 */
	static int kObjectiveUnknown;  
	static final int kObjectiveTakeTricks = 1;   // we like taking tricks
	static final int kObjectiveAvoidBags = 2;   
	static final int kObjectiveSetNil = 3;      // we bid nil & are trying to make it.
	static final int kObjectiveCoverNil = 4;    // we must cover our partner who bid nil
	static final int kObjectivePlayNil   = 5;   // we dumped our nil bid on partner. now play spades.
	/**
	 * Reset by setup; playCard sets it to take tricks and may switch it to avoid bags, and each
	 * seat routine checks it before its normal logic.
	 */
	int objective = kObjectiveUnknown;
	/**
	 * Bitmask of cards that are neither in this hand nor played yet; resetHand fills it and
	 * readHand removes each card seen in a trick.
	 */
	long cardsInDeck;
	/**
	 * Indexed by seat; readHand removes played cards and, when a seat fails to follow suit, the
	 * whole led suit from that seat.
	 */
	long[] possibleCards = new long[4]; // set of cards each player could have.
	/**
	 * Only played cards are ever removed from these sets, so they shrink more slowly than
	 * possibleCards.
	 */
	long[] likelyCards = new long[4];     // set of cards each player probably has.
	/**
	 * Number of completed tricks led in each suit (0 to 3); several leads lower their length
	 * requirements by this count.
	 */
	int[] suitLead = new int[4];
	boolean spadesLeadRequest = false;
	int  partnerAttitude = -1;     
	int  comeOnSignal = -1;     // to ask partner to run a suit.
	int  disintersetSignal = -1; // to tell partner to stop leading a suit.
	boolean signalling = false;
	/**
	 * Spades that getBid did not count as winners by rank; playSeat1EvaluteSuit treats a positive
	 * value as spare trumps when leading short suits.
	 */
	int bidCuts = 0;
	int tricksNeededForSet;
	int tricksNeeded;
	
	public SpadesStrategy() {
	}
	
	/**
	 * Must run after index is set and before any seat routine, since those read cardLed,
	 * winningCard, lho, rho and partnerIndex from the fields it fills.
	 */
	private void setup(SpadesGameModel g) {
		objective = kObjectiveUnknown;
		sureWinner = 0;
		rho = (index + 3) % 4;
		lho = (index + 1) % 4;
		partnerIndex = g.getPartnerIndex(index);
		cardLed = -1;
		// With no start player there is no led card and cardLed stays -1.
		if (g.startPlayer != -1)
			cardLed = g.trick[g.startPlayer];
		winningPlayer = g.getCurrentTrickWinner();
		winningCard = -1;
		// Guarded because getCurrentTrickWinner can return -1 before anyone plays, and trick[-1]
		// would throw.
		if (winningPlayer>=0)
			winningCard = g.trick[winningPlayer];
		teamBid = 0;
		// Nil bids add nothing, so a partner bid of 4 with our nil gives teamBid 4.
		if (g.partner) {
			teamBid += g.isNilBid(partnerIndex)?0:g.bids[partnerIndex];
		}
		teamBid += g.isNilBid(index)?0:g.bids[index];
	}



	/**
	 * Estimates winners from side-suit honours and spade strength, then scores how badly the hand
	 * suits a nil bid and may replace the estimate with 0. The result is finally forced into the
	 * legal set; -1 is returned when this seat is not in the game.
	 */
	public int getBid(SpadesGameModel g) {
		
		index = g.getIndex(mId);
		int partner = -1;
		if (index == -1)
			return -1;
		if (g.partner)
			partner = g.getPartnerIndex(index);

		long hand = g.cards[index];
		// True in suicide bidding mode, which changes both honour bonuses and the nil scoring
		// below.
		boolean fourth = g.bidMode == SpadesGameModel.kSuicide;
		int voids = 0;
		int singletons = 0;
		int doubletons = 0;
		int honors = 0;
		int bonus = 0;
		int longSuit = 0;

		// | -- side suits
		for (int suit=1; suit<4; suit++) {
			long suitCards = Card.getSuit(hand, suit);
			int count = Card.suitCount(suitCards, suit);
			int offset = 0;
			// With the two-wild deck every honour test looks one rank lower, so the ace test
			// checks rank 11 instead of 12.
			if (g.deck == SpadesGameModel.k2WildDeck)
				offset = 1;
			boolean hasAce = Card.hasCard(suitCards, 12 - offset, suit);
			boolean hasKing = Card.hasCard(suitCards, 11 - offset, suit);
			boolean hasQueen = Card.hasCard(suitCards, 10 - offset, suit);
			boolean hasJack = Card.hasCard(suitCards, 9 - offset, suit);
			// An ace is one honour; with the queen in a suit of 3 or more cards it adds 2 bonus
			// points, and one more if the jack is also held in a suit of at most 4. Bonus is later
			// divided by 3, so A-Q-J in four cards is worth one extra trick.
			if (hasAce) {
				honors++;
				if (hasQueen && count>=3) {
					bonus += 2;
					if (hasJack && count<=4)
						bonus++;
				}
			}
			// A guarded king counts as an honour in suits of 2 to 5 cards, earns only 2 bonus
			// points in a six-card suit, and nothing when longer.
			if (hasKing && count>1) {
				if (count<=5)
					honors++;
				else if (count<=6)
					bonus += 2;
				if (!hasAce && hasQueen && count>=3 && count<=4)
					bonus += 2;
			}
			if (!hasKing && !hasAce && hasQueen && hasJack && count>=3 && count<=4)
				bonus++;
			// In suicide mode a queen adds 1 bonus point beside an ace and 2 without one.
			if (fourth && hasQueen)
				bonus += hasAce ? 1 : 2;
			if (count==0)
				voids++;
			if (count==1)
				singletons++;
			if (count==2)
				doubletons++;
			if (count>=5)
				longSuit++;
		}

		int suitCount = Card.suitCount(hand, 0);
		int spadesLeft = suitCount;
		int tricks = 0;
		int sureTricks = 0;
		int topSpade = 0;

		// | -- top spades
		long topSpades = Card.getCardsAbove(hand, Card.getHighInSuit(cardsInDeck, 0));
		if (topSpades != 0) {
			tricks += Card.count(topSpades);
			spadesLeft -= Card.count(topSpades);
			sureTricks += Card.count(topSpades);
		}
		long spades = Card.getSuit(hand, 0) & ~topSpades;
		int testXSpades = Card.getXHighInSuit(cardsInDeck, 2, 0);
		Log.e("TEsting", Card.getCardString(spades));
		Log.e("Testing2", Card.getCardString(Card.toMask(testXSpades)));
		
		// | -- 2nd spades
		if (spadesLeft>=2) {
			long secondSpades = Card.getCardsAbove(spades, testXSpades);
			if (secondSpades > 0) {
				int spadeCount = Card.count(secondSpades);
				int spadeTricks = Math.min(spadeCount, (spadesLeft-1));
				if (spadeTricks<0) spadeTricks = 0;
				tricks += spadeTricks;
				spadesLeft -= spadeCount;
				// Number of outstanding spades above our best remaining spade, used to gate the
				// third tier and to compute covered.
				topSpade = Card.suitCountAbove(cardsInDeck, Card.getHighInSuit(spades, 0));
				spades &= ~secondSpades;
				sureTricks += spadeTricks;
			}
		}
		// | -- 3nd spades
		int xs = 3;
		// The threshold xs is 3 with the normal deck and 4 with the others; it limits how many
		// spade winners are counted before spades are treated as trumps.
		if (g.deck !=SpadesGameModel.kNormalDeck)
			xs = 4;
		int threeSpades = Card.getXHighInSuit(cardsInDeck, 3, 0);
		// Third-tier spades count only with 3 or more spades left, capped at spadesLeft - 2, and
		// drop to zero when topSpade plus counted tricks would exceed our spade total.
		if (spadesLeft>=3 && sureTricks + topSpade <= xs) {  // don't eat into our other tricks too much with spades.
			long thirdSpades = Card.getCardsAbove(spades, threeSpades);
			if (thirdSpades > 0) {
				int spadeCount = Card.count(thirdSpades);
				int spadeTricks = Math.min(spadeCount, (spadesLeft-2));
				topSpade = Card.suitCountAbove(cardsInDeck, Card.getHighInSuit(spades, 0));
				if (topSpade+tricks>suitCount)
					spadeTricks = 0;
				if (spadeTricks<0) spadeTricks = 0;
				tricks += spadeTricks;
				spadesLeft -= spadeCount;
				spades &= ~thirdSpades;
				sureTricks += spadeTricks;
			}
		}

		// Spades already valued by rank; with three or more certain top spades, covered is just
		// that count.
		int covered = sureTricks + topSpade;
		if (Card.count(topSpades)>=3) {
			covered = Card.count(topSpades);
		}
		bidCuts = suitCount - covered;
		// Uncovered spades add trumping tricks: when covered is below xs only the spades beyond xs
		// count. For example, 5 spades with 1 covered and xs 3 give extra 2. With 2 spades and
		// none covered, extra is -1, so it becomes 0, and short side suits earn bonus instead.
		if (covered < suitCount) {
			int cuts = suitCount - covered;
			int extra = cuts;
			if (covered<xs) { // spades beyond xs count as cuts (trumps)
				extra = suitCount - xs;
			}
			if (extra<0) {
				extra = 0;
				if (cuts>0) {
					if (singletons>1)
						bonus+=2;
					if (doubletons>0)
						bonus+=1;
				}
			}
			tricks += extra;
		}

		// Capped at the spade count so the spade part of the estimate never exceeds spades held.
		if (tricks>suitCount)
			tricks = suitCount;
	
		// Integer division: 5 bonus points add only 1 trick.
		int bid = tricks + honors + (bonus/3);
		// With fewer than two spades, a bid above 3 that relies on side-suit winners drops by one,
		// and no bid exceeds 5.
		if (suitCount<2) {
			if (bid>3) {
				if (bid>tricks)
					bid--;
			}
			if (bid > 5)
				bid = 5;
		}
		if (bid == 0)
			bid = 1;
				
		// Boost bid if take-out.
		if (g.bidMode==SpadesGameModel.kWhiz || g.bidMode==SpadesGameModel.kMirror) {
			bid = Card.suitCount(hand, 0);
		}
		
		// -5 stands for no partner; a partner entry in bids that is not positive also skips the
		// team cap below.
		int partnerBid = -5;
		if (partner>=0) {
			partnerBid = g.bids[partner];
		}
		// For example, a partner bid of 7 with our estimate 5 totals 12, so our bid becomes 3.
		if (partnerBid>0) {  // keep the team total below 10.
			if (bid+partnerBid >= 10)
				bid = 10 - partnerBid;
			if (bid <= 0)
				bid = 1;
		}
				
		//
		// score hand for bidding:
		//
		int score = 0;
		// Four or more spades: in suicide mode 20 + 50 per spade over three, plus 50 at exactly
		// five or 100 at six or more, so five spades give 170. Otherwise 125 + 10 per spade over
		// three, so five spades give 145.
		if (suitCount>=4) {
			if (fourth) {
				score = 20+(50*(suitCount-3));
				if (suitCount==5)
					score += 50;
				if (suitCount>=6)
					score += 100;
			}
			else {
				score = 125+(10*(suitCount-3));
			}
		}
		
		int topS = Card.getHighInSuit(hand, 0);
		int topSpadeCount = Card.count(Card.getCardsAbove(cardsInDeck, topS));
		
		// How many outstanding spades sit above our second-highest spade; the three additions
		// stack, so a count of 1 adds 1075.
		int xSpadeLow = Card.getXHighInSuit(hand, 2, 0);
		if (xSpadeLow>=0) {
			int xSpadeCount = Card.count(Card.getCardsAbove(cardsInDeck, xSpadeLow));
			
			if (xSpadeCount<2)
				score += 1000;
			if (xSpadeCount<3)
				score += 50;
			if (xSpadeCount<4)
				score += 25;
		}
		
		// No outstanding spade above our top spade means it is a certain winner, the heaviest
		// single penalty for nil.
		if (topSpadeCount==0)
			score += 200;
		if (topSpadeCount==1)
			score += 25;
		if (fourth && topSpadeCount==2) {
			if (partnerBid>=6)
				score += 0;
			else 
				score += 30;
		}
		else if (topSpadeCount==2) {
			if (partnerBid>=6)
				score += 20;
			else 
				score += 50;
		}
		// Suicide mode subtracts 10 per outstanding higher spade from two upwards, and again from
		// five upwards, so five higher spades cost 100.
		if (fourth) {
			if (topSpadeCount>=2)
				score -= (topSpadeCount*10);
			if (topSpadeCount>=5)
				score -= (topSpadeCount*10);
			
		}
		
		// Ranks of the lowest, second-lowest and highest spade, each left at 0 when that card is
		// absent.
		int lowS = Card.getLowInSuit(hand, 0);
		int topS2 = Card.getXLowInSuit(hand, 2, 0);
		
		int low = 0;
		if (lowS>=0)
			low = Card.getRank(lowS);
		int high = 0;
		if (topS>=0)
			high = Card.getRank(topS);
		int second = 0;
		if (topS2>=0)
			second = Card.getRank(topS2);
		// Two or three spades are penalised when even the low ones are high ranked, for example
		// both spades at rank 6 or above.
		if (suitCount == 2) {
			if (low>=6) score += 50;
			if (high >= 9) score += 75;
		}
		if (suitCount == 3) {
			if (low>2) score += 30;
			if (second >= 6) score += 25;
			
		}
		// For each side suit held, points grow as fewer outstanding cards beat our second- and
		// third-lowest cards, and as our lowest card rises.
		for (int i=0; i<=4; i++) {
			if (i==0)
				continue;
			int count = Card.suitCount(Card.getSuit(hand, i), i);
			int value = 0;
			if (count>0) {
				int lowx = (count<3)?count:3;
				int topS3 = Card.getXLowInSuit(hand, lowx, i);
				int lowRank = Card.getRank(Card.getLowInSuit(hand, i));
				int topS2i = Card.getXLowInSuit(hand, 2, i);
				// Fewer outstanding cards above our second-lowest card means that card is more
				// likely to win: 4 above adds 5, none adds 100.
				if (topS2i>=0) {
					int above = Card.suitCountAbove(cardsInDeck, topS2i);
					if (above==4) value+=5;
					if (above==3) value+=15;
					if (above==2) value+=25;
					if (above==1) value+=50;
					if (above==0) value+=50+50;
				}
				int topS3a = Card.getXLowInSuit(hand, 3, i);
				
				if (topS3a>=0) {
					int topSkip2 = Card.suitCountAbove(cardsInDeck, topS3a);
					if (topSkip2 == 3) value+=5;
					if (topSkip2 == 2) value+=10;
					if (topSkip2 == 1) value+=40;
					if (topSkip2 == 0) value+=50;
				}
				// Under the low-clubs lead option, suit 2 is penalised when its lowest rank is
				// above 2 (+25) and more when above 3 (+75 in total).
				if ((i==2) && (g.leadOption==SpadesGameModel.kLeadLowClubs)) {
					if (lowRank>2)
						value += 25;
					if (lowRank>3)
						value += 50;
				}
				
				if (lowRank>=3 && count>1)
					value += 30;
				if (lowRank>=6 && count>1)
					value += 40;
				if (lowRank>9)
					value += 60;
				// topS3 is the lowest, second-lowest or third-lowest card depending on suit
				// length; fewer than three outstanding cards above it adds 40, with 60 or 150 more
				// for one or none.
				int topCount = Card.suitCountAbove(cardsInDeck, topS3);
				if (topCount<3) {
					value += 40;
					if (topCount==1)
						value += 60;
					if (topCount==0)
						value += 150;
				}
			}
			score += value;
		}

		// An opposing nil raises the score a nil bid must stay under in the non-suicide rules.
		boolean nilPlay = g.isNilBid(rho) || g.isNilBid(lho);
		
		// Suicide rules: for example, a partner bid of 5 with a score under 125 turns the bid into
		// nil.
		if (g.bidMode==SpadesGameModel.kSuicide) { // bag rules 
			
			if (partnerBid>=5 && score<125)
				bid = 0;
			else if (partnerBid<0 && bid<=4 && score<250) {
				bid = 0;
			}
			else if (partnerBid<0 && bid<=6 && score<90) {
				bid = 0;
			}
			else {  // I won't expect to make too many more tricks than partner.
				// A bid below the partner's needs a score of 150 + 50 per trick of difference to
				// survive; a partner bid of 4 against our 2 needs 250.
				if (bid<partnerBid) {
					if (score<150+(50*(partnerBid-bid)))
						bid = 0;
				}
				else if (score<125 && partnerBid>0) {
					bid = 0;
				}
				else if (score<50 && bid<=2) {
					bid = 0;
				}
			}
		}
		else {  // non bags now
			// When the partner already bid nil and the score exceeds 10, the numeric bid is kept
			// unchanged.
			if ((partner>=0) && g.isNilBid(partner) && score>10) {
				// partner bid nil: keep the bid.
			}
			else {
				if (partnerBid>=5) {
					// For example, with a partner bid of 5, our bid 3 and no opposing nil, the
					// threshold is 75 - 9 + 10 = 76.
					if (score<75-(bid*3)+(partnerBid*2) + ((nilPlay==true)?40:0))
						bid = 0;
				} else {
					// These are tested in order: score under 80 with bid under 3, then under 50
					// with bid under 5, then, with an opposing nil, under 120 with bid under 4.
					if (score<80 && bid<3)
						bid = 0;
					else if (score<50 && bid<5)
						bid = 0;
					else if (nilPlay && score<120 && bid<4) {
						bid = 0;
					}
				}
			}
		}
		
		// getLegalBids is a bitmask with bit b set when bid b is allowed. An illegal choice is
		// replaced by the smallest legal bid from 1 to 14, so nil is never picked here; with no
		// such bit the bid stays as computed.
		int availableBid = g.getLegalBids(index);
		if ( ( availableBid & (1<<bid) ) == 0) {
			for (int b = 1; b<15; b++) {
				if ( ( availableBid & (1<<b) ) != 0) {
					bid = b;;
					break;
				}
			}
				
		}
			
		return bid;
	}
	
	
	@Override
	public void makePlay(GameModel g, Connection connection) {
		DebugLog.reset();
		SpadesGameModel spadesModel = (SpadesGameModel)g;
		index = spadesModel.getIndex(mId);
		// A set trickWinner means the trick is complete; the seat only records what was played and
		// does not act.
		if (spadesModel.trickWinner >= 0) {
			setup(spadesModel);
			readHand(spadesModel);
		}
		else {
			if (spadesModel.getCurrentPlayer() == index) {
				// State 0 is bidding and state 1 is card play, going by the calls in each branch.
				switch (spadesModel.state) {
				case 0: {
					setup(spadesModel);
					// resetHand must come before getBid, since the bid reads cardsInDeck to find
					// outstanding spades.
					resetHand(spadesModel, index);
					if (connection!=null)
						SpadesConnection.makeBid(connection, 0,  getBid(spadesModel));
					break;
				}
				case 1: {
					if (spadesModel.trickNumber != 14) {
						// Tracking is cleared again at the first trick so card play starts from a
						// full view of the unseen cards.
						if (spadesModel.trickNumber == 1)
							resetHand(spadesModel, index);
						DebugLog.log("makePlay: playCard");
						int card = playCard(g);
						if (!Card.hasCard(spadesModel.cards[index], card))
							card = playCard(g);
						if (card==-1)
							card = playCard(g);
						// Without a connection the choice is computed but not sent.
						if (connection!=null)
							SpadesConnection.playCard(connection, card);
					}
					break;
				}
				default: {
					Log.e("makePlay", "other");
					break;
				}
				}
			}
		}
	}

	/**
	 * Walks the trick in play order from startPlayer and stops at the first empty slot, updating
	 * what each seat can still hold.
	 */
	private void readHand(SpadesGameModel g) {
		int suitLed = -1;
		// This local shadows the field and starts at the led card, so each card is compared with
		// the best card seen so far in play order.
		int winningCard = cardLed;
		for (int j = 0; j<4; j++) {
			int player = (g.startPlayer+j)%4;

			int card = g.trick[player];
			if (card<0)
				break;
			if (suitLed<0) {
				suitLed = Card.getSuit(card);
				if (g.trickWinner >= 0) 
					suitLead[suitLed]++;
			}
			long cardMask = Card.toMask(card);
							// Every played card leaves the pool of unseen cards.
							cardsInDeck &= ~cardMask;
							
			// adjust nil logic
			
			if (g.isNilBid(player)) {
				if (g.compareCards(winningCard, card)<0) {  // no tricks taken.  remove cards lower than winning card
					int rankPlay = Card.getRank(card);
					int rankHigh = Card.getRank(winningCard);
					if ((Card.getSuit(card) != Card.getSuit(winningCard))) {
						rankHigh = 15;
					}
					for (int i = rankPlay; i<rankHigh; i++) {  // remove lower cards as possible
						possibleCards[player] &= ~(Card.toMask(Card.make(Card.getSuit(card), i)));
					}
				}
			}
			if (g.compareCards(winningCard, card)>0) {  // card was higher, change winner.
				winningCard = card;
			}

			
			// The played card is removed from every seat's sets, not only the player's.
			for (int i = 0; i<4; i++) {
				possibleCards[i] &= ~cardMask;
				likelyCards[i] &= ~cardMask;
			}
			// Not following suit shows the seat is void in the led suit, so that suit is cleared
			// from its possible cards.
			if (Card.getSuit(card) != suitLed) {
				
				// voiding suit
				possibleCards[player] = Card.clearSuit(possibleCards[player], suitLed);
				Card.getCardString(possibleCards[player]);
			}
		}
	}
	
	
	/**
	 * At the start of a hand every other seat could hold any card not in our hand, and our own
	 * possible set is exactly our hand.
	 */
	private void resetHand(SpadesGameModel g, int index) {
		long allCards = g.getFullDeck();
		long myHand = g.cards[index];
		cardsInDeck = (allCards & (~myHand));
		for (int i = 0; i<4; i++) {
			possibleCards[i] = (allCards & (~myHand));
			likelyCards[i] = (allCards & (~myHand));
			suitLead[i] = 0;
		}
		possibleCards[index] = myHand;
		spadesLeadRequest = false;
		partnerAttitude = -1;
		comeOnSignal = -1;
		disintersetSignal = -1;
		signalling = false;
	}

	/**
	 * Counts cards of the suit that rank above every outstanding card of that suit. Holding A, K
	 * and 5 with the queen as the highest unseen card gives 2; when none of the suit is
	 * outstanding, every card held in it counts.
	 */
	int getMasterCountInSuit(long cards, int suit) {
		long suitMask = Card.getSuit(cards, suit);
		int topDeckCard = Card.getHighInSuit(cardsInDeck, suit);
		int suitCount = Card.count(suitMask);
		if (topDeckCard>=0)
			suitCount = Card.suitCountAbove(suitMask, topDeckCard);
		return suitCount;
	}

	/**
	 * Counts seats, our own included, whose possible set still has the suit; nilRisk divides
	 * outstanding cards by it.
	 */
	int getPlayersWithSuit(int suit) {
		int suitCount = 0;
		for (int p=0; p<4; p++) {
			if (Card.suitCount(possibleCards[p], suit)>0)
				suitCount += 1;
		}
		return suitCount;
	}
	
	/* 	 ------------------  playCard()  ------------------

		algorithm:
			1. if we bid nil, play nil.
			2. if partner bid nil, cover him.
			3. if opponents bid nil, play nil defense.
			4. otherwise, play by seat.
	 */
	
	public int playCard(GameModel g) {
		DebugLog.log("playCard");
		SpadesGameModel game = (SpadesGameModel)g;
		
		// Recomputes the trick fields; the index local below repeats the same getIndex lookup.
		setup(game);
		
		int result = -1;
		int index = game.getIndex(mId);
		int partnerPlayer = game.getPartnerIndex(index);
		
		// acrossIndex is needed only without a partnership, when the seat across is a third
		// opponent.
		if (partnerIndex == -1)
			acrossIndex = (index + 2) % 4;

		long myCards = game.cards[index];
		
		long legalCards = game.getLegalPlays(mId);
		long myLegalCards = myCards & legalCards;
		
		// play becomes our position in the trick, counted from the start player: with start player
		// 2 and our seat 0 it steps 2, 3, 0 and ends at 3.
		int play = 1;
		int player = 0;

			try {
				player = game.startPlayer;
				while (player != index) {
					play++;
					player = (player+1)%4;
				}
				// A nil is still alive only while its bidder has taken no tricks.
				boolean nilSuccess = game.isNilBid(index);
				if (game.tricks[index]>0)
					nilSuccess = false;
				boolean partnerNilSuccess = false;
				if (partnerPlayer>=0) {
					partnerNilSuccess = game.isNilBid(partnerPlayer);
					if (game.tricks[game.getPartnerIndex(index)]>0)
						partnerNilSuccess = false;
				}
				// An opponent nil is worth defending only while it is unbroken; without partners
				// the seat across is an opponent too.
				boolean oppsNilSuccess = (game.isNilBid(rho) && game.tricks[rho] == 0) || (game.isNilBid(lho) && game.tricks[lho] == 0);
				if (!game.partner)
					oppsNilSuccess |= game.isNilBid(acrossIndex) && game.tricks[acrossIndex] == 0;
				if (nilSuccess) {
					result = playNil(game, play);
					if (result != -1)
						return result;
				}
				if (partnerNilSuccess) {
					result = playNilCover(game, play);
					if (result != -1)
						return result;
					result = playNilCover(game, play);
				}
	
				objective = kObjectiveTakeTricks;
				// Tricks our side still needs, compared below with tricks already taken plus
				// master spades.
				int bidTotal = game.tricksNeeded(index);
				if (partnerPlayer>=0) {
					bidTotal += game.tricksNeeded(partnerPlayer);
				}
				// The opponents' need is summed only when the left opponent still needs tricks.
				int bidTotal3 = game.tricksNeeded((index + 1) % 4);
				if (bidTotal3>0)
					bidTotal3 += game.tricksNeeded((index + 3) % 4);
				int tricksApproxTaken = game.tricksTaken(index);
				if (partnerPlayer>=0) {
					tricksApproxTaken += game.tricksTaken(partnerPlayer);				
				}
				int masterCount = getMasterCountInSuit(game.cards[index], 0);
				int tricksRemaining = 13 - game.trickNumber;

				int oppsRemaining = tricksRemaining - bidTotal3;
				// Switch to avoiding overtricks once taken tricks plus master spades meet our need
				// and the opponents need more than the tricks left. For example, with 5 tricks
				// left and the opponents needing 7, oppsRemaining is -2.
				if ((tricksApproxTaken + masterCount >= bidTotal) && (oppsRemaining < 0) && ((tricksRemaining > oppsRemaining) || (oppsRemaining>3)) ) {
					objective = kObjectiveAvoidBags;
				}
				if (oppsNilSuccess) {
					// Nil defense is tried only when our need is under 7 or already met, and
					// either the need is at most 4 or need + 1 - taken is below the tricks
					// remaining; a -1 result falls through to the seat routines.
					if (((bidTotal<7) || (bidTotal - tricksApproxTaken ==0)) && ((bidTotal<=0) || (bidTotal<=4) || (bidTotal+1 - tricksApproxTaken < tricksRemaining))) {
						result = playNilDefense(game, play);
					}
					if (result != -1)
						return result;
				}
				
	
				if (play == 1) {
					result = playSeat1(game);
				}
				else if (play == 2) {
					result = playSeat2(game);
				}
				else if (play == 3) {
					result = playSeat3(game);
				}
				else if (play == 4) {
					result = playSeat4(game);
				}
				// Fallback when the seat routine finds nothing: the highest-ranked legal card.
				// Rank alone is compared, so between equal ranks the later suit wins.
				if (result==-1) {
					for (int j = 0; j<4; j++) {
						for (int i = 0; i<=15; i++) {
							if (Card.hasCard(myLegalCards, i, j)) {
								if ((result == -1) || (i>=Card.getRank(result))) {
									result = Card.make(j, i);
								}
							}
						}
					}
				}
			}
			catch (Exception ex) {
				// Any exception is reported with the model log, the debug log and the model's
				// JSON, and the same highest-rank fallback still returns a legal card.
				StringBuilder sb = new StringBuilder();
				sb.append("\n--Model Log--\n");
				sb.append(game.mLog.toString());
				
				sb.append("\n-- EX--\n");
				sb.append(ex.toString());
				sb.append("\n");
				sb.append("\n-----Debug Log-----\n");
				sb.append(DebugLog.sb.toString());
				if (game != null) {
					sb.append("\n------Model JSON----\n");
					JSONObject js = game.serialize();
					try {
						sb.append(js.toString(4));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Exception ex2 = new Exception(sb.toString());
				new DefaultExceptionHandler(null).caughtException(Thread.currentThread(), ex2, "SpadesStrategy::playCard");
				for (int j = 0; j<4; j++) {
					for (int i = 0; i<=15; i++) {
						if (Card.hasCard(myLegalCards, i, j)) {
							if ((result == -1) || (i>=Card.getRank(result))) {
								result = Card.make(j, i);
							}
						}
					}
				}
				
				return result;
			}
			
			return result;
		}
	
	
	
	/**
	 * Returns {score, card} for leading from one suit; playSeat1 leads the card with the highest
	 * score. Bands run from 1200 for running spades, through 1100 for feeding a void partner and
	 * 1000 for cashing masters, down to small scores for low leads. An empty suit returns score
	 * -900 with card -1.
	 */
	private int[] playSeat1EvaluteSuit(SpadesGameModel game, int suit) {
	
		int []result = new int[2];
		result[0] = -100;
		long myLegalCards = game.cards[index] & game.getLegalPlays(mId);
		
		long legalSuitCards = Card.getSuit(myLegalCards, suit);
		Log.e("legal Plays for " + index, Card.getCardString(legalSuitCards));
		
		if (legalSuitCards == 0) {
			result[0] = -900;
			result[1] = -1;
			return result;
		}
		int spadesInDeck = Card.suitCount(cardsInDeck, 0);
		int topSpade = Card.getHighInSuit(cardsInDeck, suit);
		int suitInDeck = Card.suitCount(cardsInDeck, suit);
		
		int row = suitLead[suit];
		int suitInHand = Card.suitCount(legalSuitCards, suit);
		// Spades the opponents may still hold; without partners the across seat is included.
		int cardsLeftOthers = Card.suitCount(possibleCards[rho],0) + Card.suitCount(possibleCards[lho], 0);
		if (partnerIndex < 0)
			cardsLeftOthers += Card.suitCount(possibleCards[acrossIndex], 0);
		int cardsLeftPartner = ((partnerIndex>=0)?Card.suitCount(possibleCards[partnerIndex], 0) : 0);
		
		// True when some opponent may be void in this suit while still holding spades, so a lead
		// in it could be trumped.
		boolean cutNeeded = ( (Card.suitCount(possibleCards[rho], suit) == 0 && Card.suitCount(possibleCards[rho], 0)>0) ||
				((Card.suitCount(possibleCards[lho], suit) ==0  && Card.suitCount(possibleCards[lho], 0)>0)) );
		if (partnerIndex < 0)
			cutNeeded |= (Card.suitCount(possibleCards[acrossIndex], suit) ==0  && Card.suitCount(possibleCards[acrossIndex], 0)>0);
		int spadesLeft = Card.suitCount(possibleCards[rho], 0);
		int suitLeft = Card.suitCount(possibleCards[rho], suit);
		int myHigherCards = getMasterCountInSuit(legalSuitCards, suit);
		int suitToCheck = -1;
		// Spades are led only once broken and while opponents may still hold some. Our spades plus
		// earlier spade leads reaching 5 leads our top spade if it is a master, otherwise our
		// lowest; for example, 3 spades after 2 spade leads qualifies.
		if (suit==0) {
			if ((game.spadesBroken && cardsLeftOthers>0)) {   // do not lead if spades not broken
				if ((suitInHand+suitLead[suit])>=5) {
					if (myHigherCards>0)
						suitToCheck = Card.getHighInSuit(legalSuitCards, suit);
					else
						suitToCheck = Card.getLowInSuit(legalSuitCards, suit);
					result[1] = suitToCheck;
					result[0] = 1200+Card.getRank(result[1])-suitInHand;
					return result;
				}
				// A partner bid of 6 or more also leads our highest spade.
				if (partnerIndex>=0) {
					if (game.bids[partnerIndex]>=6) {
						suitToCheck = Card.getHighInSuit(legalSuitCards, suit);
						result[1] = suitToCheck;
						result[0] = 1200+Card.getRank(result[1])-suitInHand;
						
						return result;
					}
				}
			}
		}
		else {
			// A partner void in a side suit who may hold spades, bid at most 4, and no master of
			// ours makes leading our top card there score 1100.
			if ((partnerIndex>=0) && (suit!=0) && cardsLeftPartner>0) {
				boolean partnerVoid = Card.suitCount(possibleCards[partnerIndex], suit)==0;
				if (partnerVoid && game.bids[partnerIndex]<=4 && myHigherCards<1 && (suitLeft>=0 || spadesLeft==0)) {
					suitToCheck = Card.getHighInSuit(legalSuitCards, suit);
					result[1] = suitToCheck;
					result[0] = 1100+Card.getRank(result[1])-suitInHand;
					return result;
				}
			}
		}

		// Highest, second-highest and third-highest legal cards of the suit, each -1 when absent.
		int suitToo = Card.getHighInSuit(legalSuitCards, suit);
		int suitTooX = Card.getXHighInSuit(legalSuitCards, 2, suit);
		int suit3ToO = Card.getXHighInSuit(legalSuitCards, 3, suit); 	
		if (cutNeeded) {
		
			// With a trump threat, a suit where we hold a master is led low and scores only 40
			// plus rank and length.
			if (myHigherCards>0) { // consider cutting
				suitToCheck = Card.getLowInSuit(legalSuitCards, suit);
				result[1] = suitToCheck;
				result[0] = 40+Card.getRank(result[1])+suitInHand;
				return result;
			}
			else {
				// consider pulling trumps.
				// lead a card that we are not going to get back if not ruffed.
	
				if (suitTooX>0) {
					suitToCheck = suitTooX;
					result[1] = suitToCheck;
					result[0] = 800+Card.getRank(result[1])+suitInHand;
					return result;
				}
			
				suitToCheck = suitToo;
				result[1] = suitToCheck;
				result[0] = 900+Card.getRank(result[1])+suitInHand;
				return result;

			}
		}
		else { // no opponent is void with trumps left
			// Cash the suit when we hold two masters or only masters, and either more than four of
			// it are outstanding or the opponents have no spades. Shorter suits score slightly
			// higher.
			if ((myHigherCards >= 2 || myHigherCards==suitInHand) && ((suitInDeck>4) || (cardsLeftOthers == 0)) ) {   // run the suit if we hold its top cards
					suitToCheck = Card.getHighInSuit(legalSuitCards, suit);
					result[1] = suitToCheck;
					result[0] = 1000 - suitInHand;
					return result;
			}
			
			// don't lead collaterally weak suits.
			if (suitToo>=0 && Card.suitCountAbove(cardsInDeck, suitToo) <=2 && suitTooX >=0) {
				int higher = Card.suitCountAbove(cardsInDeck, suitToo);
				int second = Card.suitCountAbove(cardsInDeck, suitTooX);

				if ((higher <= 2) && (second == higher )) {
					if (suitLead[suit] != 0) {
						suitToCheck = Card.getHighInSuit(legalSuitCards, suit);
						result[1] = suitToCheck;
						result[0] = 900+Card.getRank(result[1])-suitInHand;
						return result;
					}
					else if (suit3ToO>=0) {
						int lower = Card.suitCountAbove(cardsInDeck, suit3ToO);
						if ((lower - higher <= 1)|| ((higher>0)&&(second == 1))) {
							suitToCheck = Card.getHighInSuit(legalSuitCards, suit);
							result[1] = suitToCheck;
							result[0] = second + higher + lower + 900;
							return result;
						}
					}
				}
			}

			// lead collateral suits to establish suit to run.
			if (suitInHand>=3 && suitLead[suit]==0 && Card.suitCountAbove(cardsInDeck, suitToo) == 2) {
				suitToCheck = Card.getLowInSuit(legalSuitCards, suit);
				result[1] = suitToCheck;
				result[0] = 800+Card.getRank(result[1])+suitInHand;
				return result;
			}
			
			// lead a singleton if we have spades to cut with.
			if (suitInHand==1 && bidCuts>0) {
				suitToCheck = Card.getLowInSuit(legalSuitCards, suit);
				result[1] = suitToCheck;
				result[0] = 700+Card.getRank(result[1]);
				return result;
			}
			// singleton
			if (suitInHand==1) {
				int sti = Card.suitCountAbove(cardsInDeck, suitToo);
				if (sti<=2 && sti>0) {
					suitToCheck = Card.getLowInSuit(legalSuitCards, suit);
					result[1] = suitToCheck;
					result[0] = 600+Card.getRank(result[1]);
					return result;
				}
				
				suitToCheck = Card.getLowInSuit(legalSuitCards, suit);
				result[1] = suitToCheck;
				result[0] = 200+Card.getRank(result[1]);
				return result;
			}
			// doubleton
			if (suitInHand==2) {
				int sti = Card.suitCountAbove(cardsInDeck, suitToo);
				if (sti>1) {
					if (sti==2 || bidCuts>0) {
						suitToCheck = Card.getHighInSuit(legalSuitCards, suit);
						result[1] = suitToCheck;
						result[0] = 500+Card.getRank(result[1]);
						return result;
					}
				}
			}
			

			// if we have similar length as the top of deck, we probably have a great suit to lead.
			if ((suitInHand >= (3-suitLead[suit])) && (Card.suitCountAbove(cardsInDeck, suitToo) >= (3-suitLead[suit])) ) {
				suitToCheck = Card.getHighInSuit(legalSuitCards, suit);
				result[1] = suitToCheck;
				result[0] = 250+Card.getRank(result[1]);
				return result;
			}

			// lead low from a suit we hold the top of
			if (suitLead[suit]==0 && suitInHand>=2) {
				if (Card.suitCountAbove(cardsInDeck, suitToo) == 0)  {
					if ( Card.suitCount(game.cards[index],  0) >= 4 && (Card.suitCountAbove(cardsInDeck, suitTooX) >= 3) ) {
						suitToCheck = Card.getLowInSuit(legalSuitCards, suit);
						result[1] = suitToCheck;
						result[0] = 200+Card.getRank(result[1]);
						return result;
					}
				}
			}
			
			if ((Card.suitCountAbove(cardsInDeck, suitToo) == 0)) {
				if (!cutNeeded) {

					int highCount = Card.suitCountAbove(cardsInDeck, suitTooX);
					if (highCount>=3) {
						suitToCheck = Card.getHighInSuit(legalSuitCards, suit);
						result[1] = suitToCheck;
						result[0] = 100+result[1];
						return result;
					}
					suitToCheck = Card.getHighInSuit(legalSuitCards, suit);
					result[1] = suitToCheck;
					result[0] = highCount*10 + result[1];
					return result;
					
				}
				if (suitTooX>=0) {
					suitToCheck = suitTooX;
					result[1] = suitToCheck;
					result[0] = 25+Card.getRank(result[1]);
					return result;
				}
			}
			// then lead best low card.
			
			suitToCheck = Card.getLowInSuit(legalSuitCards, suit);

			result[1] = suitToCheck;
			result[0] = 50-suitInHand-Card.getRank(result[1]);
			return result;
		}
	}
	
	/**
	 * While avoiding overtricks the lead is playNil's lowest card; otherwise each suit is scored
	 * and the strictly best kept, so ties stay with the lower suit number.
	 */
	private int playSeat1(SpadesGameModel game) {

		int result = -1;
		DebugLog.log("playSeat1");
		if (objective == kObjectiveAvoidBags) {
			result = playNil(game, 1);
			return result;
		}
		long myCards = game.cards[index];
		int current = -10000;
		for (int j = 0; j<4; j++) {
			int[] eval = playSeat1EvaluteSuit(game, j);
			if (eval[1] >=0) {
				if (!Card.hasCard(myCards, eval[1])) {
					Log.e("Cards ", Card.getCardString(myCards));
					Log.e("card to play  ", Card.getCardString(Card.toMask(eval[1])));
					eval = playSeat1EvaluteSuit(game, j);
				} 
			}
			if (eval[0]>current) {
				current = eval[0];
				result = eval[1];
			}
		}
		return result;
	}

	private int playSeat2(SpadesGameModel game) {

		int result = -1;
		DebugLog.log("playSeat2");
		// In second seat only the led card is on the table, so the current winner is the led card.
		int winningPlayer = game.getCurrentTrickWinner();
		int winningCard = game.trick[winningPlayer];
		int mySeat = game.getIndex(mId);
		long myCards = game.cards[mySeat];
		Log.e("Deck Cards",Card.getCardString(cardsInDeck));
		Log.e("Player Cards",Card.getCardString(myCards));

		long myLegalCards = myCards & game.getLegalPlays(mId);

		// Legal cards that would beat the current winner.
		long winningCardMask = Card.getCardsAbove(myLegalCards, winningCard);
		
		if (objective == kObjectiveAvoidBags) {
			result = playNil(game, 2);
			if (result!=-1)
				return result;
		}

		// Outstanding cards above the led card, which third or fourth seat could still play.
		int topCount = Card.suitCountAbove(cardsInDeck, winningCard);
		int myTopCountInSuit = getMasterCountInSuit(myLegalCards, Card.getSuit(winningCard));
		// Enough masters in the led suit (two, or one after one earlier lead) plays the highest
		// card that beats.
		if (myTopCountInSuit>=0 && myTopCountInSuit>= (2-suitLead[Card.getSuit(winningCard)])) {
			result = Card.getHighInSuit(winningCardMask, Card.getSuit(winningCard));
			if (result>=0)
				return result;
		}
		if (winningCardMask>0) {
			
			///--------   2nd seat can win the hand ---------------
			if (topCount==0 && (suitLead[Card.getSuit(winningCard)] >=1 || Card.count(winningCardMask)>=2)) {
				result = Card.getHighInSuit(winningCardMask, Card.getSuit(winningCard));
				if (result>=0)
					return result;
				
			}
			// With at most two outstanding cards above the led card, overtake with our highest
			// beater.
			if (winningCardMask>0 && (topCount<=2)) {
				result = Card.getHighInSuit(winningCardMask, Card.getSuit(winningCard));
			}
			if (result>=0)
				return result;
			
			// Otherwise keep the lowest beater when holding 3 of them, fewer after earlier leads;
			// it can still be replaced by the steps below.
			if (Card.count(winningCardMask) >= (3-suitLead[Card.getSuit(winningCard)])) {
				result = Card.getLowInSuit(winningCardMask, Card.getSuit(winningCard));
				
			}
		}


		int mySuitCount = Card.suitCount(myLegalCards, Card.getSuit(winningCard));
		
		
		// ---------------- cut with a low spade, unless partner can cut. ----------
		if (mySuitCount==0 && objective==kObjectiveTakeTricks) {
				int myTopSpades = getMasterCountInSuit(game.cards[mySeat], 0);
				int mySpadesTotal = Card.suitCount(game.cards[mySeat], 0);
				boolean partnerCuts = false;
				int partnerSuitCount = 0;
				if (partnerIndex>=0) {
					partnerSuitCount = Card.suitCount(possibleCards[partnerIndex], Card.getSuit(winningCard));
					int partnerSpades = Card.suitCount(possibleCards[partnerIndex], 0);
					if (partnerSuitCount==0 && partnerSpades>0)
						partnerCuts = true;
					if (mySpadesTotal>0 && mySpadesTotal <=2) {
						int bottomSpade = Card.getLowInSuit(game.cards[mySeat],  0);
						if (Card.suitCountAbove(cardsInDeck, bottomSpade)>3)
							partnerCuts = false;
					}
				}
				if (!partnerCuts && mySpadesTotal - myTopSpades > 0 && ((topCount<=2) || (partnerSuitCount==0))) {
					result = Card.getLowInSuit(game.cards[mySeat], 0);
				}
		}
		if (objective == kObjectiveAvoidBags) {
			result = playNil(game, 2);
		}
		
		
		// play 2nd highest, if covering
		if (result==-1 && mySuitCount>=3) {
			
			// With three or more in suit and no choice yet, the card touching our third-highest is
			// played when the cards above it plus one reach our number of beaters.
			int xHigh = Card.getXHighInSuit(myLegalCards, 3, Card.getSuit(winningCard));
			if ((Card.suitCountAbove(cardsInDeck, xHigh)+1) >= Card.count(winningCardMask)) {
				result = Card.getHighTouching(myLegalCards, xHigh);
			}
		}
		if (result==-1) {
			result = playLowOrDiscard(game);
		}
		return result;
	}

	private int playSeat3(SpadesGameModel game) {
		int result = -1;
		DebugLog.log("playSeat3");
		
		int winningPlayer = game.getCurrentTrickWinner();
		int winningCard = game.trick[winningPlayer];
		int mySeat = game.getIndex(mId);
		long myCards = game.cards[mySeat];
		long myLegalCards = myCards & game.getLegalPlays(mId);

		int winningSuit = Card.getSuit(winningCard);
		// True when a spade played on another suit is winning.
		boolean ruffing = Card.getSuit(cardLed) != Card.getSuit(winningCard);
		int topCount = Card.suitCountAbove(cardsInDeck, winningCard);

		// an opponent who bid nil is winning: let him take the trick.
		if (game.isNilBid(winningPlayer) && winningPlayer != partnerIndex) {
			result = playLowOrDiscard(game);
			if (result != -1)
				return result;
		}
		// Partner is winning in the led suit and fewer than four outstanding cards beat the
		// winner. While avoiding overtricks we overtake with our highest beater, or our highest
		// card of the led suit.
		if (winningPlayer == game.getPartnerIndex(mySeat) && !ruffing && (topCount<4)) {
			if (objective == kObjectiveAvoidBags) {
				int bestCard = Card.getHighInSuit(Card.getCardsAbove(myLegalCards, winningCard), Card.getSuit(winningCard));
				if (bestCard<0)
					bestCard = Card.getHighInSuit(myLegalCards, Card.getSuit(cardLed));
				if (bestCard != -1)
					return bestCard;
			}
			// master count.
			int masterCount = getMasterCountInSuit(myLegalCards, winningSuit);
			int mySuitCount = Card.suitCount(myLegalCards, winningSuit);
			// Masters plus earlier leads of the suit reaching three takes over with our highest
			// card of the led suit; otherwise we play low under the partner.
			if (topCount > 0 && masterCount>0)
				if (masterCount+suitLead[winningSuit] >=3) {
					result = Card.getHighInSuit(myLegalCards, Card.getSuit(cardLed));
					if (result != -1)
						return result;
				}
				else if (masterCount+suitLead[winningSuit] > 2 && mySuitCount+suitLead[winningSuit]>=5) {
					result = Card.getHighInSuit(myLegalCards, Card.getSuit(cardLed));
					if (result != -1)
						return result;
				}
				
			result = playLowOrDiscard(game);
		} else {
			if (objective == kObjectiveAvoidBags) {
				result = playNil(game, 3);
				if (result != -1)
					return result;
			}
			// Default: beat the winner with our highest card of the winning suit.
			long winningCardMask = Card.getCardsAbove(myLegalCards, winningCard);
			
			int c = Card.getHighInSuit(winningCardMask, Card.getSuit(winningCard));
			if (c >= 0)
				result = c;
			// With two or more beaters: against a trump we overtrump with the lowest beater if the
			// left opponent may still follow, otherwise we prefer our second-highest beater when
			// the left opponent can beat it with at most one card.
			if (Card.suitCount(winningCardMask, Card.getSuit(winningCard)) >= 2) {
				int cn = Card.suitCount(possibleCards[lho], Card.getSuit(cardLed));
				int spade = Card.getXHighInSuit(winningCardMask, 2, Card.getSuit(winningCard));
				if (ruffing) {
					if (cn>0) {
						result = Card.getLowInSuit(winningCardMask, Card.getSuit(winningCard));
					}
					else {
						Card.suitCount(possibleCards[lho], Card.getSuit(winningCard));

						if (Card.suitCountAbove(possibleCards[lho], spade)<=1)
							result = spade;
						else {  // cover with spades?
							int spadeCount = Card.suitCount(myLegalCards, 0);
							int topSpadeCount = getMasterCountInSuit(myLegalCards, 0);
							
							// Clearing the choice here leads to playLowOrDiscard, since the trump
							// fallback below is skipped when the winner is already a spade.
							if ( (spadeCount > 1) ) {  // worry about cutting your spades.
								if (topSpadeCount >= 1) // do not ruff master spades.
									result = -1;
							}
							
						}
					}
				}
				else {
					Card.suitCount(possibleCards[lho], Card.getSuit(winningCard));

					if (Card.suitCountAbove(possibleCards[lho],spade)<=1) {
						result = spade;
					}
					else
						result = Card.getHighInSuit(winningCardMask, Card.getSuit(winningCard));
				}
			}
			// No beater and the winner is not a spade: trump with the lowest spade.
			if (result == -1) {
				if ((Card.getSuit(winningCard)!=0))
					result = Card.getLowInSuit(myLegalCards, 0);
			}
			if (result==-1)
				result = playLowOrDiscard(game);
		}
		return result;
	}

	private int playSeat4(SpadesGameModel game) {

		int result = -1;
		
		int mySeat = game.getIndex(mId);
		long myCards = game.cards[mySeat];
		DebugLog.log("playSeat4");

		long myLegalCards = myCards & game.getLegalPlays(mId);

		// if partner is winning, dump a card if ok.
		int winningPlayer = game.getCurrentTrickWinner();
		DebugLog.log("playSeat4  winningPlayer " + winningPlayer);

		int winningCard = game.trick[winningPlayer];
		DebugLog.log("playSeat4 - setupDone");
	
		// Let an opposing nil bidder keep the trick by ducking.
		if (game.isNilBid(winningPlayer) && (partnerIndex != winningPlayer)) {
			result = playLowOrDiscard(game);
			if (result != -1)
				return result;
		}
		// Avoiding overtricks: over a winning partner, take the trick with our highest beater or
		// highest led-suit card; over an opponent, play a nil-style card.
		if (objective == kObjectiveAvoidBags) {
			if (winningPlayer==game.getPartnerIndex(mySeat)) {
				if (objective == kObjectiveAvoidBags) {
					int bestCard = Card.getHighInSuit(Card.getCardsAbove(myLegalCards, winningCard), Card.getSuit(winningCard));
					if (bestCard>=0)
						result = bestCard;
					else
						result = Card.getHighInSuit(myLegalCards, Card.getSuit(cardLed));
					if (result != -1)
						return result;
				}
			}
			else {
				result = playNil(game, 4);
				if (result != -1)
					return result;
			}
		}
		// Fourth seat has full information: duck under a winning partner, otherwise win as cheaply
		// as possible, trumping with the lowest spade if needed.
		if (winningPlayer==game.getPartnerIndex(mySeat)) {
			result = playLowOrDiscard(game);
		}
		else {
			int c = Card.getLowInSuit(Card.getCardsAbove(myLegalCards, winningCard), Card.getSuit(winningCard));
			if (c>=0)
				result = c;
			if ((result==-1) && (Card.getSuit(winningCard)!=0))
				result = Card.getLowInSuit(myLegalCards, 0);
			if (result==-1)
				result = playLowOrDiscard(game);
		}
		
		return result;
	}
	
	/**
	 * Picks the legal card with the lowest priority: rank, plus 100 for spades, plus suit length,
	 * minus outstanding cards above it, plus 5 when no cards of the suit remain unseen. For
	 * example, a side card of rank 3 in a 4-card suit with 8 above scores -1. It returns -1 only
	 * with no legal cards.
	 */
	int playLowOrDiscard(SpadesGameModel g) {
		
		int index = g.getIndex(mId);
		int result = -1;
		long myCards = g.cards[index];
		long myLegalCards = myCards & g.getLegalPlays(mId);
		int lowestPriority = java.lang.Integer.MAX_VALUE;
		int spadeCount = Card.suitCount(myLegalCards, 0);
		for (int i = 0; i<4; i++) {
			int suitCount = Card.suitCount(myLegalCards, i);
			for (int j = 0; j<=15; j++) {
				if (Card.hasCard(myLegalCards, j, i)) {
					int card = Card.make(i, j);
					int priority = Card.getRank(card);
					int topCards = Card.suitCountAbove(cardsInDeck, card);
					int topSuitCards = Card.suitCount(cardsInDeck, i);
					if (i==0)
						priority += 100;
					priority += suitCount;
					// singleton cut preserve.
					if (suitCount==1 && topCards>2 && spadeCount > 0)
						priority -= 3;
					priority -= topCards;
					if (topSuitCards==0)
						priority+=5;
					if (priority<lowestPriority) {
						lowestPriority = priority;
						result = card;
					}
				}
			}
		}
		return result;
	}
	
	// ------------------------------------
	//           nilRisk
	//
	// return 0 if safe to lead.  otherwise, return the worst case number
	// of tricks that could be taken by opponents.
	// --------------------------------------
	int nilRisk(long cards, int suit, int nilIndex) {
		// Our length in the suit is capped at an even share of the outstanding cards: 8
		// outstanding over 4 holders gives 2, so holding 5 counts as 2.
		int maxCount = Card.suitCount(cards, suit);
		if (maxCount == 0)
			return 0;
		int deckCardsInSuit = Card.suitCount(cardsInDeck, suit);
		if (deckCardsInSuit==0)
			return 0;
		int players = getPlayersWithSuit(suit);

		int distribution = 1;
		// With no seat able to hold the suit, the share stays 1.
		if (players>0)
			distribution = deckCardsInSuit/players;
		if (maxCount>distribution)
			maxCount = distribution;
		
		int someCardToOvertake = Card.getXLowInSuit(cards, maxCount, suit);
		// Our cards below the lowest outstanding card can be played without risk; the risk is how
		// many outstanding cards lie under our capped-position card beyond those.
		int ourLowestCard = Card.suitCardsBelow(cards, Card.getLowInSuit(cardsInDeck, suit));
		int othersLowestCard = Card.suitCardsBelow(cardsInDeck, someCardToOvertake);

		if (othersLowestCard==0)
			return 0;
		if (ourLowestCard>=othersLowestCard)
			return 0;
		return othersLowestCard - ourLowestCard;
	}
	
	// ------------------------------------
	//           partnerNilRisk
	//
	//   currently always reports no risk.
	// --------------------------------------

	int partnerNilRisk(SpadesGameModel g, int suit) {
		int myTopCard = Card.getHighInSuit(g.cards[index], suit);
		if (myTopCard == -1)
			return 0;
		if (Card.suitCount(possibleCards[partnerAttitude], suit)>=0) {
			int partnerTop = Card.getHighInSuit(possibleCards[partnerAttitude], suit);
			if (partnerTop<myTopCard)
				return 0;
		}
		return 0;
	}
	
	
	
	int playNil(SpadesGameModel g, int play) {

		DebugLog.log("play nil");
		int result = -1;
		
		long myCards = g.cards[index];

		long myLegalCards = myCards & g.getLegalPlays(mId);
		
		// if play==1, lead your lowest card.
		if (play == 1) {
			for (int j = 0; j<4; j++) {
				for (int i = 0; i<=15; i++) {
					if (Card.hasCard(myLegalCards, i, j)) {
						if ((result == -1) || (i<Card.getRank(result))) {
							result = Card.make(j, i);
						}
					}
				}
			}
			return result;
		}
		int myCardCount = Card.suitCount(myLegalCards, Card.getSuit(cardLed));
		// Void in the led suit: discard the highest side card from the suit with the greatest
		// nilRisk, and an empty suit never blocks a later one.
		if (myCardCount == 0) {
			int bestCard = -1, bestCardRisk = -1;

			for (int i = 0; i<4; i++) {
				if (i==0)
					continue;
				int risk = nilRisk(myLegalCards, i, play);
				if ((risk>bestCardRisk) || (bestCard<0)) {
					bestCard = Card.getHighInSuit(myLegalCards, i);
					bestCardRisk = risk;
				}
			}
			if (bestCard>=0)
				result = bestCard;

			// When a spade is winning, a spade under it is a safe discard; the side-suit discard
			// is restored if our spades count at least those under the winner and fewer than three
			// spades (less earlier spade leads) remain in hand.
			int cardWinningSuit = Card.getSuit(winningCard);
			if (cardWinningSuit==0) {
				long spadesLeft = Card.getCardsBelow(myLegalCards, winningCard);
				if (spadesLeft > 0)
					result = Card.getHighInSuit(spadesLeft, 0);
				int mySpades = Card.suitCount(myLegalCards, 0);
				if (mySpades >= Card.suitCount(spadesLeft, 0) && (mySpades<(3-suitLead[0]))) {
					result = -1;
					if (bestCard>=0)
						result = bestCard;
				}
			}
			
			// if we can't not trick, we'll discard the lowest card.
			if (result == -1)
				result = playLowOrDiscard(g);
			return result;
		} else {
			// Another suit's card is winning, so any card of the led suit loses; the highest is
			// shed.
			if (Card.getSuit(winningCard)!=Card.getSuit(cardLed)) {
				result = Card.getHighInSuit(myLegalCards, Card.getSuit(cardLed));
				if (result != -1)
					return result;
				result = playLowOrDiscard(g);
				if (result != -1)
					return result;
			}
			// Our cards ranking below the winner; the highest of them is the safest card that
			// still sheds height.
			long winningCardMask = Card.getCardsBelow(myLegalCards, winningCard);
			if (winningCardMask > 0 && Card.getSuit(cardLed) == Card.getSuit(winningCard)) {
				result = Card.getHighInSuit(winningCardMask, Card.getSuit(cardLed));
			} else {
				// second seat on a fresh suit.
				if (play==2 && suitLead[Card.getSuit(cardLed)]==0) {
					// Second seat on a new suit plays the card touching our second-lowest when it
					// is rank 8 or below with 4 or more outstanding above, otherwise the lowest
					// card.
					result = Card.getXLowInSuit(myLegalCards, 2, Card.getSuit(cardLed));
					if (result>=0) {
						int count = Card.suitCountAbove(cardsInDeck, result);
						if (Card.getRank(result)<=8 && count>=4) {
							result = Card.getHighTouching(myLegalCards, result);
						}
						else
							result = -1;
					}
				}
				
				if (result == -1)
					result = Card.getLowInSuit(myLegalCards, Card.getSuit(cardLed));
			}
		}
		
		return result;
	}
	
	
	int playNilCover(SpadesGameModel g, int play) {

		DebugLog.log("play nil cover");
		int result = -1;
		
		long myCards = g.cards[index];

		long myLegalCards = myCards & g.getLegalPlays(mId);
		
		int nilPlayerIndex = -1;
		
		// Records an opponent seat that bid nil, the right-hand seat overriding the left when both
		// did.
		if (g.isNilBid((1+index)%4))
			nilPlayerIndex = (1+index) %4;
		if (g.isNilBid((3+index)%4))
			nilPlayerIndex = (3+index) %4;
		
		if (play == 1) {
			// Leading with an unbroken opposing nil on our right: take the lowest card from suits
			// where partner cannot hold more cards above it than the nil player, nor a higher top
			// card.
			if ((nilPlayerIndex != -1) && (lho != nilPlayerIndex) && (g.tricks[nilPlayerIndex] == 0))  {
				int bestCard = -1;
				for (int j = 0; j<4; j++) {
					long myMask = Card.getSuit(myLegalCards, j);
					if (myMask==0)
						continue;
					
					long partnerCardsPossible = possibleCards[partnerIndex];
					long nilCardsPossible = possibleCards[nilPlayerIndex];
					int bottomCard = Card.getLowInSuit(myMask, j);
					if (bottomCard<0)
						continue;
					
					if (Card.suitCountAbove(partnerCardsPossible, bottomCard)>Card.suitCountAbove(nilCardsPossible, bottomCard))
						continue;
					if (Card.getHighInSuit(partnerCardsPossible, j)>Card.getHighInSuit(nilCardsPossible, j))
						continue;
					
					if ((bestCard == -1) || (Card.getRank(bottomCard)<Card.getRank(bestCard))) {
						bestCard = bottomCard;
					}
				}
				if (bestCard>=0)
					return bestCard;
				// else, just play nil cover blindly.
			}

			// Otherwise every suit is scored and its highest legal card led, the best score
			// winning.
			int bestCardRisk = Integer.MIN_VALUE;
			for (int j = 0; j<4; j++) {
				int cardsSeenSoFar = suitLead[j];
				int myHigher = getMasterCountInSuit(myLegalCards, j);
				// lead a card you don't mind taking.
				int myLow = Card.getLowInSuit(myLegalCards, j);
				int myHigh = Card.getHighInSuit(myLegalCards, j);
				int partnerHigh = Card.getHighInSuit(possibleCards[partnerIndex], j);

				if (cardsSeenSoFar==0) {
					int safeCard = Card.getHighInSuit(myLegalCards, j);
					int middleCard = Card.getXHighInSuit(myLegalCards, 3, j);
					int topcard = Card.getXHighInSuit(myLegalCards, 2, j);
					int leadCard = middleCard;
					if (leadCard<0)
						leadCard = topcard;
					if (leadCard<0)
						leadCard = safeCard;
					if (leadCard>=0) {
						// Unled suits score from the second-highest rank, 10 when absent, doubled
						// at 8 or above; rank 9 gives 18. A singleton of rank 8 or more scores its
						// rank plus 100.
						int card =  ((topcard>0)?Card.getRank(topcard):10);
						if (card>=8)
							card = card*2;
						int cardScore = card;
						if (Card.getRank(leadCard)<5)
							cardScore = card + Card.getRank(leadCard) - 10 + myHigher*5;
						else {
							cardScore = card + ((Card.getRank(leadCard))*2  + Card.getRank(safeCard) + Card.suitCount(myLegalCards, j)) + myHigher*5;
						}
						if (Card.suitCount(myLegalCards, j) == 1 && Card.getRank(safeCard)>=8)
							cardScore = Card.getRank(safeCard) + 100;
						if (cardScore>bestCardRisk) {
							int temp = Card.getHighInSuit(myLegalCards, j);
							if (temp!=-1) {
								result = temp;
								bestCardRisk = cardScore;
							}
						}
					}
				} else {
					int partnerHighRank = 0;
					if (partnerHigh>=0)
						partnerHighRank = Card.getRank(partnerHigh);
					int maybeLow = Card.getXHighInSuit(myLegalCards, 2, j);
					int maybeLowRank = 0;
					if (maybeLow>=0)
						maybeLowRank = Card.getRank(maybeLow);
					int mySuitCount = Card.suitCount(myLegalCards, j);
					if (partnerHigh>0) {
						mySuitCount = Card.suitCountAbove(myLegalCards, partnerHigh);
					}
					// Led suits score 10 per master, plus our low rank, minus partner's top rank
					// times earlier leads, plus 5 per card (counted above partner's top when
					// known).
					int cardValue = 10*myHigher + Card.getRank(myLow) - partnerHighRank*cardsSeenSoFar + 5*mySuitCount;
					if ((myLow > partnerHigh) || (Card.suitCountAbove(myLegalCards, partnerHigh) > (4-cardsSeenSoFar)))
						cardValue += 30;
						
					// check maybelow
					if (maybeLowRank>7)
						cardValue += 7;
					
					// don't lead 2 or 3 into partner's 
					if (Card.getRank(myLow)<=4 && partnerHighRank > Card.getRank(myLow))
						cardValue -= 10;
					
					if (cardValue>bestCardRisk) {
						int temp = Card.getHighInSuit(myLegalCards, j);
						if (temp!=-1) {
							result = temp;
							bestCardRisk = cardValue;
							
						}
					}

				}
				
			}
			return result;
		} else if (play == 2) {
			int winningSuit = Card.getSuit(winningCard);
			int myCardCount = Card.suitCountAbove(myLegalCards, winningCard);
			// Count of our cards below the make(winningSuit, 4) card, capped at 2.
			int myCardsBelowKing = Card.suitCardsBelow(myLegalCards, Card.make(winningSuit, 4));
			
			if (myCardsBelowKing>=2)
				myCardsBelowKing = 2;
			
			int partnerCardHigh = Card.getHighInSuit(possibleCards[partnerIndex], winningSuit);
			
			int partnerMyCardsBelowKing = 0;
			if (partnerCardHigh>=0)
				partnerMyCardsBelowKing = Card.suitCardsBelow(myLegalCards, partnerCardHigh);
						
			// Take the trick high when partner's possible top is at least the winning card and the
			// suit was led before, the led card ranks below 8, or we hold enough cards above it.
			// If we cannot follow but partner can beat, we discard when partner looks void and
			// otherwise play our lowest spade.
			if ((winningCard <= partnerCardHigh) &&
					(suitLead[winningSuit]!=0 || Card.getRank(winningCard)<8 || myCardCount>(myCardsBelowKing+2))) {
				
				result = Card.getHighInSuit(myLegalCards, winningSuit);
				if (result == -1 && partnerCardHigh > winningCard) {
					int partnerSpades = Card.suitCount(possibleCards[partnerIndex], winningSuit);
					if (partnerSpades==0)
						result = playLowOrDiscard(g);
					else
						result = Card.getLowInSuit(myLegalCards, 0);
				}
			} else {
				result = Card.getLowInSuit(myLegalCards, winningSuit);
			}
			if (result == -1) {
				result = playLowOrDiscard(g);
			}
		} else if (play == 3 || play == 4) {
			// An opposing nil is winning: use the defense choice but discard instead if that card
			// would overtake.
			if (winningPlayer == nilPlayerIndex) {
				result = playNilDefense(g, play);  // pass it off to defense, and if we would lose trick, dump it instead.
				if (g.compareCards(winningCard, result)>0)
					result = playLowOrDiscard(g);
				
				if (result>=0)
					return result;
			}
			// Partner is winning: overtake with our lowest beater, otherwise our lowest spade,
			// otherwise a discard.
			if (winningPlayer == partnerIndex) {
				int c = Card.getLowInSuit(Card.getCardsAbove(myLegalCards, winningCard), Card.getSuit(winningCard));
				if (c>=0) {
					result = c;
				}
				if (result==-1)
					result = Card.getLowInSuit(myLegalCards, 0);
				if (result==-1)
					result = playLowOrDiscard(g);
			}
			else {
				result = playLowOrDiscard(g);
			}
		}

		return result;
	}

	int playNilDefense(SpadesGameModel g, int play) {

		DebugLog.log("play nil defense");
		int result = -1;
		
		long myCards = g.cards[index];

		long myLegalCards = myCards & g.getLegalPlays(mId);
		
		// Seat of an opposing nil bidder, the right-hand seat winning when both bid nil; it stays
		// 0 when neither did.
		int nilPlayer = 0;
		if (g.isNilBid((1+index)%4))
			nilPlayer = (1+index) %4;
		if (g.isNilBid((3+index)%4))
			nilPlayer = (3+index) %4;
		// The nil player's card in this trick, -1 if it has not played yet.
		int cardPlayedNil = g.trick[nilPlayer];

		int partnerNil = -1;
		// Seat across from the nil player, set only in partnership games.
		if (g.partner)
			partnerNil = (nilPlayer+2)%4;
		
		if (play == 1) {

			int maxAttractiveness = -1;
			for (int j = 0; j<4; j++) {

				// Each suit offers its lowest card, or its second-lowest when holding two or more
				// of an unled suit. value starts at 100 - 3 x rank, so rank 3 gives 91, and loses
				// 175 when the nil player may be void there.
				int ii = 2;
				if (Card.suitCount(myLegalCards, j)==1 || suitLead[j]>=1)
					ii = 1;
				int myLow = Card.getXLowInSuit(myLegalCards, ii, j);
				if (myLow>=0) {
					int value = 100-3*Card.getRank(myLow);
					int suitCountBelow = Card.suitCount(possibleCards[nilPlayer], j);
					if (suitCountBelow==0)
						value -= 175;
					int nilplayerTopCardsLeft = Card.suitCountAbove(possibleCards[nilPlayer], j);
					value += nilplayerTopCardsLeft;
					// With exactly four spades outstanding, three or more of ours and two or more
					// possible for the nil player, leading our second-lowest spade adds 90 when
					// the nil player may hold a higher one.
					if (j==0 && suitCountBelow>0 && Card.suitCount(cardsInDeck, 0)==4) {
						if (Card.suitCount(myLegalCards, j)>=3 && Card.suitCount(possibleCards[nilPlayer], j)>=2) {
							int myLowTwo = Card.getXLowInSuit(myLegalCards, 2, 0);
							if (Card.suitCountAbove(possibleCards[nilPlayer], myLowTwo)>=1) {
								value += 90;
								myLow = myLowTwo;
							}
						}
					}
					// Six or more cards in a suit the nil player can follow lead the lowest,
					// scored 200 minus its rank.
					if (Card.suitCount(myLegalCards, j)>=6 && suitCountBelow>0) {
						result = Card.getLowInSuit(myLegalCards, j);
						value = 200 - Card.getRank(result);
					}
					// lead cards if the nil player's partner has no more of that suit
					if ((partnerNil >= 0) && (Card.suitCount(possibleCards[partnerNil], j)==0) && (nilplayerTopCardsLeft > 0))  {
						value += 70;
					}
					
					// Our partner being void where the nil player can follow adds 90.
					if ((partnerIndex>=0) && (Card.suitCount(possibleCards[partnerIndex], j)==0) && suitCountBelow>0) {
						value += 90;
					}
					
					if (Card.suitCountAbove(myLegalCards,  Card.make(j, 8))>=2) {
						value += 10;
					}
					
					if ((result == -1) || (value > maxAttractiveness)) {
						result = myLow;
						maxAttractiveness = value;
					}
				}
			}

		}
		else if (play == 2 || play == 3) {
			// The winning card is off the led suit, so every card we hold of the led suit is below
			// it.
			boolean canWin = (Card.getSuit(winningCard) != Card.getSuit(cardLed));
			long myCardsBelowWinningCard = Card.getCardsBelow(myLegalCards, winningCard);
			
			if (Card.getSuit(winningCard) != Card.getSuit(cardLed))
				myCardsBelowWinningCard = Card.getSuit(myLegalCards, Card.getSuit(cardLed));
			
			// The nil player is winning: play our highest card under it, or discard when we cannot
			// follow.
			if (winningPlayer == nilPlayer) {
				if (myCardsBelowWinningCard>0) {
					result = Card.getHighInSuit(myCardsBelowWinningCard, Card.getSuit(cardLed));
					return result;
				}
				
				// dump some crappy card.
				if (Card.suitCount(myLegalCards, Card.getSuit(cardLed)) == 0) {
					result = playNil(g, nilPlayer);
					return result;
				}
			}
			
			
			// The nil player has not played yet, so the trick is shaped for it.
			if (cardPlayedNil == -1) {
				if (canWin) {
					result = Card.getHighInSuit(myLegalCards, Card.getSuit(cardLed));
				} else {
					// Our lowest beater is used only when no outstanding card lies between it and
					// the winner.
					int highPartnerCard = Card.getLowInSuit(Card.getCardsAbove(myLegalCards, winningCard),
							Card.getSuit(cardLed));
					if ((highPartnerCard > 0)
							&& (Card.suitCountAbove(cardsInDeck, winningCard) == Card.suitCountAbove(cardsInDeck,
									highPartnerCard)))
					{
						result = highPartnerCard;
					}
					if (result != -1)
						return result;
				}
				if (myCardsBelowWinningCard > 0) {
					result = Card.getHighInSuit(myCardsBelowWinningCard, Card.getSuit(winningCard));
				}
				
				if (result != -1)
					return result;
				int nilTopCard = Card.suitCountAbove(possibleCards[nilPlayer], cardLed);
				int nilLowCards = Card.suitCardsBelow(possibleCards[nilPlayer], cardLed);
				// When we cannot follow below the winner and the nil player may hold higher cards,
				// discard our highest side-suit card, or the lowest spade if none.
				if (!canWin && (nilTopCard != 0)) {
					// discard our highest side card.
					for (int step = 1; step<4; step++) {
						for (int i = 0; i<=15; i++) {
							if (Card.hasCard(myLegalCards, i, step)) {
								if (result == -1 || i > Card.getRank(result)) {
									result = Card.make(step, i);
								}
							}
						}
					}
					if (result == -1)
						result = Card.getLowInSuit(myLegalCards, 0);
				} else {
					result = Card.getHighInSuit(myCardsBelowWinningCard, Card.getSuit(cardLed));
					if (result != -1)
						return result;
					// When the nil player could still go under, take the trick with our highest
					// spade.
					if (nilLowCards>0 && Card.suitCount(possibleCards[nilPlayer], Card.getSuit(cardLed)) > 0) {
						result = Card.getHighInSuit(myLegalCards, 0);  // 0 means spades.
						if (result!=-1)
							return result;
					}
				}
				if (result != -1)
					return result;
				// discard high card outside the suit led
				for (int step = 1; step<4; step++) {
					if (Card.getSuit(cardLed) != step) {
						for (int i = 0; i<=15; i++) {
							if (Card.hasCard(myLegalCards, i, step)) {
								if (result == -1 || i > Card.getRank(result)) {
									result = Card.make(step, i);
								}
							}
						}
					}
				}
				if (result != -1)
					return result;
				result = playLowOrDiscard(g);
				return result;
			}
			if (partnerIndex == winningPlayer)
			{
				// Nil has played and partner wins: play the lowest card shifted up by earlier
				// leads; an unled suit gives the third-lowest.
				int c = Card.getXLowInSuit(myLegalCards, 3 - suitLead[Card.getSuit(cardLed)], Card.getSuit(cardLed));
				if (c >= 0)
					result = c;
				if (result != -1) {
					return result;
				}
			}
			// Otherwise the highest of the led suit, then the highest spade; a -1 lets playCard
			// continue to the seat routines.
			result = Card.getHighInSuit(myLegalCards, Card.getSuit(cardLed));
			if (result!=-1)
				return result;
			result = Card.getHighInSuit(myLegalCards, 0);
			if (result!=-1)
				return result;
		}
		else if (play == 4) {
			// Last seat behind a winning nil: stay under it with our highest lower card, or after
			// a trump with our lowest of the led suit.
			if (winningPlayer == nilPlayer) {
				result = Card.getHighInSuit(Card.getCardsBelow(myLegalCards, winningCard), Card.getSuit(winningCard));
				if (Card.getSuit(winningCard)!=Card.getSuit(cardLed))
					result = Card.getLowInSuit(Card.getSuit(myLegalCards, Card.getSuit(cardLed)), Card.getSuit(cardLed));
				if (result!=-1)
					return result;
				result = playLowOrDiscard(g);
				if (result!=-1)
					return result;
			}
			if (winningPlayer == partnerIndex) {
				int c = Card.getXLowInSuit(myLegalCards, 3 - suitLead[Card.getSuit(cardLed)], Card.getSuit(cardLed));
				if (c >= 0)
					result = c;
				if (result!=-1)
					return result;
			}

			// remember, 2 ways to cover partner.  by taking his trick, or by not trumping (or becoming void in cardLed)?
			result = Card.getHighInSuit(myLegalCards, Card.getSuit(winningCard));
			if (result!=-1)
				return result;
			result = Card.getHighInSuit(myLegalCards, 0);
			if (result!=-1)
				return result;
			
			// Last resort: the highest-ranked legal card, later suits winning ties.
			int step = 0;
			while (step < 4) {
				for (int i = 0; i <= 15; i++) {
					if (Card.hasCard(myLegalCards, i, step)) {
						if ((result == -1) || i >= Card.getRank(result)) {
							result = Card.make(step, i);
						}
					}
				}
				step++;
			}
		}
		
		return result;
	}
	
	@Override
	public void restore(JSONObject j) {
		// Reads the keys written by save; a missing key throws JSONException, which is printed and
		// leaves the fields read before it updated.
		try {
			cardsInDeck = j.getLong("cardsInDeck");
			for (int i=0; i<4; i++) {
				possibleCards[i] = j.getJSONArray("possibleCards").getLong(i);
				likelyCards[i] = j.getJSONArray("likelyCards").getLong(i);
				suitLead[i] = j.getJSONArray("suitLead").getInt(i);
			}
			spadesLeadRequest = j.getBoolean("spadesLeadRequest");
			partnerAttitude = j.getInt("partnerAttitude");
			comeOnSignal = j.getInt("comeOnSignal");
			disintersetSignal = j.getInt("disintersetSignal");
			signalling = j.getBoolean("signalling");
			bidCuts = j.getInt("bidCuts");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void save(JSONObject j) {
		try {
			j.put("cardsInDeck", cardsInDeck);
			for (int i=0; i<4; i++) {
				// accumulate turns each key into an array after the second value, giving four
				// entries in seat order that restore reads with getJSONArray.
				j.accumulate("possibleCards", possibleCards[i]);
				j.accumulate("likelyCards", likelyCards[i]);
				j.accumulate("suitLead", suitLead[i]);
			}
			j.put("spadesLeadRequest", spadesLeadRequest);
			j.put("partnerAttitude", partnerAttitude);
			j.put("comeOnSignal", comeOnSignal);
			j.put("disintersetSignal", disintersetSignal);
			j.put("signalling", signalling);
			j.put("bidCuts", bidCuts);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}

/*
 * Holds the full state of a four-seat Spades game and applies its rules: dealing, bidding,
 * legal-play checks, trick resolution, hand scoring and end-of-game detection, plus a JSON round
 * trip of that state. Hands are long bitmasks built with Card.toMask, and every rule method reads
 * and writes the same per-seat arrays (cards, trick, bids, tricks). A hand runs deal(), then
 * doBid() per seat until isBiddingOver() resets startPlayer, then startNewRound() and repeated
 * playCard() calls, which call awardTrick() when play returns to startPlayer; later tricks begin
 * with startNewTrick() until handOver(), then scoreHand() and gameOver(). With partner set, scores
 * and bags live per team in slots 0 and 1.
 */
package com.allatra.spades;

import android.util.Log;

import com.allatra.android.cardgame.CardGameModel;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that represents the game model.
 *
 */
public class SpadesGameModel extends CardGameModel {
    /**
     * Values of the state field; play methods only act while state is TRICK_TACKING, and serialize
     * writes the score summary only in HAND_OVER or GAME_OVER.
     */
    public static final int BIDDING = 0;
    public static final int TRICK_TACKING = 1;
    public static final int BLIND_NIL_PASSING1 = 2;
    public static final int BLIND_NIL_PASSING2 = 3;
    public static final int HAND_OVER = 4;
    public static final int GAME_OVER = 5;
    public static final int SHOWCARDS = 6;
    /**
     * Column indexes into scoreSummary rows, continuing the kINITIAL_SCORE..kBONUS group below
     * (columns 0 to 5); each row has 11 slots, so columns 10 and up stay empty.
     */
    public static final int kNILPOINTS = 6;
    public static final int KNETPOINTS = 7;
    public static final int kFINAL_SCORE = 8;
    public static final int kFINAL_BAGS = 9;

    /**
     * nilScoringPolicy values deciding what tricks taken by a nil bidder become in scorePlayer:
     * team tricks (kNilNormal), bags (kNilBags) or nothing (kNilNoBags).
     */
    static final int kNilNormal = 0;
    static final int kNilBags = 1;
    static final int kNilNoBags = 2;

    /**
     * Bid value for blind nil; it is also the bit index tested in the legal-bid mask from
     * getLegalBids.
     */
    public static final int blind_nil = 14;

    /**
     * Deck variants; each one built by deal() and getFullDeck() holds exactly 52 cards, so the
     * 52-card deal loop empties it.
     */
    public static final int kNormalDeck = 0;
    public static final int kJokerDeck = 1;
    public static final int k2WildDeck = 2;

    public static final int kINITIAL_SCORE = 0;
    public static final int kINITIAL_BAGS = 1;
    public static final int kBID = 2;
    public static final int kBOOKS = 3;
    public static final int kBAGS = 4;
    public static final int kBONUS = 5;

    /**
     * bidMode values; kMirror and kWhiz force bids to the spade count, kSuicide constrains partner
     * bids in doBid and getLegalBids.
     */
    public static final int kNormal = 0;
    public static final int kMirror = 1;
    public static final int kSuicide = 2;
    public static final int kWhiz = 3;

    /**
     * blindNilOption values; the Down options allow blind nil only when getPointsDown reaches 100
     * or 200, and any value the switch in getLegalBids does not list leaves blind nil allowed.
     */
    public static final int kBlindNilNever = 0;
    public static final int kBlindNilDown100 = 1;
    public static final int kBlindNilDown200 = 2;
    public static int kBlindNilAlways = 3;
    public static final int kLeadLowClubs = 2;
    public static final int kLeadDealerLeft = 0;
    public static final int kLead2 = 1;
    /**
     * Counts tricks of the current hand from 1; startNewRound sets it to 0 and each startNewTrick
     * adds one, so 14 means 13 tricks are done.
     */
    int trickNumber;
    /**
     * In partner mode only slots 0 and 1 of scores and bags are used, one per team; otherwise one
     * slot per seat.
     */
    public int[] scores = new int[4];
    public int[] bags = new int[4];
    /**
     * One card bitmask per seat; a card is removed by clearing its Card.toMask bit.
     */
    public long[] cards = new long[4];
    public int[] tricks = new int[4];
    /**
     * Card each seat has put into the current trick, -1 for none yet; startNewTrick resets it.
     */
    public int[] trick = new int[] {-1, -1, -1, -1};
    /**
     * Bid per seat; deal() sets -5 before bidding, 0 is nil and 14 is blind nil.
     */
    public int[] bids = new int[] {-1, -1, -1, -1};
    /**
     * Whether a seat's hand may be shown; deal() sets it only for seats that cannot bid blind nil,
     * and a bid or showCards() sets it later.
     */
    public boolean[] showCards = new boolean[4];
    public int trickWinner = -1;
    public int round = 0;
    public int gameWinner = -1;
    public boolean spadesBroken = false;
    public int state = BIDDING;
    public int nilScoringPolicy;
    /**
     * Below 25 this is a number of rounds to play; from 25 up it is the point total that ends the
     * game (see gameOver).
     */
    public int gameOverScore;
    public String[][] scoreSummary;
    public boolean partner = true;
    public int bidMode = kNormal;
    public int deck = kNormalDeck;
    public boolean tenFor200 = true;
    public int leadOption = kLeadDealerLeft;
    public boolean breakSpadesOption;
    public boolean bagsWorthAPoint;
    public int blindNilOption = kBlindNilNever;
    public boolean bagPenaltyOption;
    public int dealer;
    public int startPlayer;
    public boolean mustBeatOpton;

    public static int nil = 0;
    /**
     * Sets house-rule defaults; gameOverScore 1 makes a game last a single round unless changed or
     * deserialized.
     */
    public SpadesGameModel() {
        // Six rows of eleven cells: rows 0 to 3 per seat, rows 4 and 5 for the two team totals in
        // partner mode.
        scoreSummary = new String[][]{
                {"", "", "", "", "", "", "", "", "","", ""},
                {"", "", "", "", "", "", "", "", "","", ""},
                {"", "", "", "", "", "", "", "", "","", ""},
                {"", "", "", "", "", "", "", "", "","", ""},
                {"", "", "", "", "", "", "", "", "","", ""},
                {"", "", "", "", "", "", "", "", "","", ""}
        };
        partner = true;
        bidMode = kNormal;
        deck = kNormalDeck;
        tenFor200 = true;
        nilScoringPolicy = kNilNormal;
        leadOption = kLeadDealerLeft;
        breakSpadesOption = true;
        blindNilOption = kBlindNilNever;
        trickNumber = 0;
        bagPenaltyOption = true;
        bagsWorthAPoint = true;
        gameOverScore = 1;
        mustBeatOpton = false;
    }

    /**
     * Snapshot of the mutable play state; it owns its own arrays, so getState copies values in and
     * later model changes do not alter it.
     */
    public static class GameState {
        long[] cards = new long[4];
        int[] trick = new int[4];
        int[] tricks = new int[4];
        int startPlayer;
        int currentPlayer;
        int round;
        boolean spadesBroken;

    }

    /**
     * Scans the trick in play order from startPlayer and keeps the card that beats the current
     * best per compareCards. Any suit-0 card in the trick breaks spades. On the first trick under
     * kLeadLowClubs, a first card that is neither club (suit 2) nor spade (suit 0) is dropped as
     * the high card, so the next played card starts the comparison. The winner gets a trick and
     * the current player becomes -1 until the next trick is started.
     */
    void awardTrick() {
        int highestPlayer = -1;
        int highCard = -1;

        for (int b = 0; b < 4; b++) {
            int i = (b + startPlayer) % 4;
            int card = trick[i];

            if(card >= 0) {
                if(Card.getSuit(card) == 0) {
                    spadesBroken = true;
                }
                if(highCard == -1) {
                    highCard = card;
                    highestPlayer = i;

                    if(trickNumber == 1 && leadOption == kLeadLowClubs) {//on the first trick only a club or spade lead counts
                        if(Card.getSuit(card) != 2 &&
                                Card.getSuit(card) != 0){
                            highCard = -1;
                            highestPlayer = -1;
                        }

                    }
                }
                else {

                    if(compareCards(highCard, card) > 0) {
                        highCard = card;
                        highestPlayer = i;
                    }
                }
            }
        }

        trickWinner = highestPlayer;
        tricks[highestPlayer]++;
        log("Award Trick [" + highestPlayer + "]");
        setCurrentPlayer(-1);
    }

    /**
     * Returns a positive value when card2 beats card1 and negative otherwise. Off-suit cards win
     * only if they are suit 0, and within a suit card2 must rank strictly higher; equal ranks keep
     * card1. Example: card1 rank 5 and card2 rank 9 of the same suit give 1, while card2 of
     * another non-zero suit gives -1 whatever its rank.
     */
    int compareCards(int card1, int card2) {
        if(Card.getSuit(card1) != Card.getSuit(card2)) {
            if(Card.getSuit(card2) == 0) {
                return 1;
            }

            return -1;
        }

        if(Card.getRank(card1) >= Card.getRank(card2)) {
            return -1;
        }

        return 1;

    }

    /**
     * Starts a new hand: advances the dealer, clears bids, hands and trick counts, builds the deck
     * chosen by the deck field, shuffles it and deals it out. The seat left of the dealer is made
     * current and also startPlayer, and round is incremented, which gameOver uses for
     * round-limited games.
     */
    void deal() {
        log("Dealing New Round");

        if(partner) {
            log("player 0 score " + scores[0] + " bags " + bags[0]);
            log("player 1 score " + scores[1] + " bags " + bags[1]);
        }
        else {
            for(int i = 0; i < 4; i++) {
                log("player " + i + " score " + scores[i] + " bags " + bags[i]);
            }
        }

        dealer = (dealer + 1) % 4;

        for(int i = 0; i < 4; i++) {

            // -5 marks a seat that has not bid yet, so it is ignored by the partner check in
            // getLegalBids (which needs a bid above 0).
            bids[i] = -5;
            cards[i] = 0;
            tricks[i] = 0;
            showCards[i] = false;

            // A seat that cannot bid blind nil has nothing to hide, so its cards are shown at
            // once.
            if((getLegalBids(i) & 1 << blind_nil) == 0) {
                showCards[i]  = true;
            }
        }

        state = BIDDING;
        spadesBroken = false;
        ArrayList<Integer> deck = new ArrayList<Integer>();


        switch(this.deck) {
            case kNormalDeck:
                //normal deck
                for(int i = 0; i < 4; i++) {
                    for(int j = 0; j <= 12; j++) {
                        deck.add(Card.make(i, j));
                    }
                }
                break;

            case kJokerDeck:
                //add jokers
                for(int i = 0; i < 4; i++) {
                    for(int j = 0; j <= 12; j++) {
                        // The joker deck drops rank 0 of suits 1 and 3 and adds suit-0 ranks 13
                        // and 14, keeping 52 cards.
                        if(j != 0 || (i != 3 && i != 1)) {
                            deck.add(Card.make(i, j));
                        }
                    }
                }

                deck.add(Card.make(0, 13));
                deck.add(Card.make(0, 14));

                break;

            case k2WildDeck:
                // The wild deck keeps ranks 0 to 11 in every suit (48 cards) and adds suit-0 ranks
                // 12 to 15, giving 52.
                for(int i = 0; i < 4; i++) {
                    for(int j = 0; j <= 11; j++) {
                        deck.add(Card.make(i, j));
                    }
                }

                deck.add(Card.make(0, 12));
                deck.add(Card.make(0, 13));
                deck.add(Card.make(0, 14));
                deck.add(Card.make(0, 15));
                break;
        }



        Collections.shuffle(deck);

        // Deals round-robin from seat 0, so each seat gets 13 cards and the shuffled list ends up
        // empty.
        for(int i = 0, j = 0; i < 52; i++, j=(j + 1) % 4) {
            cards[j] |= Card.toMask(deck.remove(0));
        }

        setCurrentPlayer((dealer + 1) % 4);
        startPlayer = getCurrentPlayer();

        round++;
    }

    @Override
    public void deserialize(JSONObject data) {
        try {
            gameOverScore = data.getInt("gameOverScore");
            bidMode = data.getInt("bidMode");
            leadOption = data.getInt("leadOption");
            deck = data.getInt("deck");
            bagPenaltyOption = data.getBoolean("bagPenaltyOption");
            bagsWorthAPoint = data.getBoolean("bagsWorthAPoint");
            blindNilOption = data.getInt("blindNilOption");
            breakSpadesOption = data.getBoolean("breakSpades");
            mustBeatOpton = data.getBoolean("mustBeatOpton");

            nilScoringPolicy = data.getInt("nilScoringPolicy");

            trickNumber = data.getInt("trickNumber");
            currentPlayer = data.getInt("currentPlayer");
            startPlayer = data.getInt("startPlayer");
            dealer = data.getInt("dealer");
            round = data.getInt("round");
            partner = data.getBoolean("partner");
            tenFor200 = data.getBoolean("tenFor200");
            trickWinner = data.getInt("trickerWinner");
            state = data.getInt("state");
            spadesBroken = data.getBoolean("spadesBroken");
            modelTime  = data.getLong("lastPlayTime");
            timeoutDuration  = data.getLong("timeoutDuration");

            JSONArray score = data.getJSONArray("score");
            gameWinner = data.getInt("gameWinner");
            JSONArray cards = data.getJSONArray("cards");
            JSONArray tricks = data.getJSONArray("tricks");
            JSONArray trick = data.getJSONArray("trick");
            JSONArray bids = data.getJSONArray("bids");
            JSONArray mids = data.getJSONArray("mIds");
            JSONArray bags = data.getJSONArray("bags");
            JSONArray showC = data.getJSONArray("showCards");
            JSONArray away = data.getJSONArray("away");
            for(int i = 0; i < 4; i++) {
                this.cards[i] = cards.getLong(i);
                this.tricks[i] = tricks.getInt(i);
                this.trick[i] = trick.getInt(i);
                this.bids[i] = bids.getInt(i);
                this.mIds[i] = mids.getString(i);
                this.bags[i] = bags.getInt(i);
                this.scores[i] = score.getInt(i);
                this.showCards[i] = showC.getBoolean(i);
                this.away[i] = away.getBoolean(i);
            }
            for(int i = 0; i < 6; i++) {
                if(data.has("s" + i)) {
                    JSONArray row = data.getJSONArray("s" + i);
                    // Row length comes from the stored JSON, so a row longer than 11 entries would
                    // overrun scoreSummary.
                    for(int j = 0; j < row.length(); j++) {
                        scoreSummary[i][j] = row.getString(j);

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Ignores bids from anyone but the current player. The stored bid may be replaced by the mode
     * rules below before play passes on.
     */
    void doBid(String mId, int bid) {
        int playerIndex = getIndex(mId);
        if (playerIndex != getCurrentPlayer()) {
            return;
        }


        bids[playerIndex] = bid;
        showCards[playerIndex] = true;

        // Mirror always, and whiz except on nil, store the seat's spade count instead of the
        // requested bid.
        if (bidMode == kMirror || (bidMode == kWhiz && bid != 0)) {
            int count = Card.suitCount(cards[playerIndex], 0);
            if (count != bid) {
                bids[playerIndex] = count;
            }
        }

        // In suicide mode one partner must bid nil and the other at least 4: two nils turn the
        // partner's into 4, and a bid of 4 or more against a positive partner bid turns the
        // partner's into nil. Example: partner bid 5, this seat bids 6, so the partner's bid
        // becomes 0.
        if (bidMode == kSuicide) {
            int partnerIndex = (playerIndex + 2) % 4;
            int partnerBid = bids[partnerIndex];

            if (partnerBid >= 0) {
                if (bid == 0 && partnerBid == 0) {
                    bids[partnerIndex] = 4;
                }
                if (bid >= 4 && partnerBid > 0) {
                    bids[partnerIndex] = 0;
                }
            }
        }

        // This local string is only for the log line and hides the static field of the same name.
        String nil = Integer.toString(bid);

        if (bid == 0) {
            nil = "nil";
        }

        if (bid == 14) {
            nil = "blind Nil";
        }


        log("[" + playerIndex + "]" + "  bids " + nil);

        setCurrentPlayer(nextPlayer());

        // Once the turn has come back around, bidding closes and no seat is current until play
        // begins.
        if (isBiddingOver()) {
            setCurrentPlayer(-1);
        }
    }

    /**
     * Removes one card from the current player's hand and moves into trick play, starting at
     * startPlayer and skipping seats with empty hands. Other seats' calls are ignored.
     */
    public void doDiscard(String mId, int card ) {
        int playerIndex = getIndex(mId);
        if(playerIndex != getCurrentPlayer())
            return;

        // XOR with all ones inverts the mask, so the AND clears just the discarded card's bit.
        cards[playerIndex] &= (0xffffffffffffffffL ^ Card.toMask(card));
        state = TRICK_TACKING;

        setCurrentPlayer(startPlayer);

        while(cards[getCurrentPlayer()] == 0) {
            setCurrentPlayer(nextPlayer());
        }
    }

    /**
     * Finds the highest and lowest score among teams (partner mode) or seats and counts ties at
     * each. The game ends only with a single leader, who becomes gameWinner, either when the limit
     * is reached or when anyone has fallen to -250 or below; otherwise gameWinner is reset to -1.
     * Example: gameOverScore 500 and team scores 510 and 480 end the game with team 0; 510 and 510
     * keep it going.
     */
    public boolean gameOver() {//check the end state at game over by checking each player points

        int nPlayers = 4;
        if(partner) {//only check the first 2 players if playing partners
            nPlayers = 2;
        }

        int minScore = Integer.MAX_VALUE;
        int maxScore = Integer.MIN_VALUE;
        int maxPlayer = -1;
        int nMinPlayers = 0;
        int nMaxPlayers = 0;

        for(int i = 0; i < nPlayers; i++) {
            int points = scores[i];

            if(points < minScore) {
                minScore = points;
                nMinPlayers = 1;//resets the tie count
            }
            else if(points <= minScore) {
                nMinPlayers++;
            }

            if(points > maxScore) {
                maxPlayer = i;
                maxScore = points;
                nMaxPlayers = 1;
            }
            else if(points >= maxScore) {
                nMaxPlayers++;
            }
        }

        // Values below 25 count rounds: with gameOverScore 3 the game can end after the third
        // deal.
        if(gameOverScore < 25) {
            if(round >= gameOverScore && nMaxPlayers == 1) {
                gameWinner = maxPlayer;
                return true;
            }

            if(minScore <= -250 && nMaxPlayers == 1) {
                gameWinner = maxPlayer;
                return true;
            }
            gameWinner = -1;
            return false;
        }
        else {
            if(maxScore >= gameOverScore && nMaxPlayers == 1) {
                gameWinner = maxPlayer;
                return true;
            }

            if(minScore <= -250 && nMaxPlayers == 1) {
                gameWinner = maxPlayer;
                return true;
            }
            gameWinner = -1;
            return false;
        }
    }

    /**
     * Same comparison as awardTrick but for a trick in progress: it stops at the current player,
     * so only cards already played count, and it changes no state. Returns -1 if nobody has played
     * yet.
     */
    public int getCurrentTrickWinner() {

        int highestPlayer = -1;
        int highCard = -1;

        for (int b = 0; b < 4; b++) {
            int i = (b + startPlayer) % 4;

            if(i == getCurrentPlayer()) {//don't consider players that haven't played yet
                break;
            }

            int card = trick[i];

            if(card >= 0) {

                if (highCard == -1) {
                    highCard = card;
                    highestPlayer = i;
                } else {

                    if (compareCards(highCard, card) > 0) {
                        highCard = card;
                        highestPlayer = i;

                    }
                }
            }
        }

        return highestPlayer;
    }

    /**
     * Builds the bitmask of every card in the selected deck, using the same card sets that deal()
     * shuffles.
     */
    public long getFullDeck() {
        long full = 0;

        switch(this.deck) {
            case kNormalDeck:
                //normal deck
                for(int i = 0; i < 4; i++) {
                    for(int j = 0; j <= 12; j++) {
                        full |= Card.toMask(Card.make(i, j));
                    }
                }
                break;

            case kJokerDeck:
                //add jokers
                for(int i = 0; i < 4; i++) {
                    for(int j = 0; j <= 12; j++) {
                        if(j != 0 || (i != 3 && i != 1)) {
                            full |= Card.toMask(Card.make(i, j));
                        }
                    }
                }

                full |= Card.toMask(Card.make(0, 13));
                full |= Card.toMask(Card.make(0, 14));


                break;

            case k2WildDeck:
                for(int i = 0; i < 4; i++) {
                    for(int j = 0; j <= 11; j++) {
                        full |= Card.toMask(Card.make(i, j));
                    }
                }

                full |= Card.toMask(Card.make(0, 12));
                full |= Card.toMask(Card.make(0, 13));
                full |= Card.toMask(Card.make(0, 14));
                full |= Card.toMask(Card.make(0, 15));
                break;
        }

        return full;
    }

    /**
     * Returns a mask where bit i set means a bid of i is allowed, starting from bits 0 to 15 all
     * set. Mirror and whiz return at once with only the spade count (whiz also nil). In partner
     * mode a partner's bid of 1 to 13 caps this seat at 13 minus it: partner bid 5 clears bits 9
     * to 13, leaving bids up to 8. Suicide clears 1 to 3 and blind nil and returns before the
     * blind-nil rules.
     */
    public int getLegalBids(int index) {
        int bids = 0xFFFF;

        if(this.bidMode == kMirror || this.bidMode == kWhiz) {
            int legal = Card.suitCount(cards[index], 0);
            if(this.bidMode == kWhiz) {//nil is legal
                legal = 1 << 0 | (1 << legal);
            }
            else {
                legal = 1 << legal;
            }

            return legal;
        }

        //only check if playing partners
        if(partner && this.bidMode != kSuicide) {
            int partnerIndex = getPartnerIndex(index);
            int partnerBid = this.bids[partnerIndex];

            if(partnerBid > 0 && partnerBid <= 13) {
                int remaining = 13 - partnerBid;

                for(int i = remaining + 1; i <= 13; i++) {
                    bids &= ~(1 << i);
                }

            }
        }
        else if(this.bidMode == kSuicide) {//cannot bid 1-3 or blind nil
            for(int i = 1; i < 4; i++) {
                bids &= ~(1 << i);
            }
            bids &= ~(1 << 14);
            return bids;
        }

        // Blind nil (bit 14) is removed unless the option allows it; the Down options need the
        // seat's team or seat to trail by at least 100 or 200 points.
        switch(this.blindNilOption) {
            case kBlindNilNever:
                bids &= ~(1 << 14);
                break;

            case kBlindNilDown100:
                if(getPointsDown(index) < 100) {
                    bids &= ~(1 << 14);
                }
                break;

            case kBlindNilDown200:
                if(getPointsDown(index) < 200) {
                    bids &= ~(1 << 14);
                }
                break;

        }

        return bids;
    }

    /**
     * Returns the mask of cards the seat may play now, or 0 for an out-of-range index. First-trick
     * lead rules come first, then the leader's spade restriction, then following suit. With
     * mustBeatOpton a follower must top the winning card when holding a higher card of the lead
     * suit, else play any of that suit; with none, spades that beat a spade winner, else any
     * spade. Only when none of these apply may any card be played.
     */
    public long getLegalPlays(int index) {
        if(index < 0 || index > 3) {
            return 0;
        }

        long hand = cards[index];

        // Under kLeadLowClubs on the first trick the lowest club is forced, else any non-spade,
        // else the whole hand.
        if(trickNumber == 1) {
            if(leadOption == kLeadLowClubs) {//lowest club first, otherwise anything but spades
                int low = Card.getLowInSuit(hand, 2);
                if(low >= 0) {
                    return Card.toMask(low);
                }

                long noSpades = Card.clearSuit(hand, 0);
                if(noSpades > 0) {
                    return noSpades;
                }

                return hand;
            }

            // Under kLead2 the leader must open the first trick with Card.make(2, 0).
            if(leadOption == kLead2 && index == startPlayer) {
                return Card.toMask(Card.make(2, 0));
            }
        }

        if(index == startPlayer) {
            // A hand holding only spades may still lead one, otherwise spades wait until
            // spadesBroken is set.
            if(!spadesBroken && breakSpadesOption) {//spades may not be led until broken, unless only spades are left
                long noSpades = Card.clearSuit(hand, 0);
                if(noSpades == 0) {
                    noSpades = cards[index];
                }

                return noSpades;
            }

            return hand;
        }

        // Following a trick needs the leader's card to be in trick[startPlayer] already.
        int leadSuit = Card.getSuit(trick[startPlayer]);
        long inSuit = Card.getSuit(hand, leadSuit);

        if(mustBeatOpton) {
            // Relies on at least one card already being in the trick, so getCurrentTrickWinner
            // does not return -1.
            int winningCard = trick[getCurrentTrickWinner()];

            if(inSuit > 0) {
                if(Card.getSuit(winningCard) == leadSuit) {
                    long above = Card.getCardsAbove(inSuit, winningCard);
                    if(above > 0) {
                        return above;
                    }
                }

                return inSuit;
            }

            long spades = Card.getSuit(hand, 0);
            if(spades > 0 && Card.getSuit(winningCard) == 0) {
                spades = Card.getCardsAbove(spades, winningCard);
            }

            if(spades > 0) {
                return spades;
            }
        }

        if(inSuit == 0) {//no card in the lead suit, anything may be played
            inSuit = hand;
        }

        return inSuit;
    }

    /**
     * Same as the index form, resolving the seat with the inherited getIndex.
     */
    public long getLegalPlays(String mId) {
        return getLegalPlays(getIndex(mId));
    }

    /**
     * Partners sit opposite: seat 0 pairs with 2 and 1 with 3; without partners the result is -1.
     */
    public int getPartnerIndex(int index) {
        if(!partner) {
            return -1;
        }

        return (index + 2) % 4;
    }

    /**
     * How far a seat trails. In partner mode the seat's team is seat % 2 and the result is the
     * other team's score minus its own: seat 3 with team scores 150 and 20 gives 130. Solo, it is
     * the top score minus the seat's own, 0 for the leader.
     */
    int getPointsDown(int seat) {
        if(partner) {
            int index = seat % 2;
            int ourScore = scores[index];
            int otherIndex = (seat + 1) % 2;
            int theirScore = scores[otherIndex];

            return theirScore - ourScore;
        }

        int ourScore = scores[seat];
        int highestScore = Integer.MIN_VALUE;

        for(int i = 0; i < scores.length; i++) {
            int theScore = scores[i];
            highestScore = Math.max(highestScore, theScore);
        }

        return (highestScore - ourScore);
    }

    /**
     * Copies play state into the given snapshot; restoreState copies it back, so changes made in
     * between can be undone. Bids, scores and bags are not included.
     */
    public void getState(GameState state) {
        state.currentPlayer = getCurrentPlayer();
        state.startPlayer = startPlayer;
        state.round = round;
        state.spadesBroken = spadesBroken;

        System.arraycopy(cards, 0, state.cards, 0, 4);
        System.arraycopy(trick, 0, state.trick, 0, 4);
        System.arraycopy(tricks, 0, state.tricks, 0, 4);

    }

    /**
     * startNewTrick adds one after every trick, so the count passes 13 only once the 13th trick
     * has been completed and the next started.
     */
    public boolean handOver() {
        if(trickNumber > 13) {
            return true;
        }
        return false;
    }

    /**
     * Bidding is over when the turn has wrapped to startPlayer or no seat is current. As a side
     * effect startPlayer is set to the seat left of the dealer, ready for the first lead.
     */
    public boolean isBiddingOver() {
        if(getCurrentPlayer() != startPlayer && getCurrentPlayer() != -1) {
            return false;
        }

        startPlayer = (dealer + 1) % 4;//left of dealer
        return true;
    }

    @Override
    public boolean isGameOver() {
        return gameOver();
    }

    /**
     * Both plain nil (0) and blind nil count; a negative index gives false.
     */
    public boolean isNilBid(int index) {
        if(index < 0) { return false; }

        if(bids[index] == 0 || bids[index] == blind_nil) {
            return true;
        }

        return false;
    }

    /**
     * Appends one line to the inherited mLog buffer.
     */
    void log(String message) {
        mLog.append(message);
        mLog.append("\n");
    }

    /**
     * startNewTrick runs first, so the trick is cleared before deal() refills the hands.
     */
    void nextHand() {
        startNewTrick();
        deal();
    }

    int nextPlayer() {
        return (getCurrentPlayer() + 1) % 4;
    }

    /**
     * Plays a card for a seat, ignoring the call if it is not that seat's turn, play is not in
     * trick state or the card is not in its hand. The card goes into the trick and leaves the
     * hand, then the turn moves on, skipping empty hands; when it reaches startPlayer the trick is
     * awarded and the current player becomes -1.
     */
    public void playCard(int index, int card) {

        Log.e("playerIndex " +index, Card.getCardString(Card.toMask(card)));
        if(index != getCurrentPlayer() || state != TRICK_TACKING) {
            return;
        }
        if((cards[index] & Card.toMask(card)) == 0) {
            return;
        }

        trick[index] = card;
        cards[index] &= 0xffffffffffffffffL ^ Card.toMask(card);

        log("[" + index + "]" + " plays " + Card.getCardString(Card.toMask(card)));


        do {
            setCurrentPlayer(nextPlayer());

            if(getCurrentPlayer() == startPlayer) {//trick is over

                awardTrick();
                break;
            }
        }
        while(cards[getCurrentPlayer()] <= 0);
    }

    /**
     * Resolves the seat with getIndex and applies the same checks as the index form.
     */
    public void playCard(String mId, int card ) {//play card using mId instead of index

        int index = getIndex(mId);
        Log.e("Player " + mId + " playerIndex " + index, Card.getCardString(Card.toMask(card)));


        playCard(index, card);


    }

    /**
     * Puts back what getState copied; bids, scores and bags stay as they are.
     */
    public void restoreState(GameState state) {
        setCurrentPlayer(state.currentPlayer);
        startPlayer = state.startPlayer;
        round = state.round;
        spadesBroken = state.spadesBroken;

        System.arraycopy(state.cards, 0, cards, 0, 4);
        System.arraycopy(state.trick, 0, trick, 0, 4);
        System.arraycopy(state.tricks, 0, tricks, 0, 4);
    }

    /**
     * Clears every summary cell, then scores teams 0 and 1 in partner mode or each of the four
     * seats alone.
     */
    void scoreHand() {//ensure that the table score summary has been cleared
        trickWinner = -1;//reset trick winner.

        for(int i = 0; i < scoreSummary.length; i++) {
            for(int j = 0; j < scoreSummary[0].length; j++) {
                scoreSummary[i][j] = "";
            }
        }

        if(partner) {
            scorePlayer(0);
            scorePlayer(1);
        }
        else {
            scorePlayer(0);
            scorePlayer(1);
            scorePlayer(2);
            scorePlayer(3);
        }
    }

    /*
     * Calculate the points for a nil or blind nil bid.
     */
    int scoreNil(int playerIndex) {
        // A nil succeeds only with zero tricks: plain nil is worth plus or minus 100, blind nil
        // plus or minus 200.
        boolean blind = bids[playerIndex] == blind_nil;

        if(tricks[playerIndex] > 0) {
            if(blind) {
                return -200;
            }

            return -100;
        }
        else {
            if(blind) {
                return 200;
            }

            return 100;
        }


    }

    /**
     * Scores one team (seats t and t plus 2) or one seat for the finished hand and records the
     * breakdown in scoreSummary. Non-nil bids and tricks are summed into a contract: made, it
     * earns 10 per bid trick plus overtricks as bags (and points if bagsWorthAPoint); failed, it
     * loses 10 per bid trick. Nil results are added on, every full 10 bags costs 100 when the
     * penalty is on, and tenFor200 gives a bonus for a large made bid. Example: bids 4 and 3 with
     * 5 and 3 tricks make 7 on 8, one bag, 71 points.
     */
    void scorePlayer(int startPlayer) {
        int nPlayers = 1;
        int bids = 0;
        int tricks = 0;

        int nilPoints = 0;
        int nBags = 0;

        if(partner) {
            nPlayers = 2;
        }

        for(int i = 0; i < nPlayers; i++) {
            // The parameter shadows the field startPlayer; it is the team or seat being scored,
            // and i * 2 adds the partner across the table.
            int index = (startPlayer + i * 2)  % 4;

            if(this.bids[index] == 0 || this.bids[index] == blind_nil) {
                scoreSummary[index][2] = (this.bids[index] == 0) ? "nil" : "bnil";
                nilPoints += scoreNil(index);

                // In solo mode the seat's row is also the total row, so these per-seat cells are
                // overwritten further down.
                if(scoreNil(index) < 0) {
                    scoreSummary[index][kNILPOINTS] = Integer.toString(scoreNil(index));//nil bid is -100(-200) lost
                }
                else {
                    scoreSummary[index][kBONUS] = Integer.toString(scoreNil(index));//nil bid is +100(+200) made
                }

                if(nilScoringPolicy == kNilBags) {
                    nBags += this.tricks[index];
                }
                else if(nilScoringPolicy == kNilNormal) {

                    tricks += this.tricks[index];
                    scoreSummary[index][kBOOKS] = Integer.toString(this.tricks[index]);
                }
                //otherwise tricks taken on a nil bid are not counted

            }
            else {
                scoreSummary[index][kBID] = Integer.toString(this.bids[index]);
                bids += this.bids[index];
                tricks += this.tricks[index];
                scoreSummary[index][kBOOKS] = Integer.toString(this.tricks[index]);
            }
        }

        // Team totals go to rows 4 and 5; in solo mode the seat's own row is used.
        int delta = 0; //taken - bid
        int row = startPlayer;

        if(nPlayers == 2) {
            row = startPlayer + 4;
            scoreSummary[row][kBID] = Integer.toString(bids);
            scoreSummary[row][kBOOKS] = Integer.toString(tricks);
            scoreSummary[row][kINITIAL_BAGS] = Integer.toString(this.bags[startPlayer]);
            scoreSummary[row][kINITIAL_SCORE] = Integer.toString(this.scores[startPlayer]);
        }
        else {

            scoreSummary[row][kINITIAL_BAGS] = Integer.toString(this.bags[startPlayer]);
            scoreSummary[row][kINITIAL_SCORE] = Integer.toString(this.scores[startPlayer]);
        }



        int points = 0;

        // Bags from overtricks count only when the contract is made; a failed contract keeps only
        // bags from nil tricks under kNilBags.
        if(tricks >= bids) {

            delta = tricks - bids;

            nBags += delta;

            points += bids * 10;

            if (bagsWorthAPoint)//1 point for each extra bag added to total points
            {
                points += nBags;
            }
        }
        else {
            points -= bids * 10;
        }

        scoreSummary[row][kBAGS] = Integer.toString(nBags);

        scoreSummary[row][KNETPOINTS] =  Integer.toString(points);

        points += nilPoints;

        scores[startPlayer] += points;//net score
        this.bags[startPlayer] += nBags;

        int bagPenalty = 0;

        // Each full 10 bags costs 100 and removes 10 bags: 8 stored plus 3 new gives 11, so minus
        // 100 with 1 bag left.
        while(this.bags[startPlayer] >= 10 && bagPenaltyOption) {
            bagPenalty -= 100;
            this.bags[startPlayer] -= 10;
        }

        scores[startPlayer] += bagPenalty;

        scoreSummary[row][kNILPOINTS] = Integer.toString((nilPoints < 0 ? nilPoints : 0) + bagPenalty);

        points = 0;

        // Only a made contract qualifies: a team bidding at least 10 gains 100, a solo seat
        // bidding at least 7 gains 70.
        if(this.tenFor200 && (tricks >= bids)) {
            if(partner) {
                if (bids >= 10) {
                    scores[startPlayer] += 100;
                    points += 100;
                }
            }
            if(!partner) {
                if(bids >= 7) {
                    scores[startPlayer] += 70;
                    points += 70;
                }

            }
        }

        scoreSummary[row][kBONUS] = Integer.toString((nilPoints > 0 ? nilPoints : 0) + points);

        scoreSummary[row][kFINAL_BAGS] = Integer.toString(this.bags[startPlayer]);
        scoreSummary[row][kFINAL_SCORE] = Integer.toString(scores[startPlayer]);
    }

    @Override
    public JSONObject serialize() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("bidMode", bidMode);
            obj.put("gameOverScore", gameOverScore);
            obj.put("nilScoringPolicy", nilScoringPolicy);
            obj.put("leadOption", leadOption);
            obj.put("bagPenaltyOption", bagPenaltyOption);
            obj.put("breakSpades", breakSpadesOption);
            obj.put("blindNilOption", blindNilOption);
            obj.put("deck", deck);
            obj.put("tenFor200", tenFor200);
            obj.put("currentPlayer", getCurrentPlayer());
            obj.put("startPlayer", startPlayer);
            obj.put("dealer", dealer);
            obj.put("round", round);
            obj.put("trickNumber", trickNumber);
            obj.put("trickerWinner", trickWinner);
            obj.put("state", state);
            obj.put("bagsWorthAPoint", bagsWorthAPoint);
            obj.put("spadesBroken", spadesBroken);
            obj.put("mustBeatOpton", mustBeatOpton);
            obj.put("gameWinner", gameWinner);
            obj.put("partner", partner);
            obj.put("lastPlayTime", (modelTime));
            obj.put("timeoutDuration", timeoutDuration);
            if(state == HAND_OVER || state == GAME_OVER) {
                for(int i = 0; i < 6; i++) {
                    String name = "s" + i;
                    for(int j = 0; j < scoreSummary[i].length; j++) {
                        obj.accumulate(name, scoreSummary[i][j]);
                    }
                }
            }

            for(int i = 0; i < 4; i++) {
                obj.accumulate("cards", this.cards[i]);
                obj.accumulate("tricks", this.tricks[i]);
                obj.accumulate("trick", trick[i]);
                obj.accumulate("bids", bids[i]);
                obj.accumulate("mIds", this.mIds[i]);
                obj.accumulate("bags", this.bags[i]);
                obj.accumulate("score", this.scores[i]);
                obj.accumulate("showCards", this.showCards[i]);
                obj.accumulate("away", this.away[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Lets the player whose turn it is reveal a hand dealt hidden, which deal() does for seats
     * that may bid blind nil.
     */
    public void showCards(String mId) {
        int idx = getIndex(mId);

        if(idx != getCurrentPlayer()) {//cannot show cards if not your turn
            return;
        }

        showCards[idx] = true;
    }

    public void startGame() { //log game info
        log("Partner " + (partner ? "true" : "false"));
        log("Must Beat" + (mustBeatOpton ? "true" : "false"));
        log("WildCards " + deck);
        log("nilScoringPolicy" + nilScoringPolicy);
        log("bidMode " + bidMode);
        log("Game Over " + gameOverScore);

    }

    /**
     * Chooses who leads the first trick, then resets the trick count to 0 so startNewTrick makes
     * it 1. Under kLead2 the leader is the first seat, from 0 up, for which Card.hasCard(cards[i],
     * 0, 2) holds; if none does, startPlayer keeps the value set when bidding closed.
     */
    public void startNewRound() {
        if(leadOption == kLeadDealerLeft || leadOption == kLeadLowClubs) {
            startPlayer = (dealer + 1) % 4;
        }
        else {
            for(int i = 0; i < 4; i++) {
                if(Card.hasCard(cards[i], 0, 2)) {
                    startPlayer = i;
                    break;
                }
            }
        }
        trickNumber = 0;
        startNewTrick();
    }

    /**
     * Opens a trick led by startPlayer and empties the trick slots. Every seat should hold the
     * same number of cards at this point; if not, an error is logged and play goes on.
     */
    void startNewTrick() {
        state = TRICK_TACKING;
        trickWinner = -1;
        trickNumber++;


        setCurrentPlayer(startPlayer);

        for(int i = 0; i < 4; i++) {
            trick[i] = -1;
        }

        int numCards = Card.count(cards[0]);

        for(int i = 0; i < 4; i++) {
            if(numCards != Card.count(cards[i])) {
                Log.e("GameModel", "invalid state");
            }
        }
    }

    /**
     * Tricks a seat needs for its bid, with either kind of nil needing none.
     */
    public int tricksNeeded(int index) {
        if(bids[index] == 0 || bids[index] == 14) {//count nil bids as 0 tricks
            return 0;
        }

        return bids[index];
    }

    /**
     * Tricks credited to a seat; tricks on a nil bid count only under kNilNormal, matching how
     * scorePlayer adds them to the team's tricks.
     */
    public int tricksTaken(int index) {
        if(bids[index] == 0 || bids[index] == blind_nil) {
            if(this.nilScoringPolicy == kNilNormal) {//in normal nil scoring the tricks of a nil bid count as tricks taken

                return tricks[index];
            }

            return 0;
        }

        return tricks[index];
    }



}

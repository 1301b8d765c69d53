package com.allatra.android.cardgame;

/**
 * A Card definition class
 * A card is stored as an int: suit * 16 + rank
 *   ranks 0-12 for 2,3,4,5,6,7,8,9,T,J,Q,K,A (sorted)
 *   ranks 13-15 for light, medium, and dark jokers
 *   -1 used to represent a common value ace when working in euchre
 * Suit values
 *   0-SPADES, 1-DIAMONDS, 2-CLUBS, 3-HEARTS
 * A set of cards is stored in a long with one bit per card (see toMask)
 */
public class Card 
{
	/* Valid Suits */
	public static final int SPADES = 0;
	public static final int DIAMONDS = 1;
	public static final int CLUBS = 2;
	public static final int HEARTS = 3;	
	public static final int FIRSTSUIT = SPADES;
	/**
	 * One past HEARTS, so loops over suits use it as an exclusive bound.
	 */
	public static final int LAST_SUIT = HEARTS + 1;
	
	/* Valid Card Ranks */
	public static int TWO;
	public static final int THREE = 1;
	public static final int FOUR = THREE + 1;
	public static final int FIVE = FOUR + 1;
	public static final int SIX = FIVE + 1;
	public static final int SEVEN = SIX + 1;
	public static final int EIGHT = SEVEN + 1;
	public static final int NINE = EIGHT + 1;
	public static final int TEN = NINE + 1;
	public static final int JACK = TEN + 1;
	public static final int QUEEN = JACK + 1;
	public static final int KING = QUEEN + 1;
	public static final int ACE = KING + 1;
	public static final int JOKER1 = ACE + 1;
	public static final int JOKER2 = JOKER1 + 1;
	public static final int JOKER3 = JOKER2 + 1;
	public static final int LOWACE = -1;	
    
     /**
     * returns a mask of the card
     * @param card
     * @return mask
     */
	final static public long toMask(int card)
	{
		// Four suits of 16 ranks fill the 64 bits of a long, so card must be 0-63. Example: queen
		// of spades is 0*16+10 = 10, giving bit 10.
		return 1L<<card;
	}
	
	/**
 	* returns the int value of the Suit for display and definition
  	* @param card
  	* @return the card's suit
  	*/
	public static int getSuit(int card)
	{
		return(card/16);
	}
	
	/**
 	* returns the int value of the Rank for display and definition
 	* @param card
 	* @return Rank
 	*/
	public static int getRank(int card)
	{
		return card % 16;
	}
	
	public static char getRankChar(int rank)
	{
		if (rank == LOWACE)
			return 'a';
		// Ranks 13-15 (the jokers) print as X, Y and Z; LOWACE is handled above because -1 cannot
		// index the string.
		return "23456789TJQKAXYZ".charAt(rank);
	}
	
	public static String getSuitChar(int suit)
	{
		switch (suit)
		{
			case SPADES: return "\u2660";
			case DIAMONDS: return "\u2666";
			case CLUBS: return "\u2663";
			case HEARTS: return "\u2665";
			// not good
			default : return "oops";
		}
	 
	}
	
	 /**
     * Builds a set of cards from a string; a suit letter (S, D, C, H)
     * applies to the rank characters that follow it
     * @param cs
     * @return the cards as a mask
     */
    static public long makeFromString(String cs)
    {
    	// Rank characters are read against the most recent suit letter, so the suit letter must
    	// come first.
    	int suit = -1;
    	long ret = 0;
		for (int i = 0; i < cs.length(); i++)
    	{
    		char c = cs.charAt(i);
    		if (c == 'S')
    			suit = SPADES;
    		else if (c == 'D')
    			suit = DIAMONDS;
    		else if (c == 'H')
    			suit = HEARTS;
    		else if (c == 'C')
    			suit = CLUBS;
    		else
    		{
    			// Characters that match no suit letter and no rank are skipped.
    			for (int rank = 0; rank <= JOKER3; rank++)
    			{
    				if (c == getRankChar(rank))
    				{
    					ret |= toMask(make(suit, rank));
    					break;
    				}
    			}
    		}
    	}
		return ret;
    }
    
	public static final char getSuitLetter(int card)
	{
		return "SDCH".charAt(getSuit(card));
	}
	
	public static String getCardString(long cs)
	{
		StringBuilder sb = new StringBuilder();
		// Output runs spades to hearts and low rank to high, each card followed by a space, such
		// as "2S AS TD ".
		for (int s = 0; s < Card.LAST_SUIT; s++)
		{
			for (int r = 0; r <= Card.JOKER3; r++)
			{
				int card = Card.make(s, r);
				if (Card.hasCard(cs, card))
				{
					sb.append(Card.getRankChar(r));
	    			sb.append(Card.getSuitLetter(card));
	    			sb.append(" ");
				}
			}
		}
		return sb.toString();
	}
	
	 /**
     * True - If the given card is in the cards long
     * @param cards
     * @param rank
     * @param suit
     * @return true if the card is in the sequence
     */
	static public boolean hasCard(long cards, int rank, int suit)
    {
		if ((cards & toMask(make(suit,rank))) != 0)
			return true;
		return false;		
    }

	 /**
     * True - If the given card is in the cards long
     * @param cards
     * @param card
     * @return true if the card is in the sequence
     */
	final static public boolean hasCard(long cards, int card)
    {
		if ((cards & toMask(card)) != 0)
			return true;
		return false;		
    }
	
	/**
	 * Get the highest card in the given suit
	 * @param cards
	 * @param suit
	 * @return
	 */
	public static int getHighInSuit(long cards, int suit)
	{
		// Jokers rank above the ace, so they are found first. Returns -1 when the suit holds no
		// card.
		for (int r = JOKER3; r >= 0; r--)
		{
			int card = Card.make(suit, r);
			if (hasCard(cards, card))
				return card;					
		}		
		return -1;
	}
	
	/**
	 * Get the lowest card in the given suit
	 * @param cards
	 * @param suit
	 * @return
	 */
	public static int getLowInSuit(long cards, int suit)
	{
		for (int r = 0; r <= JOKER3; r++)
		{
			int card = Card.make(suit, r);
			if (hasCard(cards, card))
				return card;					
		}		
		return -1;
	}

	public static long getNonHearts(long cards)
	{
		// Hearts occupy bits 48-63; this clears the top 16 bits.
		return cards & (0xFFFFFFFFFFFFFFFFL ^ (0xffff000000000000L));
	}
	
	public static long getNoPoints(long cards)
	{
		// Also clears the queen of spades, bit 10.
		return getNonHearts(cards) & (0xFFFFFFFFFFFFFFFFL ^ (toMask(Card.make(Card.SPADES, Card.QUEEN))));
	}
	
	/**
	 * Get the numCard-th highest card in the given suit
	 * @param cards
	 * @param numCard
	 * @param suit
	 * @return
	 */
	public static int getXHighInSuit(long cards, int numCard, int suit)
	{
		// numCard counts from 1 for the highest. 0, or a count above the cards held, gives -1.
		int numFound = 0;
		for (int r = JOKER3; r >= 0; r--)
		{
			int card = Card.make(suit, r);
			if (hasCard(cards, card))
			{
				numFound++;
				if (numFound == numCard)
					return card;					
			}
		}		
		return -1;
	}

	/**
	 * Get the numCard-th lowest card in the given suit
	 * @param cards
	 * @param numCard
	 * @param suit
	 * @return
	 */
	public static int getXLowInSuit(long cards, int numCard, int suit)
	{
		int numFound = 0;
		for (int r = 0; r <= JOKER3; r++)
		{
			int card = Card.make(suit, r);
			if (hasCard(cards, card))
			{
				numFound++;
				if (numFound == numCard)
					return card;					
			}
		}		
		return -1;
	}
	
	/**
	 * return only the cards of the given suit
	 * @param cards
	 * @param suit
	 * @return
	 */
	public static long getSuit(long cards, int suit)
	{		
		// mask out all cards except those in the given suit
		return cards & (0x000000000000FFFFL<<(suit*16));		
	}
	
	public static long clearSuit(long cards, int suit)
	{		
		// mask out all cards in the given suit
		final long SUIT = 0x000000000000FFFFL<<(suit*16);		
		return cards & (0xFFFFFFFFFFFFFFFFL ^ SUIT);		
	}
	
	/**
	 * card count
	 * @param cards
	 * @return
	 */
	public static int count(long cards)
	{
		return Long.bitCount(cards);
	}
	
	/**
	 * Given a suit return the number of cards in that suit.
	 * @param cards
	 * @param suit
	 * @return
	 */
	public static int suitCount(long cards, int suit)
	{
		return Card.count(getSuit(cards, suit));
	}
	
	/**
	 * Given a suit return the number of cards of sequence
	 * plus the bower suited card if there.
	 * @param cards
	 * @param trump
	 * @return
	 */
	public static int euchreSuitCount(long cards, int trump)
	{
		int count = suitCount(cards, trump);
    	// get the jack of the other suit with the trump suit's color
		// color wheel order
		// 0, 1, 2, 3
		int jackSuit = (trump + 2) % 4;
		if (hasCard(cards, JACK, jackSuit))
			return count + 1;
    	return count;
	}
	
	/**
	 * Get the highest card touching another
	 * @param cards
	 * @param card
	 * @return
	 */
	public static int getHighTouching(long cards, int card)
	{
		int highcard = card;
		int rank = getRank(card);
		// Scanning starts at the card's own rank. If card is not in cards, the loop stops at once
		// and card itself is returned.
		for (int r = rank; r <= JOKER3; r++)
		{
			int cardp = Card.make(getSuit(card), r);
			if (hasCard(cards, cardp))
				highcard = cardp;
			else
				break;
		}		
		return highcard;
	}
	
	/**
	 * Give the number of suited cards above the given card, up to the ace
	 * @param cards
	 * @param card
	 * @return
	 */
	public static int suitCardsAbove(long cards, int card)
	{
		int count = 0;
		int rank = Card.getRank(card);
		int suit = Card.getSuit(card);
		// Stops at ACE, so jokers are not counted, unlike suitCountAbove.
		for (int r = rank + 1; r <= ACE; r++)
		{
			int cardp = Card.make(suit, r);
			if (hasCard(cards, cardp))
				count++;
		}		
		return count;	
	}

	/**
	 * Give the number of cards from the given card to the lower limit
	 * @param cards
	 * @param card
	 * @return
	 */
	public static int suitCardsBelow(long cards, int card)
	{
		int count = 0;
		int rank = Card.getRank(card);
		int suit = Card.getSuit(card);
		for (int r = 0; r < rank; r++)
		{
			int cardp = Card.make(suit, r);
			if (hasCard(cards, cardp))
				count++;
		}		
		return count;	
	}

	/**
	 * Give suited cards that are above a card
	 * @param cards
	 * @param card
	 * @return
	 */
	public static int suitCountAbove(long cards, int card)
	{
		int count = 0;
		int rank = Card.getRank(card);
		int suit = Card.getSuit(card);
		for (int r = rank + 1; r <= JOKER3; r++)
		{
			int cardp = Card.make(suit, r);
			if (hasCard(cards, cardp))
				count++;
		}		
		return count;	
	}

	
	/**
	 * Give the long containing the cards above the given card
	 * @param cards
	 * @param card
	 * @return
	 */
	public static long getCardsAbove(long cards, int card)
	{
		long newcards = 0;
		int rank = Card.getRank(card);
		int suit = Card.getSuit(card);
		for (int r = rank + 1; r <= JOKER3; r++)
		{
			int cardp = Card.make(suit, r);
			if (hasCard(cards, cardp))
				newcards |= toMask(cardp);
		}		
		return newcards;	
	}
	
	public static long getCardsBelow(long cards, int card)
	{
		long newcards = 0;
		int rank = Card.getRank(card);
		int suit = Card.getSuit(card);
		// Starts at the card's own rank, so the card itself is included when held, unlike
		// getCardsAbove.
		for (int r = rank; r >= 0; r--)
		{
			int cardp = Card.make(suit, r);
			if (hasCard(cards, cardp))
				newcards |= toMask(cardp);
		}		
		return newcards;	
	}
	
	/**
	 * Make a card from the suit and rank
	 * @param suit
	 * @param rank
	 * @return
	 */
	public static int make(int suit, int rank)
	{
		return rank + (suit * 16);
	}
}

/*
 * Packs playing cards into ints and sets of cards into one long bitmask, and gives static queries
 * over those masks. A card id is suit*16 + rank, and bit id of the long is set when the hand holds
 * that card, so each suit owns a 16-bit block: spades bits 0–15, diamonds 16–31, clubs 32–47,
 * hearts 48–63. Ranks 0–12 run from two to ace, and 13–15 fill the rest of each block. The rank,
 * suit and range helpers all break ids down the way make builds them, and the text helpers turn
 * masks into and out of short strings.
 */
package com.allatra.spades;

public class Card  {

  public static int TWO = 0;
  public static final int FIRSTSUIT = 0;
  public static final int THREE = 1;
  public static final int FOUR = 2;
  public static final int FIVE = 3;
  public static final int SIX = 4;
  public static final int SEVEN = 5;
  public static final int EIGHT = 6;
  public static final int  NINE = 7;
  public static final int TEN = 8;
  public static final int JACK = 9;
  public static final int QUEEN = 10;
  public static final int KING = 11;
  public static final int ACE = 12;
  public static final int JOKER1 = 13;
  public static final int JOKER2 = 14;
  public static final int JOKER3 = 15;


  public static final int SPADES = 0;
  public static final int DIAMONDS = 1;
  public static final int CLUBS = 2;
  public static final int HEARTS = 3;
  public static final int LAST_SUIT = 4;

  public static final boolean hasCard(long hand, int card) {
    if ((hand & toMask(card)) != 0)
      return true;
    return false;
  }
  public static boolean hasCard(long hand, int rank, int suit) {
    if ((hand & toMask(make(suit, rank))) != 0)
      return true;
    return false;
  }
  /**
   * Meant for card ids 0–63; Java uses only the low six bits of a long shift count, so an id of 64
   * would land back on bit 0.
   */
  public static final long toMask (int card) {
    long mask = 1;
    return mask << card;
   }

  public static int count(long hand) {
    return Long.bitCount(hand);
  }

  /**
   * Example: make(HEARTS, ACE) = 12 + 3*16 = 60, and getRank and getSuit give back 12 and 3 from
   * it.
   */
  public static int make(int suit, int rank) {
    return (rank+(suit*16));
  }

  public static int getRank(int card) {
    return card%16;
  }
  public static int getSuit(int card) {
    return card/16;
  }
  /**
   * Unlike getSuit(int), this returns a mask: only the 16-bit block of the given suit is kept,
   * e.g. bits 32–47 for CLUBS.
   */
  public static long getSuit(long cards, int suit) {
    return cards & (0xFFFFL<<(suit*16));
  }
  public static int suitCount(long cards, int suit) {
    return Long.bitCount(getSuit(cards, suit));
  }

  public static long clearSuit(long hand, int suit) {
    // XOR with all ones inverts the suit block, leaving a mask that keeps every other suit.
    return hand & ((0xFFFFFFFFFFFFFFFFL) ^ (0xFFFFL << (suit*16)));
  }

  public static long getNonHearts(long hand) {
    // Hearts sit in the top 16 bits, so clearing 0xFFFF000000000000 drops them.
    return hand & ((0xFFFFFFFFFFFFFFFFL) ^ 0xFFFF000000000000L);
  }

  public static long getNoPoints(long hand) {
    // Also clears bit 10, the queen of spades, since make(SPADES, QUEEN) = 10.
    return getNonHearts(hand) & (0xFFFFFFFFFFFFFFFFL ^ toMask(make(SPADES,QUEEN)));
  }

  static int getHighInSuit(long hand, int suit) {
    // Scanning from rank 15 down makes the first held card the highest; -1 when the suit is empty.
    for (int i=15; i > -1; i--) {
      int c = make(suit, i);
      if (hasCard(hand, c))
        return c;
    }
    return -1;
  }

  /**
   * Returns the x-th highest held card of the suit, counting from 1, so x = 1 matches
   * getHighInSuit; -1 when x is 0 or larger than the suit count. Example: holding spade ranks 12,
   * 9 and 3, x = 2 gives the card of rank 9.
   */
  public static int getXHighInSuit(long hand, int x, int suit) {
    int ct = 0;
    for (int i=15; i > -1; i--) {
      int c = make(suit, i);
      if (hasCard(hand, c)) {
        ++ct;
        if (ct == x)
          return c;
      }
    }
    return -1;
  }

  /**
   * Same count as getXHighInSuit but scanning upward, so x = 1 is the lowest held card.
   */
  public static int getXLowInSuit(long hand, int x, int suit) {
    int ct = 0;
    for (int i=0; i < 16; ++i) {
      int c = make(suit, i);
      if (hasCard(hand, c)) {
        ++ct;
        if (ct == x)
          return c;
      }
    }
    return -1;
  }


  static int getLowInSuit(long hand, int suit) {
    for (int i=0; i < 16; ++i) {
      int c = make(suit, i);
      if (hasCard(hand, c))
        return c;
    }
    return -1;
  }
  
  public static int euchreSuitCount(long cards, int suit) {
    int ct = suitCount(cards, suit);
    // (suit+2)%4 pairs spades with clubs and diamonds with hearts, so the jack of the paired suit
    // also counts: for HEARTS, one is added if the jack of diamonds is held.
    int pairSuit = (suit+2)%4;
    if (hasCard(cards, JACK, pairSuit))
      ++ct;
    return ct;    
  }

  /**
   * Counts held cards of the same suit with rank strictly below the card's; the card itself is not
   * counted.
   */
  public static int suitCardsBelow(long cards, int card) {
    int rank = getRank(card);
    int suit = getSuit(card);
    int ct = 0;
    for (int r = 0; r < rank; r++) {
      if (hasCard(cards, make(suit, r)))
          ct++;
    }
    return ct;
  }
  
  public static int suitCountAbove(long cards, int card) {
    int rank = getRank(card);
    int suit = getSuit(card);
    int ct = 0;
    for (int r = rank+1; r <= 15; r++) {
      if (hasCard(cards, make(suit, r)))
          ct++;
    }
    return ct;    
  }
  

  /** Returns a new set of cards that represents the 
   * cards in the same suit that are higher than the 
   * card argument.   
   */
  public static long getCardsAbove(long cards, int card) {
    long newCards = 0;
    int rank = getRank(card);
    int suit = getSuit(card);
    // Starting at rank+1 leaves the card itself out, unlike getCardsBelow, which starts at its own
    // rank.
    for (int r = rank+1; r <= 15; r++) {
      card = make(suit, r);
      if (hasCard(cards, card))
          newCards |= Card.toMask(card);
    }
    return newCards;
  }

  /** Returns a new set of cards that represents the 
   * cards in the same suit that are lower than or equal to the 
   * card argument.   
   */
  public static long getCardsBelow(long cards, int card) {
    long newCards = 0;
    int rank = getRank(card);
    int suit = getSuit(card);
    for (int r = rank; r >= 0; r--) {
      card = make(suit, r);
      if (hasCard(cards, card))
          newCards |= Card.toMask(card);
    }
    return newCards;
  }

  /**
   * Walks up from the card's rank while each next rank of the suit is held and returns the top of
   * that unbroken run; if the card itself is not held the loop stops at once and the card is
   * returned. Example: holding spade ranks 7, 8 and 9 and given rank 7, it returns make(SPADES,
   * 9).
   */
  public static int getHighTouching(long cards, int card) {
    int rank = getRank(card);
    int highCard = card;
    for (int r = rank; r <= 15; r++) {           
      card = make(getSuit(highCard), r);
      if (hasCard(cards, card))
        highCard = card;
      else
        break;     
    }
    return highCard;
  }



  public static String getSuitChar(int suit) {
    // Symbols follow the order of the suit constants; any other value gives "oops".
    switch (suit) {
    case 0:
      return "\u2660";
    case 1:
      return "\u2666";
    case 2:
      return "\u2663";
    case 3:
      return "\u2665";
    default:
      return ("oops");
    }
  }

  /**
   * Indexed by rank, so rank 8 prints as T and ranks 13–15 as X, Y and Z.
   */
  final static String rankChars = "23456789TJQKAXYZ";
  
  public static char getRankChar(int rank) {
    // charAt throws for a rank outside 0–15.
    return rankChars.charAt(rank);
  }

  /**
   * Reads a suit letter followed by that suit's rank characters; e.g. "SAK" sets the spade ace and
   * king, bits 12 and 11. A suit stays in force until the next suit letter, and characters that
   * are neither suit letters nor rank characters, such as spaces, are skipped.
   */
  public static long makeFromString(String s) {
    long cards = 0;
    int suit=-1;
    
    for (int i=0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == 'S') {
        suit = SPADES;
      }
      else if (c == 'D')
        suit = DIAMONDS;
      else if (c == 'H')
        suit = HEARTS;
      else if (c == 'C')
        suit = CLUBS;
      else {
        for (int rank= 0; rank <= 15;rank++) {
          if (c == getRankChar(rank)) {
            cards |= Card.toMask(Card.make(suit, rank));
            break;
          }
        }
       
      }
      
    }
    return cards;
  }
  
  /**
   * Writes each held card as its rank character, suit letter and a space, suits in spades,
   * diamonds, clubs, hearts order and ranks rising, e.g. "KS AS ".
   */
  public static String getCardString(long cards) {
    StringBuilder sb = new StringBuilder();
    for (int s=0; s < 4; s++) {
      for (int r = 0; r <= 15; r++) {
        if (Card.hasCard(cards, Card.make(s, r))) {
         
          sb.append(rankChars.charAt(r));
          sb.append("SDCH".charAt(s));
          sb.append(" ");
        }
      }
    }
   
    return sb.toString();

  }
}

/*
 * Searches every remaining line of play in a hand by playing each legal card on the shared model,
 * recursing for the next player, and undoing the play before trying the next. Each player picks
 * the line that maximizes its own trick count, and results travel back up as arrays of four trick
 * totals plus the chosen card.
 */
package com.allatra.spades;

import android.util.Log;

public class MaxN {
  int nodesExamined;

  int[] maxN(SpadesGameModel model, int player, boolean debug) {
    // Slots 0–3 hold each seat's tricks and slot 4 the chosen card; -100 lets any real result
    // replace the start values.
    int[] maxArray = { -100, -100, -100, -100, 4 };
    long plays = model.getLegalPlays(player);
    int ct = Card.count(plays);
   
    SpadesGameModel.GameState state = new SpadesGameModel.GameState();
    
    model.getState(state);
    int trickNumber = model.trickNumber;
    
    
    for (int aCard=0; aCard < 64; aCard++) {
      --ct;
      if (Card.hasCard(plays, aCard)) {
        nodesExamined++;
        if (debug) {
          Log.d("MaxN Test", "Player " + player + " card " + Card.getCardString(Card.toMask(aCard))
              + "  nodes " + nodesExamined + " Left  " + Card.count(model.cards[player]));
        }
        model.playCard(player, aCard);      

        // A finished trick is settled here with its winner leading next; once the hand is over the
        // trick totals return at once, with 5 in slot 4.
        if (model.trickWinner >=0) {
          model.startPlayer = model.trickWinner;
          model.startNewTrick();
          if (model.handOver()) {
            int[] score = new int[5];
            score[0] = model.tricks[0];
            score[1] = model.tricks[1];
            score[2] = model.tricks[2];
            score[3] = model.tricks[3];
            score[4] = 5;

            return score;
          }
        }
        int[] outArray = maxN(model, model.getCurrentPlayer(), false);
          
        // Strictly greater keeps the first card that reaches this player's best total.
        if (outArray[player] > maxArray[player]) {
          for (int j = 0; j < 4; j++) {
             maxArray[j] = outArray[j];
             maxArray[4] = aCard;
          }
        }    
      }
      // Puts the hands, the trick, its leader and winner, the turn and spadesBroken back before the
      // next sibling is tried.
      model.restoreState(state);
      // trickNumber is saved apart and put back here, and trickWinner cleared so the next play
      // starts with no winner.
      model.trickNumber = trickNumber;
      model.trickWinner = -1;
     
    } 
    
    model.restoreState(state);
    
    return maxArray;
  }

}

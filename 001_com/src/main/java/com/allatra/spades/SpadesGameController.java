/*
 * Runs a spades game on the host side over a list of player connections. Incoming JSON messages
 * drive bidding, card play and trick and hand settlement on the shared model, and after each
 * change the whole model is serialized and sent to every connection. A per-turn timer is set again
 * after each accepted action; when it fires for the player still on turn, that seat is marked away
 * and its connection told it timed out, and while a seat is away transmitModel cuts the next delay
 * to one second. setGameModel and init must run before startGame, which seats players, deals and
 * starts the first timer.
 */
package com.allatra.spades;

import android.util.Log;

import com.allatra.android.net.MessageData;
import com.allatra.common.game.Connection;
import com.allatra.common.game.GameController;
import com.allatra.common.game.GameModel;
import com.allatra.common.game.GameStrategy;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SpadesGameController extends GameController {

  public SpadesGameModel gameModel;

  List<Connection> mPlayers;
  long oldTime = 0;

  boolean draw;
  ScheduledFuture timeoutFuture;
  /**
   * Holds no player id until scheduleTimeout makes one for the player on turn.
   */
  Timeout timeout = new Timeout(null);



  @Override
  public SpadesGameModel createModel() {
    return new SpadesGameModel();
  }

  @Override
  public void cancelTimeout() {
    if (timeoutFuture != null) {
      // cancel(true) also interrupts the task if it is already running.
      timeoutFuture.cancel(true);
      timeoutFuture = null;
    }

  }

  @Override
  public GameStrategy getStrategy() {
    return new SpadesStrategy();
  }

  @Override
  public void init(List<Connection> players) {
    mPlayers = players;
  }


  /**
   * Returns true if the game is over, or if there is no game model.
   */
  public boolean isGameOver() {
    if (gameModel == null)
      return true;
    return gameModel.gameOver();
  }

  /**
   * Called from a player to distribute a message to all the players.
   * @param data
   * @throws JSONException
   */
  @Override
  public void processMessage(JSONObject data) throws JSONException {

    // Each message is handled while holding the controller's lock, one at a time.
    synchronized (this) {

      String id = data.getString("id"); // id is the id of the player.

      String msgType = data.getString(MessageData.MSG_TYPE);
      // A returning player's away flag is cleared; if the sender's id matches no seat, control
      // falls through to the action dispatch below, which reads "action".
      if (msgType.equals(MessageData.COMMAND_BACK)) {
        for (int i = 0; i < mPlayers.size(); i++) {
          int currentPlayer = gameModel.getCurrentPlayer();
          if (gameModel.mIds[i].equals(id)) {
            gameModel.away[i] = false;
            // if the returning player is the current one, reset the timeout
            if (i == currentPlayer) {
              gameModel.modelTime = System.currentTimeMillis();
              gameModel.timeoutDuration = 20000;
              scheduleTimeout();
            }
            transmitModel();
            return;
          }
        }

      }

      int action = data.getInt("action");
      // Action codes: 6 shows cards, 0 bids, 1 plays a card; anything else is only logged.
      if (action == 6) {
        gameModel.showCards(id);
        gameModel.modelTime = System.currentTimeMillis();
        gameModel.timeoutDuration = 30000;
        transmitModel();
        scheduleTimeout();
      }
      else if (action == 0) {
        // Bids outside the BIDDING state are dropped without a reply.
        if (gameModel.state == SpadesGameModel.BIDDING) {

          int bid = data.getInt("bid");

          gameModel.doBid(id, bid);
          gameModel.timeoutDuration = 20000;
          gameModel.modelTime = System.currentTimeMillis();

          transmitModel();

          // When bidding ends the model is sent twice, once with the final bid and once after the
          // round starts.
          if (gameModel.isBiddingOver()) {
            gameModel.startNewRound();
            transmitModel();
          }
          scheduleTimeout();
        }
      }

      else if (action == 1) {

        if (gameModel.state == SpadesGameModel.TRICK_TACKING) {

          int cardId = data.getInt("card");
          gameModel.playCard(id, cardId);
          gameModel.modelTime = System.currentTimeMillis();

          gameModel.timeoutDuration = 15000;
          transmitModel();

          // trickWinner is set once the trick is complete, and the winner leads the next trick.
          if (gameModel.trickWinner >= 0) {
            gameModel.startPlayer = gameModel.trickWinner;
            gameModel.startNewTrick();

            // At hand end the score goes out with a 35-second delay before nextHand; if the game
            // is over the timer is cancelled and no new hand is dealt.
            if (gameModel.handOver()) {
              gameModel.state = SpadesGameModel.HAND_OVER;
              gameModel.scoreHand();

              boolean over = gameModel.gameOver();
              if (over)
                gameModel.state = SpadesGameModel.GAME_OVER;

              gameModel.timeoutDuration = 35000;
              transmitModel();

              if (over) {
                cancelTimeout();
                return;
              }
              gameModel.nextHand();
            }
            transmitModel();
          }
          scheduleTimeout();
          return;
        }
        else {
          // Plays outside trick taking change nothing and only resend the current model.
          transmitModel();
        }

      }
      else {
        Log.e("processMessage  start ", "opps");
      }
    }
  }

  /**
   * Nothing to do here.
   */
  @Override
  public void refresh(Connection connection) {
  }

  /**
   * Needs the controller's own timeoutDuration to be positive, while the delay used comes from
   * gameModel.timeoutDuration, so callers set that first. The new Timeout carries the id of the
   * player on turn so a late firing can be told apart.
   */
  void scheduleTimeout() {

    if (this.timeoutDuration > 0) {
      cancelTimeout();

      int player = gameModel.getCurrentPlayer();

      if (player >= 0) {
        if (gameModel.state == SpadesGameModel.HAND_OVER) {
          cancelTimeout();
        }
       timeout = new Timeout(gameModel.mIds[player]);
       Log.e("timeout", "Setting timed out+ " + player + " " + gameModel.mIds[player]);
       this.timeoutFuture = timeoutController.schedule(timeout, gameModel.timeoutDuration, TimeUnit.MILLISECONDS);
      }
    }
  }



  class Timeout implements Runnable {
    String mId;

    Timeout(String id) {
      mId = id;
    }

    @Override
    public void run() {
      // Compares the stored id with the player now on turn to decide whether this timer still
      // applies.
      int player = gameModel.getCurrentPlayer();
      if (player >= 0) {
        String gameId = gameModel.mIds[player];
        Log.e("timeout", "Player timed out+ " + player + " " + gameId + " " + mId);

        if (gameId.equals(mId)) {

          // Still the same player: the seat is marked away and every connection with that id is
          // notified.
          gameModel.away[player] = true;

          for (int i = 0; i < mPlayers.size(); i++) {
            if (mPlayers.get(i).mId.equals(mId)) {
              mPlayers.get(i).timedOut();
            }
          }
        }
        else {
          // The turn has moved on since scheduling, so a one-second timer is set for whoever is
          // now on turn.
          Log.e("hnn", "Shouldn't be happending very often");
          gameModel.modelTime = System.currentTimeMillis();
          gameModel.timeoutDuration = 1000;
          scheduleTimeout();
        }
      }

    }
  }



  /**
   * Create a new spades game.
   * @throws JSONException
   */
  @Override
  public void startGame() throws JSONException {

    if (gameModel == null)
      throw new Error("GameModel is null");

    // Seat 0 is always the first connection. The switch falls through, so with four connections
    // seats 1, 2, 3 take connections 3, 2, 1; with three, seats 2, 3 take 2, 1; with two, only
    // seat 3 takes connection 1. Names are drawn at random and may repeat.
    gameModel.addPlayer(0, "You", mPlayers.get(0).mId);
    String[] names =  {"Scott", "Jeff", "Joe", "Bob", "Jenny",
        "Sue", "Lucas", "Tim", "John", "Mary", "Rob", "Kaitlin",
        "Karen", "Carl", "Bart", "Lisa", "Maggie", "Doug",
        "Ryan", "Abby", "Mellissa", "Mandy", "Brittany", "Barb",
        "Collin", "Hannah", "John", "Amy", "Rebecca", "Julie"};

    Random r = new Random();
    switch(mPlayers.size()) {
    case 4:
       gameModel.addPlayer(1, names[r.nextInt(names.length)], mPlayers.get(3).mId);
    case 3:
       gameModel.addPlayer(2, names[r.nextInt(names.length)], mPlayers.get(2).mId);
    case 2:
       gameModel.addPlayer(3, names[ r.nextInt(names.length)], mPlayers.get(1).mId);
    }

    // The dealer is a random seat 0–3 whatever the number of connections.
    gameModel.dealer = r.nextInt(4);
    gameModel.startGame();  
    
    gameModel.deal();
   
    gameModel.modelTime = System.currentTimeMillis();
    gameModel.timeoutDuration = 20000;
    scheduleTimeout();
    transmitModel();

  }





  /**
   * Transmit the game model to all the players.
   */
  @Override
  public void transmitModel() throws JSONException {

    // An away player on turn gets a one-second delay, which the scheduleTimeout that follows in
    // processMessage then uses.
    if (gameModel.getCurrentPlayer() >= 0 && gameModel.away[gameModel.getCurrentPlayer()]) {
      gameModel.timeoutDuration = 1000;
    }
    // When the controller's own timeoutDuration is not positive, the model carries -1 instead of a
    // delay.
    if (this.timeoutDuration <= 0) {
      gameModel.timeoutDuration = -1;
    }

    // The same JSONObject, tagged boardState, is handed to each connection.
    JSONObject obj = gameModel.serialize();
    obj.put("type", "boardState");
    for (int i = 0; i < mPlayers.size(); i++) {
      mPlayers.get(i).receiveMessage(obj);
    }

  }



  public GameModel getGameModel() {
    return gameModel;
  }

  @Override
  public String getLog() {
    // Empty string when there is no model or log yet.
    if (gameModel != null && gameModel.mLog != null)
      return gameModel.mLog.toString();
    else return "";

  }

  @Override
  public void setLog(String s) {
    // Appends to the existing log rather than replacing it, so a model with a log must already be
    // set.
    gameModel.mLog.append(s);
    
  }
  @Override
  public void setGameModel(GameModel gameModel) {
    this.gameModel = (SpadesGameModel) gameModel;
  }



}

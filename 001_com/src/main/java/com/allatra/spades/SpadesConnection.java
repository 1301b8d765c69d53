package com.allatra.spades;

import android.util.Log;

import com.allatra.android.net.MessageData;
import com.allatra.common.game.Connection;

import org.json.JSONException;
import org.json.JSONObject;

public class SpadesConnection {

  public SpadesConnection() {

  }


  public static void makeBid(Connection con, int player, int bid) {
    JSONObject wrapper = new JSONObject();
    // With no connection the bid is dropped silently.
    if (con == null)
      return;
    try {
      wrapper.put("id", con.mId);
      // The controller handles a message as a bid only when this action value is 0.
      wrapper.put("action", 0);
      wrapper.put("bid", bid);
      wrapper.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
      Log.e("makeBid", wrapper.toString());
      con.sendMessage(wrapper);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends a play-card action for the given card.
   *
   * @param con
   *            The connection to send on.
   * @param id
   *            The card id.
   */
  public static void playCard(Connection con,  int id) {
    JSONObject wrapper = new JSONObject();
    try {
      wrapper.put("id", con.mId);
      // Action 1 is what the controller handles as a card play, and only while the model is in
      // state 1.
      wrapper.put("action", 1);
      wrapper.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
      wrapper.put("card", id);
      con.sendMessage(wrapper);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }



  /**
   * Sends a card back with the given action.
   *
   * @param action
   *            The action code to send.
   * @param id
   *            The card id.
   */
  public static void discard(Connection con, int action, int id) {
    JSONObject wrapper = new JSONObject();
    try {
      wrapper.put("id", con.mId);
      wrapper.put("action", action);
      wrapper.put("card", id);
      wrapper.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
      con.sendMessage(wrapper);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


}

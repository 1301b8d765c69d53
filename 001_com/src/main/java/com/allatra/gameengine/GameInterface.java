/*
 * Operations a game front end offers, local or remote: connecting, lobby and joining, messaging
 * and chat, and saving, restoring and ending.
 */
package com.allatra.gameengine;

import org.json.JSONObject;

public interface GameInterface 
{
	void start();
	void connect();
	void disconnect(boolean serverGone);
	void sendMessage(JSONObject message);
	void getLobby();
	void joinGame(String game);
	void cancelJoin();
	boolean isGameRunning();
	boolean isRemoteGame();
	String getId();
	String getLog();
	void endGame(boolean deleteState);
	boolean restore();
	boolean save();
	boolean rejoinGame();
	void back();
	void sendChat(String message);
	boolean canChat();
}

/*
 * Callbacks that a network game client uses to report connection results, disconnects, errors,
 * progress status, chat, game lists, game-play data, forced upgrades and pending-game changes to a
 * single listener, plus integer codes for errors and progress.
 */
package com.allatra.android.net;

import java.util.List;

import org.json.JSONObject;

public interface RemoteGameInterface {

	/**
	 * Error codes for onError; they reuse the values 1 to 3 that the progress codes below also
	 * use, so a code only has meaning together with the callback it arrives on.
	 */
	final static int kErrorNoInternet = 0x01;
	final static int kErrorConnectionFailure = 0x02;
	final static int kErrorLostConnection = 0x03;
	final static int kErroConnectionTimeout = 0X04;

	final static int kProgressConnecting = 0x01;
	final static int kProgressAuthenticating = 0x02;
	final static int kRetrievingGameList = 0x03;

	public void connected(boolean error);
	
	public void disconnected();

	public void onError(int errorno, String description);

	public void receivedChat(String fromname, String chatstring);

	public void gameList(List<GameInfo> theGames);

	public void status(int id, String desc);

	public void gamePlay(JSONObject redis);

	public void mustUpgrade();

	public void pendingGameUpdate(JSONObject pendingGame);

	public void pendingGameLeave();
}

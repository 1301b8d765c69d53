/*
 * Links the game service to the RemoteClient network service. The constructor makes or loads a
 * persistent client id, then starts and binds the service. On connection, startLogin sets up the
 * client and logs in. Outgoing actions (plays, joins, chat, lobby requests) go to remoteClient,
 * tagged with its current gameId. Callbacks from the client go to mGameService.uiListener or
 * notifyListener. The done flag, set by disconnect, makes the gamePlay, onError and status
 * callbacks return early.
 */
package com.allatra.gameengine;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.allatra.android.logger.AppLog;
import com.allatra.android.net.GameInfo;
import com.allatra.android.net.MessageData;
import com.allatra.android.net.RemoteClient;
import com.allatra.android.net.RemoteGameInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteGame implements GameInterface, ConnectionListener, RemoteGameInterface {

	String clientId;
	RemoteClient remoteClient = null;
	GameService mGameService;
	String authToken;
	String gameLobby;
	String game;
	boolean mGameRunning = false;
	boolean done = false;
	boolean login = true;

    @Override
	public boolean canChat() {
		return true;
	}


	public RemoteGame(GameService gameService, String authToken, String game, String lobby) {
		super();



		mGameService = gameService;
		this.authToken = authToken;
		this.gameLobby = lobby;
		this.game = game;

		
		Activity activity = mGameService.getActivity();
		// Without an activity the constructor returns here: clientId stays null and nothing is
		// bound until connect() runs.
		if (activity == null) {
			return;
		}

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        clientId = prefs.getString("uuid", null);
        // The id is "android/" plus a random UUID. It is made once, saved under "uuid", and reused
        // on later runs.
        if(clientId == null) {
        	UUID uuid = UUID.randomUUID();
        	Editor editor = prefs.edit();
			clientId = "android/" + uuid.toString();
        	editor.putString("uuid", clientId);
        	editor.commit();
        }

        
        if (RemoteClient.mServiceRunning) {
        	login = false;
        }
        doBindService();
	}

	
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((RemoteClient.RemoteClientBinder)service).getService();

			remoteClient = mBoundService;
			if (remoteClient == null) {
				throw new NullPointerException("SC is null");
			}
			startLogin();
		}

		public void onServiceDisconnected(ComponentName className) {
			AppLog.log("RemoteGame  onServiceDisconnected");
			mBoundService = null;
		}
	};

	/**
	 * The service is started before it is bound, so under Android's rules it keeps running after
	 * unbindService. mBound is set as soon as the bind is requested.
	 */
	void doBindService() {
		// Start the service, then bind to it.
        Intent intent = new Intent("com.example.android.apis.FOREGROUND");
        intent.setClass(mGameService.mActivity, RemoteClient.class);
        mGameService.mActivity.startService(intent);

		mGameService.mActivity.bindService(new Intent(mGameService.mActivity, RemoteClient.class), mConnection, Context.BIND_AUTO_CREATE);

		mBound = true;
	}

	/**
	 * Exceptions from unbindService are swallowed, and mBound is cleared in every case so that
	 * connect() can bind again.
	 */
	void doUnbindService() {
		try {
			if (mBound) {
				// Detach our existing connection.
				mGameService.mActivity.unbindService(mConnection);
				remoteClient = null;
			}}
		catch (Exception e) {
		}

		mBound = false;
	}

	boolean mBound;
	private RemoteClient mBoundService;



	private void startLogin() {
		if (remoteClient == null || remoteClient.done) {
			return;
		}
		
		
		// setup runs before the activity check, so the client is set up even when login is
		// skipped. The network thread it starts may fail at once and clear remoteClient (onError),
		// so login goes to the client set up here.
		RemoteClient client = remoteClient;
		client.setup(this, game, authToken);

		Activity activity = mGameService.getActivity();
		if (activity == null) {
			return;
		}
		
		
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The alias comes from the "online_name" preference and defaults to "Anon"; the login uses
        // the client id from getId().
        String alias = prefs.getString("online_name", "Anon");

		
		{
			client.login(getId(), game, alias);
				
		}
	}

	public void start() {
	}
	
	public void connect() {
		if (!mBound) {
			done = false;
			doBindService();	
		}
	}
	
	public void disconnect(boolean sendCmd) {
		// done is set first, so callbacks that arrive during teardown are ignored. sendCmd says
		// whether to tell the server before the handler is detached.
		done  = true;
		if (remoteClient != null) {
			if (sendCmd) {
				remoteClient.disconnect();
			}
			remoteClient.setHandler(null);
			
		}
		doUnbindService();
	}

	public void sendMessage(JSONObject play) {
		if (remoteClient != null) {
			remoteClient.makePlay(remoteClient.gameId, play);
		}
	}

	public void endGame(boolean sendCmd) {
		// With sendCmd false nothing happens, and the connection stays up.
		if (sendCmd)
		{
			disconnect(true);
		}
	}

	public boolean isGameRemote() {
		return true;
	}
	@Override
	public boolean isRemoteGame() {
		return true;
	}
	@Override
	public boolean isGameRunning() {
		return true;
	}

	public void mustUpgrade() {
		mGameService.uiListener.mustUpgrade();
	}


	public boolean save() {
		return false;
	}

	public boolean restore() {
		return false;
	}

	public void receivedChat(String name, String text) {
		if (mGameService != null && mGameService.uiListener != null) {
			mGameService.uiListener.receivedChat(name, text);
		}
	}

	public void gamePlay(JSONObject play) {
		if (done) {
			return;
		}
		// The incoming message's destination becomes our client id and its source becomes the game
		// id, so later sendMessage calls go to the game that sent this. If a key is missing, the
		// stack trace is printed and the play is still forwarded.
		try {
			clientId = play.getString(MessageData.MSG_DST);
			remoteClient.gameId = play.getString(MessageData.MSG_SRC);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onData(play);
	}


	
	@Override
	public void onError(int errorCode, String msg) {
		if (done) {
			return;
		}
		// Order: report the error, clear the lobby display with an empty list, then disconnect the
		// service and unbind.
		mGameService.uiListener.onError(errorCode, msg);

		mGameService.uiListener.gameList(new ArrayList<GameInfo>());

        mBoundService.disconnect();
        doUnbindService();
	}


	@Override
	public void pendingGameUpdate(JSONObject update) {
		if (mGameService.uiListener != null) {
			mGameService.uiListener.pendingGameUpdate(update);
		}
	}

	public void pendingGameLeave() {
	}
	
	public boolean isShowingLobby() {
		return false;
	}
	
	public void getLobby() {
		if (remoteClient != null) {
			remoteClient.requestGameList(gameLobby);
		}
	}

	

	public void joinGame(String gameId) {
		// The game id is recorded before the activity check, so it is kept even when the join
		// request is not sent.
		remoteClient.gameId = gameId;

		Activity activity = mGameService.getActivity();
		if (activity == null) {
			return;
		}
		
		
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String alias = prefs.getString("online_name", "Anon");
        remoteClient.joinGame(gameLobby, gameId, alias);
	}

	public void cancelJoin() {
		
		if (remoteClient != null) {
			// After leaving, the lobby list is requested again to refresh it.
			remoteClient.leaveGame(gameLobby, remoteClient.gameId);
			remoteClient.requestGameList(gameLobby);
		}
	}
	
	public void back() {
		
		if (remoteClient != null) {
			remoteClient.back(remoteClient.gameId);
		}
	}
	public void sendChat(String chatData) {
		remoteClient.sendChat(chatData);
	}


	public void gameList(List<GameInfo> games) {
		mGameService.uiListener.gameList(games);		
	}

	public void connected(boolean connected) {
		// A false status first requests the lobby list, then forwards the status to the UI
		// listener.
		if (!connected) {
			remoteClient.requestGameList(gameLobby);
		}
		mGameService.uiListener.connected(connected);
	}

	@Override
	public void onData(JSONObject play) {
		mGameService.notifyListener(play);
	}
	@Override
	public void disconnected() {
		
	}


	public void status(int type, String message) {
		if (done) {
			return;
		}
		if (mGameService.uiListener != null) {
			mGameService.uiListener.status(type, message);
		}
	}


	@Override
	public String getLog() {
		return "";
	}


	public boolean rejoinGame() {
		return true;
	}

	public String getId() {
		return clientId;
	}
}

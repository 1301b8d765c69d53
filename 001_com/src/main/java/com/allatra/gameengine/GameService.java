/*
 * GameService forwards each game action to the current GameInterface, so callers need not know
 * whether the game is local or remote. Each forwarding method checks for a missing interface first
 * and then returns a fixed fallback instead. It also holds the message listener, the UI listener,
 * the user's strategy and the hosting activity, which cleanup() releases.
 */
package com.allatra.gameengine;

import android.app.Activity;

import com.allatra.android.net.RemoteGameInterface;
import com.allatra.common.game.GameStrategy;

import org.json.JSONObject;

public abstract class GameService 
{
	public RemoteGameInterface uiListener;
	protected Activity mActivity;
	GameStrategy mStrategy;
	public GameInterface mGameInterface;
	public abstract void startLocalGame(int playerCount, int gameType);
	public abstract void startRemoteGame(String nickname); 
	
	public ConnectionListener mListener;
	
	public String getId()
	{
		// -1 is also the id LocalNetworkGame reports, so a missing interface looks like a local
		// game.
		if(mGameInterface == null)
			return "-1";
		return mGameInterface.getId();
	}
	
	public String getLog()
	{
		String returnthis = "";
		if(mGameInterface != null)
			returnthis = mGameInterface.getLog();
		
		return returnthis;
	}
	
	public void connect()
	{
		if(mGameInterface!=null)
			mGameInterface.connect();
	}
	
	public void disconnect(boolean serverGone)
	{
		if(mGameInterface!=null)
			mGameInterface.disconnect(serverGone);
	}
	
	public boolean isRemoteGame()
	{
		if(mGameInterface == null)
			return false;
		return mGameInterface.isRemoteGame();
	}
		
	public void sendMessage(JSONObject message)
	{
		if(mGameInterface!=null)
			mGameInterface.sendMessage(message);
	}
	
	public boolean restore()
	{
		if(mGameInterface != null)
			return mGameInterface.restore();
		return false;
	}
	
	public boolean save()
	{
		if(mGameInterface != null)
			return mGameInterface.save();
		// With no interface there is nothing to save, so this reports success, while restore()
		// reports failure.
		return true;
	}
	
	public void cancelJoin()
	{
		if(mGameInterface!=null)
			mGameInterface.cancelJoin();
	}
	
	public boolean isGameRunning()
	{
		if(mGameInterface!=null)
			return mGameInterface.isGameRunning();
		return false;
	}
	
	/**
	 * LocalNetworkGame calls this for each message sent to the human seat and for the copy it
	 * replays on rejoin.
	 */
	public void notifyListener(JSONObject message)
	{
		if(mListener!=null)
			mListener.onData(message);
	}
	
	public void setListener(ConnectionListener listener)
	{	
		mListener = listener;
	}
	
	public void setUIListener(RemoteGameInterface listener)
	{	
		uiListener = listener;
	}
	
	public void setUserStrategy(GameStrategy strategy)
	{
		mStrategy = strategy;
	}
	
	public GameStrategy getUserStrategy()
	{
		return mStrategy;
	}
	
	public void getLobby()
	{
		if(mGameInterface!=null)
			mGameInterface.getLobby();
	}
	
	public void joinGame(String id)
	{
		if(mGameInterface!=null)
			mGameInterface.joinGame(id);
	}
	
	public void rejoinGame()
	{
		if(mGameInterface!=null)
			mGameInterface.rejoinGame();
	}
	
	public void cleanup()
	{
		// Afterwards getActivity returns null, so LocalNetworkGame save and restore return false.
		mActivity = null;
	}
	
	public Activity getActivity()
	{
		return mActivity;
	}
	
	public void back() 
	{
		if(mGameInterface!=null)
			mGameInterface.back();
	}
	
	public boolean supportChat()
	{
		if(mGameInterface!=null)
			return mGameInterface.canChat();
		return false;
	}
	
	public void sendChat(String message) 
	{
		if(mGameInterface!=null)
			mGameInterface.sendChat(message);
	}
	
	public void endGame(boolean deleteState)
	{
		if(mGameInterface!=null)
			mGameInterface.endGame(deleteState);
	}
}

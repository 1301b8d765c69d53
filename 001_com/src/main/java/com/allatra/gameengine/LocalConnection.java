/*
 * In-process connection that hands outgoing messages straight to a LocalGame instead of a network.
 * connect() must be called first, and close() detaches it again.
 */
package com.allatra.gameengine;

import com.allatra.common.game.Connection;
import com.allatra.common.game.GameModel;
import com.allatra.common.game.GameStrategy;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONObject;

public class LocalConnection extends Connection
{
	LocalGame mServer;

	
	public LocalConnection(GameStrategy strategy, boolean playerNeedsModel, GameModel model, ScheduledThreadPoolExecutor executor, String id)
	{
		// A model is required because autoplay and timedOut load messages into it.
		if(model!=null)
			this.m = model;
		else
			throw new NullPointerException("Model is null");
		
		mStrategy = strategy;
		autoPlay = playerNeedsModel;
		
		// Without an id the shared counter is used, e.g. 1, then 2.
		if(id == null)
		{
			mId = Integer.toString(UID);
			UID++;			
		}
		else
			mId = id;
		
		this.executor = executor;
	}

	public void close()
	{
		synchronized(this)
		{
			mServer = null;
			super.close();
		}
	}
	
	public void connect(LocalGame server)
	{
		mServer = server;
		mStrategy.mId = this.mId;
	}
	
	@Override
	public void sendMessage(JSONObject msg)
	{
		synchronized(this)
		{
			if(mServer!=null)
				mServer.receiveMessage(this, msg);			
		}
	}
}

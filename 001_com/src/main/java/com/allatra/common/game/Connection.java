/*
 * Connection relays JSON messages between a game and one player. receiveMessage queues each
 * message on the executor, which 50 ms later passes it to the listener and, when autoPlay is set,
 * loads it into the model and asks the strategy for a move. Moves leave through sendPlay and
 * sendMessage, which subclasses override to deliver them.
 */
package com.allatra.common.game;

import com.allatra.android.net.MessageData;
import com.allatra.gameengine.ConnectionListener;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Connection
{
	protected GameModel m;
	public GameStrategy mStrategy;
	public ConnectionListener mListener; //receives a copy of messages
	public String mId;
	protected ScheduledThreadPoolExecutor executor;
	public boolean autoPlay;  //if true receive model and automatically make a play using strategy
	
	protected static int UID =1;
	
	public void close()
	{
		synchronized(this)
		{
			executor = null;
			mListener = null;			
		}		
	}
	
	/**
	 * Most recent message given to receiveMessage; timedOut replays it through the model and
	 * strategy.
	 */
	JSONObject lastMsg;
	
	public void receiveMessage(JSONObject msg)
	{
		synchronized(this)
		{
			// close() nulls the executor, so messages arriving after it are dropped.
			if(executor ==null)
				return;
			
			lastMsg = msg;
		
			//make sure messages are processed in the order they are received
			executor.schedule(new Runnable(){
				@Override
				public void run() 
				{
					//send a copy to model state for review
			        ConnectionListener listener = mListener;
			        if(listener!=null)
			        	listener.onData(msg);
					if(autoPlay)
					{
						try 
						{
							m.deserialize(msg);
							mStrategy.makePlay(m, Connection.this);
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}
				}}, 50, TimeUnit.MILLISECONDS);
		}
	}
	
	public void restoreStrategy(JSONObject strategy)
	{
		mStrategy.restore(strategy);
	}
	
	public void saveStrategy(JSONObject strategy)
	{
		mStrategy.save(strategy);
	}
	
	public void sendMessage(JSONObject msg)
	{
		synchronized(this)
		{

		}
	}
	
	/**
	 * For example, sendPlay(3, 7) sends a play command with this id, boneToPlay 3 and dst 7.
	 */
	public void sendPlay(int srcSequenceNumber, int dstSequenceNumber)
	{
		JSONObject playMsg = new JSONObject();
		try 
		{
			playMsg.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
			playMsg.put("id", this.mId);
			playMsg.put("boneToPlay", srcSequenceNumber);
			playMsg.put("dst", dstSequenceNumber);
			this.sendMessage(playMsg);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
	}
	
	void disconnect()
	{
		
	}
	
	public void timedOut()
	{
		try 
		{
			m.deserialize(lastMsg);
			this.mStrategy.makePlay(m, this);			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
}

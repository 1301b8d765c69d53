/*
 * Hosts a game within the process: it makes one LocalConnection per player, connects each one and
 * hands them to the controller. Messages are put on a work queue and drained by a task on the
 * shared single-thread executor, so the controller handles them one at a time. rejoin swaps in a
 * new connection with a matching id, and shutdown cancels the timeout and closes every connection.
 */
package com.allatra.gameengine;

import com.allatra.common.game.Connection;
import com.allatra.common.game.GameController;
import com.allatra.common.game.GameModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalGame
{
	GameController controller;
	BlockingQueue<JSONObject> workQueue;
	public List<Connection> localConnections = new ArrayList<Connection>();
	
	public LocalGame(int numPlayers, GameController controller, GameModel model)
	{
		// Holds up to 100 pending messages; add throws IllegalStateException when it is full.
		this.workQueue = new ArrayBlockingQueue<JSONObject>(100);
		this.controller = controller;
		String id = null;
		for(int i =0; i<numPlayers; i++)
		{
			// Player ids come from the model when one is given; otherwise id stays null and each
			// connection takes a counter id.
			if(model!=null)
			{
				id = model.getPlayer(i);
			}
			
			Connection connection = new LocalConnection(this.controller.getStrategy(), true, controller.createModel(), GameController.timeoutController, id);
			localConnections.add(connection);
		}
		
		for(Connection connection : localConnections)
			((LocalConnection)connection).connect(this);
		controller.timeoutDuration = 0;
		controller.init(localConnections);
	}
	
	public void receiveMessage(Connection connection, JSONObject data)
	{
		//single threaded model. all messages are processed in one thread which is created using a one thread executor.
		workQueue.add(data);
		GameController.timeoutController.execute(new Runnable(){

			@Override
			public void run() 
			{
				// Drains the whole queue, so one task may handle messages added by later calls,
				// and their tasks then find it empty.
				while(true)
				{
					JSONObject msg = workQueue.poll();
					if(msg == null)
						return;
					
					try 
					{
						controller.processMessage(msg);							
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				
			}});
	}
	
	public void rejoin(LocalConnection connection)
	{
		synchronized(this)
		{
			for(int i = 0; i <localConnections.size(); i++)
			{
				String existingId = localConnections.get(i).mId;
				// The reference check covers both ids being null; equals covers equal strings.
				if(existingId == connection.mId || (connection.mId != null && connection.mId.equals(existingId)))
				{
					localConnections.set(i, connection);
					connection.connect(this);
					controller.refresh(connection);
				}
			}
		}
	}
	
	public void shutdown()
	{
		if(controller != null)
			controller.cancelTimeout();
		
		for(Connection connection : localConnections)
			connection.close();

	}
	
	public void start() throws Error
	{
		if(controller==null)
			throw new Error("Local Game:start controller is null");
		
		try 
		{
			controller.startGame();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
}

/*
 * Base for a game's rule engine: it receives the player connections, processes their messages,
 * starts the game and sends the model out.
 */
package com.allatra.common.game;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameController
{
	/**
	 * A single-thread executor shared by all games; LocalGame runs controller message handling and
	 * connection delivery on it.
	 */
	public static ScheduledThreadPoolExecutor timeoutController = new ScheduledThreadPoolExecutor(1);
	public int timeoutDuration = 30;
	
	public abstract void init(List<Connection> connections);
	public abstract void refresh(Connection connection);
	
	public abstract void setGameModel(GameModel model);
	
	public GameModel createModel()
	{
		return null;
	}
	
	public abstract GameStrategy getStrategy();
	public abstract void startGame() throws JSONException;
	public abstract void processMessage(JSONObject msg) throws JSONException;
	public void cancelTimeout() {}
	public String getLog() { return "";}
	
	public abstract void transmitModel() throws JSONException;
	
	public void setLog(String log)
	{
		
	}
}

/*
 * Chooses a player's move from the model and sends it through a connection.
 */
package com.allatra.common.game;

import org.json.JSONObject;

public abstract class GameStrategy 
{
	public String mId;
	public abstract void makePlay(GameModel model,Connection connection);
	
	public void save(JSONObject object)
	{
		
	}
	
	public void restore(JSONObject object)
	{
		
	}
}

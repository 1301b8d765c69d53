/*
 * Game state that converts to and from JSON, with player lookup and end check.
 */
package com.allatra.common.game;

import org.json.JSONException;
import org.json.JSONObject;

public interface GameModel 
{
	JSONObject serialize() throws  JSONException;
	
	void deserialize(JSONObject object) throws JSONException;
	
	String getPlayer(int index);
	
	boolean isGameOver();
}

/*
 * Callback that receives each JSON message delivered to a connection.
 */
package com.allatra.gameengine;

import org.json.JSONObject;

public interface ConnectionListener 
{
	void onData(JSONObject message);
}

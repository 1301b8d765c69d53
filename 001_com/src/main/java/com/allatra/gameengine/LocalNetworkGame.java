/*
 * Runs a single-device game against computer players through LocalGame, behind the GameInterface
 * used for network games. Connection 0 is the human seat: start and restore point its listener
 * here, turn off its autoplay and give its strategy to the GameService. Each message for that seat
 * reaches onData, gets a receive time, is kept as lastMsg and goes on to the service listener.
 * save writes game type, player count, last message, log and strategies to a private file; restore
 * reads them back and sends the model out again.
 */
package com.allatra.gameengine;

import android.app.Activity;
import android.content.Context;

import com.allatra.android.net.MessageData;
import com.allatra.common.game.Connection;
import com.allatra.common.game.GameController;
import com.allatra.common.game.GameModel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNetworkGame implements GameInterface, ConnectionListener
{
	LocalGame localGame;
    GameService mGameService;
    int mPlayerCount;
    GameController controller;
    /**
     * Last message for the human seat; isGameRunning, save and rejoinGame depend on it, and
     * disconnect and endGame clear it.
     */
    JSONObject lastMsg;
    public int gameType;
    List<LocalConnection> localConnections = new ArrayList<LocalConnection>();
    Connection connection;
    String clientId;
    /**
     * Name of the private app file that holds the saved game.
     */
    public static String filename = "savedState4";
	
    public LocalNetworkGame(GameService serviceInterface, String nickname, int numPlayers, GameController controller)
    {
    	mGameService = serviceInterface;
    	mPlayerCount = numPlayers;
    	this.controller = controller;
    }
	@Override
	public void connect()
	{
	}

	@Override
	public void disconnect(boolean serverGone)
	{
		lastMsg = null;
	}

	@Override
	public void sendMessage(JSONObject message) 
	{
		// Goes straight onto the local game's work queue, with no sending connection.
		localGame.receiveMessage(null, message);
	}

	@Override
	public void getLobby()
	{
	}

	@Override
	public void joinGame(String game)
	{
	}

	@Override
	public void cancelJoin()
	{	
	}

	@Override
	public boolean isGameRunning()
	{		
		if(lastMsg==null)
			return false;
		
		return true;
	}

	@Override
	public boolean isRemoteGame()
	{
		return false;
	}

	@Override
	public String getId() 
	{
		return "-1";
	}
	
	public String getLog()
	{
		String str = "";
		if(this.controller!=null)
			str = controller.getLog();
		
		return str;
	}
	
	@Override
	public void onData(JSONObject message)
	{	
		lastMsg = message;
		
		try 
		{ 
			// Stamps the message itself with the current epoch milliseconds before listeners see
			// it.
			message.put("recevied_time", System.currentTimeMillis());
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		mGameService.notifyListener(message);
	}
	
	public boolean rejoinGame()
	{
		boolean returnthis = false;
		try
		{
			// A copy made by reparsing the text is sent, so handlers cannot change the stored
			// lastMsg; any failure, such as no message yet, returns false.
			JSONObject copy = new JSONObject(lastMsg.toString()); //make a copy
			mGameService.notifyListener(copy);
			returnthis = true;
		} 
		catch (Exception e) 
		{ 
			returnthis = false;
		}
		
		return returnthis;
	}

	@Override
	public void start() 
	{
		localGame = new LocalGame(mPlayerCount, controller, null);  //just get it started
		this.localGame.localConnections.get(0).mListener = this;
		// Seat 0 is the human: it reports to this object, uses id -1 and waits for the user
		// instead of playing automatically.
		this.localGame.localConnections.get(0).mId = this.getId();
		this.localGame.localConnections.get(0).autoPlay = false;
		this.localGame.localConnections.get(0).mStrategy.mId = this.getId();
		mGameService.setUserStrategy( this.localGame.localConnections.get(0).mStrategy);
		
		localGame.start();

	}
	
	@Override
	public boolean restore()
	{
		Activity activity;
		try 
		{
			activity = mGameService.getActivity();
			
			if(activity == null)
				return false;
			
            String json;
            try (DataInputStream dis = new DataInputStream(activity.openFileInput(filename))) {
                json = dis.readUTF();
            }
    		// The file is deleted once read, so a saved game can be restored only once.
    		activity.deleteFile(filename);
            
    		JSONObject object = new JSONObject(json);
    		JSONObject model = object.getJSONObject("lastModelState");
    		JSONObject strategyObj;
    		
    		// The model is loaded before LocalGame is made, so the player ids read from it reach
    		// the new connections.
    		GameModel gameModel = controller.createModel();
    		controller.setGameModel(gameModel);
    		gameModel.deserialize(model);
    		this.lastMsg = model;
    		
    		
    		int playerCount = object.getInt("playerCount");
    		
    		gameType = object.getInt("gameType");
    		
    		this.mPlayerCount = playerCount;

    		String log = object.optString("log");
    		controller.setLog(log);
    		
    		localGame = new LocalGame(playerCount, controller, gameModel);  //just get it started
        	
        	// Strategies are restored by index from keys strategy0, strategy1 and so on; absent
        	// keys are skipped.
        	for(int i = 0; i< playerCount; i++)
        	{
        		String strategyName = "strategy" + i;
        		if(object.has(strategyName))
        		{
        			strategyObj = object.getJSONObject(strategyName);        		
        			localGame.localConnections.get(i).restoreStrategy(strategyObj);
        		}
        	}
        	
        	this.localGame.localConnections.get(0).mListener = this;
        	this.localGame.localConnections.get(0).mId = this.getId();
        	this.localGame.localConnections.get(0).autoPlay = false;
   
        	mGameService.setUserStrategy( this.localGame.localConnections.get(0).mStrategy);
	        
        	localGame.controller.transmitModel();
        	
		}
		catch (JSONException e)
		{
			return false;
		} 
		catch (IOException e)
		{
			return false;
		}
		return true;
	}
	
	public boolean save()
	{
		JSONObject rootObject = new JSONObject();
		try 
		{
			rootObject.put("gameType", gameType);			
			// The count comes from the live connection list, and at most mPlayerCount strategies
			// are written, e.g. strategy0 to strategy3 for four players.
			rootObject.put("playerCount", localGame.localConnections.size());
			rootObject.put("lastModelState", this.lastMsg);
			rootObject.put("log", controller.getLog());
			
			JSONObject strategyObj;
			
			for(int i = 0; i< mPlayerCount; i++)
			{
				if(localGame.localConnections.size() <= i)
					break;
				
				strategyObj = new JSONObject(); 
				localGame.localConnections.get(i).saveStrategy(strategyObj);				
				rootObject.put("strategy" + i, strategyObj);
			}
			
			String json = null;
			Activity activity = mGameService.getActivity();
			
			if(activity == null)
				return false;
			
    		activity.deleteFile(filename);	//delete previous version before writing the new one
    		
    		synchronized(rootObject)
    		{
    			json = rootObject.toString();   
    		}
    		
            // writeUTF stores a two-byte length and modified UTF-8, so the encoded JSON is limited
            // to 65535 bytes; restore reads it with readUTF.
            try (DataOutputStream dos = new DataOutputStream(activity.openFileOutput(filename, Context.MODE_PRIVATE))) {
                dos.writeUTF(json);
            }
            return true;
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public void back()
	{
		// The back command is sent as from id -1, and only once a game has started.
		JSONObject object = new JSONObject();
		try 
		{
			object.put("id", getId());
			object.put(MessageData.MSG_SRC, getId());
			object.put(MessageData.MSG_TYPE, MessageData.COMMAND_BACK);
			if(localGame!=null)
				localGame.receiveMessage(null, object);
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendChat(String message)
	{
		
	}

	@Override
	public boolean canChat() 
	{
		return false;
	}

	@Override
	public void endGame(boolean deleteState) 
	{
		lastMsg = null;
		if(localGame!=null)
			localGame.shutdown();
		
		// Deleting the file discards the saved game, so a later restore finds nothing.
		if(deleteState)
		{
			Activity activity = mGameService.getActivity();
			if(activity!= null)
				activity.deleteFile(filename);
		}
	}
}

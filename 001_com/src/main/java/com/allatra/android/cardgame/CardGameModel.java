package com.allatra.android.cardgame;

import android.util.Log;

import com.allatra.common.game.GameModel;

/**
 * The abstract card game model -- specific game play functions handled by subclass
 */
public abstract class CardGameModel implements GameModel
{
	protected int currentPlayer;
	public boolean[] away;
	/**
	 * One id per seat, 0-3. An empty string marks an open seat, and getIndex returns -1 for an
	 * unknown or null id.
	 */
	public String[] mIds = {"", "", "", ""};
	public StringBuilder mLog = new StringBuilder();
	public long timeoutDuration = 60; 
	public long modelTime;

	public CardGameModel()
	{
		// One flag per seat, all false at start.
		away = new boolean[4];
	}
	
	@Override
	public String getPlayer(int seat)
	{
		return mIds[seat];
	}
	
	/**
	 * Only the id is stored; name is not kept.
	 */
	public void addPlayer(int seat, String name, String id)
	{
		mIds[seat] = id; 
	}
		
	public void setCurrentPlayer(int player)
	{
		Log.e("SpadesGameModel", "" + player);
		
		currentPlayer = player;
	}
	
	public int getCurrentPlayer()
	{
		return currentPlayer;
	}

	/**
	 * Return the seat of the given player id or -1 if no player
	 * @param playerid
	 * @return
	 */
	public int getIndex(String playerid)
	{
		for (int i = 0; i < 4; i++)
		{
			if (mIds[i].equals(playerid))
				return i;
		}
		return -1;
	}
}

/*
 * Creates and starts the game interface that the activity talks to. Offline play uses a
 * LocalNetworkGame wrapping a SpadesGameController; when the remote client service is running, a
 * RemoteGame on the "/spades" paths is used instead. startLocalGame ends any running game, then
 * initFromPrefs creates the model and copies rule options from preferences, with keys prefixed by
 * game type, before the game starts.
 */
package com.allatra.android.spades;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.allatra.android.net.RemoteClient;
import com.allatra.gameengine.GameService;
import com.allatra.gameengine.LocalNetworkGame;
import com.allatra.gameengine.RemoteGame;
import com.allatra.spades.SpadesGameController;
import com.allatra.spades.SpadesGameModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SpadesGameService extends GameService 
{
	public SpadesGameService(SpadesActivity activity)
	{
		super();
		mActivity = activity;
	}

	/**
	 * spinnerPos 0 to 4 selects Partner, Cut Throat, Mirror, Suicide or Whiz; any other value
	 * leaves bidMode and partner as createModel set them and reads the "partner" keys. Mirror and
	 * Whiz take the partner flag from a preference that defaults to true.
	 */
	void initFromPrefs(SpadesGameController controller, int spinnerPos)
	{
		SpadesGameModel spades = (SpadesGameModel)controller.createModel();
		controller.gameModel = spades;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()); 
		String prefix = "partner";
		
		if (spinnerPos == 0)
		{
			spades.bidMode = SpadesGameModel.kNormal;
			spades.partner = true;
		}
		if (spinnerPos == 1)
		{
			spades.bidMode = SpadesGameModel.kNormal;
			prefix = "cuthroat";
			spades.partner = false;
		}
		if (spinnerPos == 2)
		{
			spades.bidMode = SpadesGameModel.kMirror;
			prefix = "mirror";
			spades.partner = prefs.getBoolean("mirrorPartner", true);
		}
		if (spinnerPos == 3)
		{
			spades.bidMode = SpadesGameModel.kSuicide;
			prefix = "suicide";
			spades.partner = true;
		}
		if (spinnerPos == 4)
		{
			spades.bidMode = SpadesGameModel.kWhiz;
			prefix = "whiz";
			spades.partner = prefs.getBoolean("whizPartner", true);
		}
		
		if (getActivity() == null)
			return;
		
		// Numeric options are stored as strings and parsed with Integer.decode, which throws
		// NumberFormatException on a non-numeric value.
		spades.leadOption = Integer.decode(prefs.getString(prefix.concat("lead"), "0"));
		spades.deck = Integer.decode(prefs.getString(prefix.concat("deck"), "0"));
		// Mirror and Whiz always use the normal deck, whatever the deck preference says.
		if (spinnerPos == 2 || spinnerPos == 4)
			spades.deck = SpadesGameModel.kNormalDeck;
		spades.breakSpadesOption = prefs.getBoolean(prefix.concat("breakSpades"), true);
		spades.blindNilOption = Integer.decode(prefs.getString(prefix.concat("blindNIl"), "0"));
		spades.bagPenaltyOption = prefs.getBoolean(prefix.concat("bagPenalty"), true);
		spades.bagsWorthAPoint = prefs.getBoolean(prefix.concat("bagsAPoint"), true);
		spades.nilScoringPolicy = Integer.decode(prefs.getString(prefix.concat("nilScoringPolicy"), "0"));
		spades.gameOverScore = Integer.decode(prefs.getString(prefix.concat("gameLength"), "500"));
		spades.mustBeatOpton = prefs.getBoolean(prefix.concat("mustBeat"), false);
		spades.tenFor200 = prefs.getBoolean(prefix.concat("trickBonus"), true);
	}

	
	/**
	 * Returns false on both paths. A running remote client service restores a remote game;
	 * otherwise a four-seat local game is restored.
	 */
	public boolean restore() 
	{
		if (RemoteClient.mServiceRunning)
		{
			mGameInterface = new RemoteGame(this, null, "/spades", "/spades/lobby");
			
			mGameInterface.restore();

			return false;
		}
		else
		{
			int playerCount = 4;
			
 			mGameInterface = new LocalNetworkGame(this, "-1", playerCount, new SpadesGameController());
 			mGameInterface.restore();
		}
		
		return false;
	}

	/**
	 * If the saved state has no playerCount, this returns false without creating an interface;
	 * otherwise it returns the result of restore.
	 */
	public boolean restoreLocalGame(JSONObject savedState) 
	{
		int playerCount = 0;
		try
		{
			playerCount = savedState.getInt("playerCount");
		}
		catch(JSONException e)
		{
			return false;
		}
		mGameInterface = new LocalNetworkGame(this, "-1", playerCount, new SpadesGameController());

		return mGameInterface.restore();
	}

	/**
	 * numPlayers is not read here, and the local game is always built with four seats. Any running
	 * game is ended with endGame(false) before the new controller is set up.
	 */
	@Override
	public void startLocalGame(int numPlayers, int spinnerPos ) 
	{
		if (mGameInterface != null && mGameInterface.isGameRunning())
			mGameInterface.endGame(false);
		
		SpadesGameController controller = new SpadesGameController();
		
		if (controller == null)
			return;
		
		initFromPrefs(controller, spinnerPos);
		mGameInterface = new LocalNetworkGame(this, "-1", 4, controller);
		mGameInterface.start();
	}

	
	@Override
	public void startRemoteGame(String botName) {
		mGameInterface = new RemoteGame(this, botName, "/spades", "/spades/lobby");
		mGameInterface.start();
	}
}

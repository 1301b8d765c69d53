/*
 * Runs the spades table screen: it turns bid-button taps and card clicks into JSON play commands
 * sent through the game service, and shows the bid or play prompts when asked. onCreate sets the
 * strategy and the notification settings before the superclass runs. After that it builds the bid
 * layout, the game-type spinner and a SpadesGameService. The spinner position is saved as
 * "gameType" and handed to startLocalGame when a new game begins. Bids, card plays and the
 * show-cards request all send id, action and MSG_TYPE set to COMMAND_PLAY, and each hides the bid
 * layout. updateScore fills the score banner from the model, relative to the local seat.
 */
package com.allatra.android.spades;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.bugsense.trace.BugSenseHandler;
import com.allatra.android.cardgame.CardSprite;
import com.allatra.android.cardgame.GameActivity;
import com.allatra.android.logger.AppLog;
import com.allatra.android.net.MessageData;
import com.allatra.android.net.RemoteClient;
import com.allatra.gameengine.CardDebug;
import com.allatra.graphicsengine.Renderable;
import com.allatra.spades.Card;
import com.allatra.spades.SpadesGameModel;
import com.allatra.spades.SpadesStrategy;
import com.facebook.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SpadesActivity extends GameActivity {
	/**
	 * Spinner labels; a label's position is the spinnerPos that SpadesGameService.initFromPrefs
	 * maps to a bid mode, so reordering them changes which rules each label starts.
	 */
	private final static String[] mStrings = new String[] {"Partner", "Cut Throat", "Mirror", "Suicide", "Whiz"};
	
	SpadesScoreBanner scoreBanner; 
		
	@Override
	public String getFacebookId() {
		return "199684516714307";
	}

	protected String getMarketURL() {
		return "market://details?id=com.allatra.android.spades";
	}

	SpadesTableView getView()
	{
		return (SpadesTableView)mCardView;
	}
	/**
	 * Clears the legal-play highlight on the local hand by passing a zero play mask, and hides the
	 * bid prompt. If a card sprite was hit, it animates that card on the view and sends it as a
	 * play command; a null click does only the clearing.
	 */
	@Override
	protected void handleClick(Renderable clicked) {		
		SpadesGameModel spades = (SpadesGameModel)mCardView.model;
		int pos = spades.getIndex(mCardView.playerId);
		long cards = spades.cards[pos];
		
		//turn off display of legal plays
		getView().toggleCards(cards, 0, false, -1);
		hidePrompts();
		CardSprite t = (CardSprite)clicked;

		if (t != null)
		{
			getView().playCard(mGameService.mGameInterface.getId(), t.getCardValue());
			Log.e("sending in Play", "playing card");
			playCard(t.getCardValue());
		}
	}
	@Override
	public void hidePrompts(){
		View bidLayout = findViewById(R.id.bidLayout);
		bidLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.log("SpadesActivity:onCreate");
		BugSenseHandler.setup(this, "842255cd");

		this.mStrategy = new SpadesStrategy();
		RemoteClient.icon = R.drawable.icon;
	    RemoteClient.intentClass = SpadesActivity.class;
	   
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    // The "orientation" key matches neither Spades branch of onSharedPreferenceChanged, so it
	    // never touches the table view, which lets it run before super.onCreate; the two view keys
	    // are applied only further down.
	    onSharedPreferenceChanged(prefs, "orientation");

		super.onCreate(savedInstanceState);
		setBidLayout(findViewById(R.id.bidLayout));

	    Spinner s = (Spinner) findViewById(R.id.gametype_spinner);

		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, mStrings);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adapter);
		// Restores the last chosen game type, falling back to index 0 (Partner) when none is
		// saved.
		s.setSelection(prefs.getInt("gameType", 0));
	    prefClass = GameSettings.class;
	    mGameService = new SpadesGameService(this);
    
	    createGameService();
	    	    
	    scoreBanner = (SpadesScoreBanner)findViewById(R.id.scoreHeader);
	    onSharedPreferenceChanged(prefs,  "upRightTrickCards");
	    onSharedPreferenceChanged(prefs, "animateBids");
	    
	    findViewById(R.id.remote).setVisibility(View.INVISIBLE);
	    findViewById(R.id.pending).setVisibility(View.INVISIBLE);
	    findViewById(R.id.local).setVisibility(View.INVISIBLE);
	    findViewById(R.id.progressFrame).setVisibility(View.INVISIBLE);
	    // The panels are hidden, and the local panel is shown again only when no game is running.
	    if (!mGameService.isGameRunning())
	    	showLocal();
	    Demographics.updateAdEngine(this);
	}
	/**
	 * Each matching key reads its own boolean, defaulting to false, and every key, matched or not,
	 * is then forwarded to the superclass.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key)
	{
		if (key.equals("upRightTrickCards"))
		{
			getView().upRight = sharedPreferences.getBoolean("upRightTrickCards", false);
		}
		if (key.equals("animateBids"))
		{
			getView().mAnimateBids = sharedPreferences.getBoolean("animateBids", false);
		}		
		super.onSharedPreferenceChanged(sharedPreferences, key);
	}

	/**
	 * Sends a card play: action 1 with the card index, tagged with the game interface id.
	 */
	public void playCard(int index)
	{
		JSONObject update = new JSONObject();
		try {
			update.put("id", mGameService.mGameInterface.getId());
			update.put("card", index);
			update.put("action", 1);
			update.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
			mGameService.sendMessage(update);

		} catch (JSONException e) {
		}
	}
	/**
	 * The action field carries the model's current state instead of a fixed code. Bid values are 0
	 * to 13 from the numbered buttons and 14 from blind nil.
	 */
	void sendBid(int bid)
	{
		hidePrompts();
		JSONObject update = new JSONObject();
		try {
			update.put("id", mGameService.getId());
			update.put("action", ((SpadesGameModel)mCardView.model).state);
			update.put("bid", bid);
			update.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
			mGameService.sendMessage(update);

		} catch (JSONException e) {
		}
	}

	
	/**
	 * The index of each button in IDs is the bid it sends, so nilbid sends 0 and thirteenBid sends
	 * 13; buttons missing from the layout are skipped. showBid relies on the same order to map
	 * legal-bid bits to buttons.
	 */
	void setBidLayout(View bidLayout)
	{
		int[] IDs = new int[]{R.id.nilbid, R.id.oneBid, R.id.twoBid, R.id.threeBid, R.id.fourBid, R.id.fiveBid, R.id.sixBid,
			R.id.sevenBid, R.id.eightBid, R.id.nineBid, R.id.tenBid, R.id.elevenBid, R.id.twevleBid, R.id.thirteenBid};
		
		bidLayout.findViewById(R.id.bidLayoutInner).bringToFront();
		
		for(int i = 0; i < IDs.length; i++)
		{
			Button b = (Button)bidLayout.findViewById(IDs[i]);
			if (b != null)
			{
				final int finalI = i == 0 ? 0 : i;
				b.setOnClickListener(new View.OnClickListener()
				{
					int mValue = finalI;
					public void onClick(View v) 
					{
						if (mValue == 0)
							mValue = 0;
						sendBid(mValue);
						hidePrompts();
					}
			    });
			}
		}
		final Button blindNil = (Button)bidLayout.findViewById(R.id.blindNil);
		final Button showCards = (Button)bidLayout.findViewById(R.id.showCards);
		blindNil.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Blind nil goes out as bid 14, one past the highest numbered bid.
				sendBid(14);
				hidePrompts();
			}
	    });
		showCards.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				JSONObject update = new JSONObject();
				try {
					update.put("id", mGameService.getId());
					// Show cards is sent as action 6 with no bid value.
					update.put("action", 6);
					update.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
					mGameService.sendMessage(update);

				} catch (JSONException e) {
				}
				hidePrompts();
			}
	    });
		
	}

	
	
	
	/**
	 * Returns without clearing anything when the card view or its mover does not exist yet.
	 */
	@Override
	public void setupGameViews()
	{
		if (mCardView == null || mCardView.mCardMover == null)
			return;
		mCardView.mCardMover.clearAll();
		getView().clearSprites();
		showPlayPrompt(false);
	}
	
	/**
	 * When blindNil is true, only the blind-nil choice layout is shown. Otherwise every numbered
	 * button is shown but enabled only when bit i of the legal-bid mask is set; for example, a
	 * mask of 0b110 enables only oneBid and twoBid. Under AUTOPLAY the strategy's bid is sent at
	 * once, or -1 when there is no strategy, and the layout is still made visible at the end.
	 */
	public void showBid(boolean blindNil) 
	{
		hidePrompts();
		
		View bidLayout = findViewById(R.id.bidLayout);
		if (bidLayout == null)
			return;
		bidLayout.requestLayout();
		View blindNilLayout = bidLayout.findViewById(R.id.bidBlind);
		View normalBidLayout = bidLayout.findViewById(R.id.normalBid);
		
		SpadesGameModel spades = (SpadesGameModel)mCardView.model;
		

		int suggestion = -1;
		SpadesStrategy strat = (SpadesStrategy)mStrategy;
		
		if (strat != null)
			suggestion = strat.getBid(spades);
		
		if (CardDebug.AUTOPLAY)
		{
			sendBid(suggestion);
		}
		else
		{
			
			if (blindNil)
			{
				blindNilLayout.setVisibility(View.VISIBLE);
				normalBidLayout.setVisibility(View.GONE);
			}
			else
			{
				blindNilLayout.setVisibility(View.GONE);
				normalBidLayout.setVisibility(View.VISIBLE);
			
				int[] IDs = new int[]{R.id.nilbid, R.id.oneBid, R.id.twoBid, R.id.threeBid, R.id.fourBid, R.id.fiveBid, R.id.sixBid,
						R.id.sevenBid, R.id.eightBid, R.id.nineBid, R.id.tenBid, R.id.elevenBid, R.id.twevleBid, R.id.thirteenBid};
		
				int i = 0;
				long legalBids = spades.getLegalBids(spades.getIndex(mCardView.playerId)); 
			
			
				for(i = 0; i < IDs.length; i++)
				{
					Button b = (Button)bidLayout.findViewById(IDs[i]);
					if (b != null)
					{
						long bit = (1 << i);
						if ((legalBids & bit) > 0)
						{
							b.setVisibility(View.VISIBLE);
							b.setEnabled(true);
						}
						else
						{
							b.setVisibility(View.VISIBLE);
							b.setEnabled(false);
						}
					
						if (CardDebug.SUGGESTION)
						{
							// With SUGGESTION on, the button whose index equals the strategy's bid
							// is drawn green and the rest black.
							if (suggestion == i)
								b.setTextColor(Color.GREEN);
							else
								b.setTextColor(Color.BLACK);
						}
					}
				}
			}
		}

		bidLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * When the autoPlay preference is on and exactly one play is legal, it finds that card by
	 * scanning suits 0 to 3 and ranks 0 to 14, plays it and returns without highlighting anything.
	 * Otherwise it highlights the legal plays and marks the suggested card, which stays -1 unless
	 * SUGGESTION is set.
	 */
	public void showPlayCard() {
		hidePrompts();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
			if (mCardView == null)
				return;
			
			SpadesGameModel spades = (SpadesGameModel)mCardView.model;
			int pos = spades.getIndex(mCardView.playerId);
			long cards = spades.cards[pos];
			long plays = spades.getLegalPlays(mCardView.playerId);
			boolean autoPlay = prefs.getBoolean("autoPlay", false);
			int suggestion = -1;
			if (autoPlay)
			{
				if (Long.bitCount(plays) == 1)
				{
					for(int i = 0; i < 4; i++)
					{
						for(int j = 0; j <= 14; j++)
						{
							if (Card.hasCard(plays, j, i))
							{
								int index = Card.make(i, j);
								getView().playCard(mGameService.mGameInterface.getId(), index);
								playCard(index);
								return;
							}
						}
					}
				}
			}
			if (CardDebug.SUGGESTION)
			{
				SpadesStrategy strat = (SpadesStrategy)mStrategy;
				if (strat != null)
					suggestion = strat.playCard(spades); 
				if (CardDebug.AUTOPLAY)
					playCard(suggestion);
			}
						
			getView().toggleCards(cards, plays, true, suggestion);
	}
	
	/**
	 * Only hides the summary when show is true; false leaves it as it is.
	 */
	public void showPlayPrompt(boolean show)
	{
		if (show)
			getView().summary.mVisible = false;
	}

	/**
	 * The spinner position is saved before the game starts so that onCreate restores it next time.
	 * The playerCount preference defaults to "2", and a non-numeric value makes Integer.parseInt
	 * throw. SpadesGameService.startLocalGame seats four players whatever count it is given.
	 */
	@Override
	protected void startNewGame() 
	{
		hideMainView();
		setupGameViews();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
		String playerCountString = prefs.getString("playerCount", "2");
         
	    Spinner s = (Spinner) findViewById(R.id.gametype_spinner);
	    int spinnerPos = s.getSelectedItemPosition();
	    
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt("gameType", spinnerPos);
	    editor.commit();
	    
	    int players = Integer.parseInt(playerCountString);

	    if (mGameService != null)
	    {
	    	mGameService.setListener(this);
	    	mGameService.startLocalGame(players, spinnerPos);
	    }
	
	}

	/**
	 * Saves the game first, then asks the strategy for a card during TRICK_TACKING and for a bid
	 * in any other state.
	 */
	@Override
	public void suggest() {
		mGameService.save();
		SpadesGameModel spades = (SpadesGameModel) mCardView.model;
		SpadesStrategy strat = (SpadesStrategy)mStrategy;
		if (strat == null)
			return;
		
		if (spades.state == SpadesGameModel.TRICK_TACKING)
		{
			strat.playCard(spades);
		}
		else
		{
			strat.getBid(spades);
		}
		
	}
	
	/**
	 * Partner games show two team columns; other games show four player columns. The columns are
	 * rotated so that column 0 is the local seat or team: in cut throat, seat 2 fills columns 0 to
	 * 3 from indexes 2, 3, 0, 1, and in partner play, seat 3 becomes team 1, giving columns 1, 0.
	 */
	public void updateScore(SpadesGameModel spades) 
	{
			
		if (spades == null || scoreBanner == null)
			return;
		
		scoreBanner.numPlayers = spades.partner ? 2 : 4;
		int playerIndex = spades.getIndex(mCardView.playerId);
		if (spades.partner)
			playerIndex = playerIndex % 2;
		for(int i = 0; i < scoreBanner.numPlayers; i++)
		{
			int index = (i + playerIndex) % scoreBanner.numPlayers;
			
			int bags = spades.bags[index];
			scoreBanner.bags[i] = Integer.toString(bags);
			scoreBanner.score[i] = Integer.toString(spades.scores[index]);
		}
		// For each team, columns 2 and 3 hold the combined tricksNeeded of the two partners (seats
		// s and s+2) and their combined tricks taken, left blank when the needed total is
		// negative.
		if (scoreBanner.numPlayers == 2)
		{
			for(int i = 0; i < 2; i++)
			{
				int myIndex = spades.getIndex(mCardView.playerId);
				int tricks = spades.tricksNeeded((myIndex + i) % 4) + spades.tricksNeeded((2 + (myIndex + i)) % 4);
				int bags = spades.tricks[(myIndex + i) % 4] + spades.tricks[(2 + (myIndex + i)) % 4];

				scoreBanner.score[i + 2] =  tricks >= 0 ? Integer.toString(tricks) : "";
				scoreBanner.bags[i + 2] =  tricks >= 0 ? Integer.toString(bags) : "";
 			}
		}
		scoreBanner.postInvalidate();
	}	
}

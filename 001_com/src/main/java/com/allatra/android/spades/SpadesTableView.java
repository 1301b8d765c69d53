/*
 * Draws a Spades table from a SpadesGameModel and handles the summary, chat, card art and
 * turn-timer overlays. Each updateBoard call rebuilds the renderer's sprite list from the model.
 * It runs updateSummary, then makeTrick, then awardTrick, then places and animates the four player
 * sprites. It then posts a UI-thread runnable that shows or hides the bid and play prompts. The
 * helpers share cardToSprite, lastTrickSprite, summary and mCardMover, and queue DisplayActions
 * onto mCardMover. summaryOn puts the mover into wait, and only a click on the summary releases
 * it.
 */
package com.allatra.android.spades;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.allatra.android.cardgame.Card;
import com.allatra.android.cardgame.CardBitmapFactory;
import com.allatra.android.cardgame.CardSprite;
import com.allatra.android.cardgame.CardTableView;
import com.allatra.android.cardgame.ChatSprite;
import com.allatra.android.cardgame.LastTrickSprite;
import com.allatra.android.cardgame.Pulse;
import com.allatra.android.cardgame.TrickDropTarget;
import com.allatra.android.cardgame.UserInfo;
import com.allatra.common.game.GameModel;
import com.allatra.graphicsengine.DisplayAction;
import com.allatra.graphicsengine.ImageSprite;
import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;
import com.allatra.graphicsengine.TextSprite;
import com.allatra.spades.SpadesGameModel;
import com.facebook.android.R;
import com.nullwire.trace.DefaultExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SpadesTableView extends CardTableView {
	/**
	 * Score summary overlay; it starts hidden and its z of 100000 puts it above the other sprites
	 * listed here.
	 */
	RoundSummarySprite summary = new RoundSummarySprite();
	/**
	 * Bid labels pulse only while this is true; otherwise ps.bid is just copied from the model.
	 */
	boolean mAnimateBids = false;
	Renderable.ClickListener summaryListener;
	TrickDropTarget dropTarget;
	/**
	 * mCards[0] == -1 means there is no last trick to show; endGame and updateSummary write -1 to
	 * reset it.
	 */
	LastTrickSprite lastTrickSprite = new LastTrickSprite();
	
	public SpadesTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		model = new SpadesGameModel();
		
		Bitmap dealer = BitmapFactory.decodeResource(this.getResources(), R.drawable.dealer);
		
		// Dealer marker is a 24 by 24 box scaled by ScreenDensity.Scale, so it keeps the same
		// physical size on every density.
		mDealerSprite = new ImageSprite(dealer, new Rect(0, 0, (int) (24.0f * ScreenDensity.Scale), (int) (24.0f * ScreenDensity.Scale)), null);
		mDealerSprite.z = zDealer;
		mDealerSprite.mClickable = false;
		
		dropTarget = new TrickDropTarget();
		dropTarget.mClickable = false;
		dropTarget.z = 1;
		summary.mClickable = true;
		summary.z = 100000;
		summary.mVisible = false;
		// A click hides the summary and clears the mover wait that summaryOn set. At GAME_OVER it
		// also ends the game and, if the local seat is away, disconnects and switches to local
		// play. The bounds check covers getIndex returning -1.
		summaryListener = new Renderable.ClickListener() {

			@Override
			public void onClick(Renderable sprite) {
				if (sprite == summary) {
					summary.mVisible = false;
					mCardMover.setWait(false);
					
					SpadesGameModel m = (SpadesGameModel) model;
					if (m.state == SpadesGameModel.GAME_OVER) {
						SpadesActivity a = (SpadesActivity) getContext();
						a.endGame(false);
						int index = m.getIndex(playerId);
						a.mGameService.endGame(false);
						if (index >= 0 && index < m.away.length && m.away[index]) {
							a.mGameService.disconnect(true);
							a.showLocal();
						}
					}
				}
				
			}
		};
		summary.setOnClickListener(summaryListener);
	}
	

	
	@Override
	public GameModel getGameModel() {
		return model;
	}
	
	@Override
	public void updateChat(String playerId, String text) {
		// Each player keeps one ChatSprite, created on first message 20 scaled units above their
		// player sprite; if the player sprite does not exist yet, the message is dropped.
		ChatSprite cs = null;
		if (chatSpriteMap.containsKey(playerId)) {
			cs = chatSpriteMap.get(playerId);
		} else {
			SpadesPlayerSprite ps = (SpadesPlayerSprite) playerSpriteMap.get(playerId);
			if (ps == null) {
				return;
			}
			cs = new ChatSprite();
			cs.x = ps.x;
			cs.y = ps.y - 20.0f * ScreenDensity.Scale;
			cs.z = 99500;
			chatSpriteMap.put(playerId, cs);
		}
		
		// Bubbles whose x lies in the right quarter of the view are flagged rightBased; e.g. with
		// viewWidth 800, x 650 is right-based and x 500 is not.
		if (cs.x > viewWidth * 0.75) {
			cs.rightBased = true;
		} else {
			cs.rightBased = false;
		}
		
		cs.SetChatString(text);
		postUpdateBoard();
	}

	@Override
	public void updateBoard() {
		synchronized (this) {
			if (spriteRenderer == null) {
				return;
			}
			

			// The list is built fresh on every call and assigned to spriteRenderer.mSprites near
			// the end, replacing the previous list.
			List<Renderable> list = new ArrayList<Renderable>();
			
			 // Chat sprites with no text are left out of the list.
			 for (ChatSprite cs : chatSpriteMap.values()) {
				 if (cs.getChatString() != null) {
					list.add(cs);
				 }
			 }
			 list.add(mBackgroundSprite);
			
	    	SpadesGameModel spadesModel = (SpadesGameModel) this.model;
	    	int localId = spadesModel.getIndex(this.playerId);
	    	int currentPlayer = spadesModel.getCurrentPlayer();
	    	int state = spadesModel.state;
	    	int trickWinner = spadesModel.trickWinner;
	    	 
			// A negative index means playerId holds no seat; then nothing below runs and the
			// renderer keeps its old list.
			if (localId >= 0) {
				long cards = spadesModel.cards[localId];
				
				if (spadesModel.away[localId]) {
					Log.e("Away", "away " + localId + " current " + currentPlayer);
				}
				
				boolean onTheirWay = spadesModel.away[localId];
				// At GAME_OVER the away flag is ignored so the away prompt is hidden.
				if (spadesModel.state == SpadesGameModel.GAME_OVER) {
					onTheirWay = false;
				}
				final boolean isAway = onTheirWay;
				SpadesActivity activity = (SpadesActivity) this.getContext();
				
				activity.showAwayPrompt(isAway);
				
				// Away players are played quickly; restore the preferred speed when they return.
				if (spadesModel.away[localId]) {
					mSpeed = 0.2f;
				} else if (mSpeed == 0.2f) {
					mSpeed = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(activity)
							.getString("speed_preference", "1.0"));
				}
				
				updateSummary(spadesModel, localId);
				updateDealerSprite(spadesModel.dealer, spadesModel.getCurrentPlayer(), localId);
				dropTarget.x = (viewWidth - dropTarget.mWidth) / 2.0f;
				dropTarget.y = trickCenterY - dropTarget.mHeight / 2.0f;
				
				list.add(dropTarget);
				list.add(lastTrickSprite);
				list.add(summary);
				list.add(mDealerSprite);
				if (lastTrickSprite.mCards[0] != -1) {
					lastTrickSprite.mVisible = true;
				} else {
					lastTrickSprite.mVisible = false;
				}
				
				// One row is used while bidding, with six or fewer cards, or when mCardRows is 1;
				// e.g. 13 cards during play with mCardRows 2 gives two rows.
				boolean vertical = spadesModel.state == SpadesGameModel.BIDDING || Card.count(cards) <= 6 || mCardRows == 1;
				layoutPlayerCards(list, cards, spadesModel.showCards[localId], vertical ? 1 : 2); 
				// makeTrick runs before awardTrick so the trick's sprites are in cardToSprite when
				// awardTrick collects them.
				makeTrick(list, spadesModel, localId);
				
				awardTrick(list, spadesModel, localId);
				
				// The first bid pulse starts after 750*mSpeed ms and each later one 800*mSpeed ms
				// after the previous; at mSpeed 1 that is 750, 1550 and 2350 ms.
				int timeout = (int)(750.0f * mSpeed);
				
				// i is the screen position, with p0 the local player; seat rotates it into model
				// order, e.g. localId 2 gives seats 2, 3, 0, 1.
				for (int i = 0; i < 4; ++i) {
					int seat = (i + localId) % 4;
					String sid = spadesModel.mIds[seat];
					PlayerInfo pi = mLocationMap.get("p" + i);
					
					SpadesPlayerSprite ps;
					if (playerSpriteMap.containsKey(sid)) {
						ps = (SpadesPlayerSprite) playerSpriteMap.get(sid);
					} else {
						ps = new SpadesPlayerSprite(getContext());
						spriteRenderer.addSprite(ps);
						playerSpriteMap.put(sid, ps);
					}
					list.add(ps);
					
					ps.name = spadesModel.mIds[seat];
					ps.numCards = Card.count(spadesModel.cards[seat]);
					UserInfo.Info info = UserInfo.getUser(sid);
					
					
					if (info != null) {
						ps.name = info.name;
						if (info.avatar != null) {
							ps.avatar = info.avatar;
						}
					}
					
					// The local hand is drawn as card sprites, so the player badge shows no card
					// count for it.
					if (seat == localId) {
						ps.numCards = 0;
					}
					
					ps.tricks = spadesModel.tricks[seat];
					ps.x = pi.x;
					ps.y = pi.y;
					ps.z = zPlayer;
					ps.name = "";
					ps.topOffset = pi.topOffset * ScreenDensity.Scale;
					// A label is made only when the bid changed, is non-negative and no trick
					// cards are on the table. A bid of 14 reads "Blind" and 0 reads "Nil".
					if (mAnimateBids && ps.bid != spadesModel.bids[seat] && spadesModel.bids[seat] >= 0 && this.trickCards == 0) {
						String bids = "" + spadesModel.bids[seat];
						if (spadesModel.bids[seat] == 14) {
							bids = "Blind";
						}
						if (spadesModel.bids[seat] == 0) {
							bids = "Nil";
						}
						TextSprite bidSprite = new TextSprite(bids);
						bidSprite.x = ps.x + 10 * ScreenDensity.Scale;
						
						float centerX = ps.x;
						
						if (centerX < 0) {
							centerX = 0;
						}
						
						// Players right of 250 scaled units get the label ending at their x,
						// measured by the text width, so it stays on screen.
						if (centerX > 250 * ScreenDensity.Scale) {
							bidSprite.x = centerX - bidSprite.mPaint.measureText(bids);
						}
						
						float centerY = ps.y;
						
						if (centerY < 0 ) {
							centerY = 0;
						}
						bidSprite.y = centerY + 40 * ScreenDensity.Scale;
						bidSprite.z = zBid;
						spriteRenderer.addSprite(bidSprite);
						// Even positions (local player and the seat opposite) are red and odd
						// positions blue.
						if ((i % 2) == 0) {
							bidSprite.mPaint.setColor(Color.RED);
						} else {
							bidSprite.mPaint.setColor(Color.BLUE);
						}
						
						Pulse pulse = new Pulse(bidSprite, bidSprite.x, bidSprite.y, 0.0f, 1.0f, 
												bidSprite.x, bidSprite.y, 0.0f, 0.75f,
												 timeout, (long) (500 * mSpeed), spriteRenderer);
						mCardMover.add(pulse);
						timeout = (int) (timeout + 800.0f * mSpeed);
						
					}
					// The bid is stored after the comparison above so each new bid animates only
					// once.
					ps.bid = spadesModel.bids[seat];
					ps.vertical = i == 1 || i == 3;
				}
				
				// blindDealer is true when the local hand is not shown, and is passed to showBid.
				final boolean blindDealer = !spadesModel.showCards[localId];
				if (activity != null) {
					// The runnable uses currentPlayer, state and trickWinner as captured during
					// this update. On the local turn with no trick awaiting award, state 0 shows
					// the bid prompt unless away and state 1 shows the play prompt and arms
					// dropTarget. Otherwise prompts are hidden and dropTarget disarmed.
					final Runnable show = new Runnable() {
						public void run() {
				    		SpadesActivity a = (SpadesActivity) getContext();
						
							if (a != null) {
								if (currentPlayer == localId && trickWinner < 0) {
									switch (state) {
										case 0:
											if (!isAway) {
												a.showBid(blindDealer);
											}
											break;
										case 1:
											a.showPlayCard();
											dropTarget.play = true;
											break;
									}
								} else {
									a.hidePrompts();
									dropTarget.play = false;
								}
							}
						}
					};
				
					if (show != null && activity != null) {
						activity.runOnUiThread(show);
					}
				
					// The score is refreshed when the local hand holds all 13 cards.
					if (spadesModel != null && activity != null && Card.count(cards) == 13) {
						activity.updateScore(spadesModel);
					}
				
					spriteRenderer.mSprites = list;
					updateProgress();
					requestRender();
				}
				
			}

		}
		
	}
	
	
	/**
	 * Does nothing until trickWinner is set. It gathers the existing sprites of the trick cards
	 * and queues two actions. The first slides each sprite by the winner position's award offset
	 * over 300*mSpeed ms, then updates score and the last-trick sprite. The second drops the
	 * sprites from cardToSprite.
	 */
	void awardTrick(List<Renderable> list, final SpadesGameModel model, final int localId) {

		if (model.trickWinner < 0) {
			return;
		}
		// Converts the winning seat to a screen position; adding 4 keeps the sum non-negative
		// before %, e.g. trickWinner 1 with localId 3 gives (4+1-3)%4 = 2.
		int winner = Math.abs(4 + model.trickWinner - localId) % 4;
		PlayerInfo playerInfo = mLocationMap.get("p" + winner);
		
		final ArrayList<CardSprite> cardSprites = new ArrayList<CardSprite>();
		lastTrickSprite.awardSeat = winner;
		lastTrickSprite.twosHigh = model.deck == SpadesGameModel.k2WildDeck;
		
		for (int i = 0; i < 4; ++i) {
			int card = model.trick[i];
			
			int player = Math.abs(4 + i - localId) % 4;
			if (card >= 0) {
				if (cardToSprite.containsKey(card)) {
					CardSprite sprite = cardToSprite.get(card);
					cardSprites.add(sprite);
				}
			}
		}	
		
		DisplayAction moveCards = new DisplayAction(new Runnable() {
			@Override
			public void run() {
				
				for (CardSprite sprite : cardSprites) {
					int timeout = (int)(300.0f * mSpeed);
					moveTo(sprite, sprite.x + playerInfo.awardX, sprite.y + playerInfo.awardY, sprite.z, sprite.angle, timeout);
				}
				
	    		SpadesActivity a = (SpadesActivity) getContext();
				a.updateScore(model);
				updateLastTrickSprite(model, localId);
			}
		}, true, true, "Award Trick 1");
		
		DisplayAction removeCards = new DisplayAction(new Runnable() {
			@Override
			public void run() {
				for (CardSprite sprite : cardSprites) {
					cardToSprite.remove(sprite.getCardValue());
				}
			}
		}, true, true, "Award Trick 2");
		
		// Both actions go through addPendingFront, removeCards first and moveCards second.
		mCardMover.addPendingFront(removeCards);
		mCardMover.addPendingFront(moveCards);
	}	

	int trickCards;
	
	/**
	 * Copies the trick rotated into screen positions, e.g. with localId 1, trick[1] lands in
	 * mCards[0] and trick[0] in mCards[3].
	 */
	void updateLastTrickSprite(SpadesGameModel model, int localId) {
		int winner = Math.abs(4 + model.trickWinner - localId) % 4;
		lastTrickSprite.awardSeat = winner;
		lastTrickSprite.twosHigh = model.deck == SpadesGameModel.k2WildDeck;
		for (int i = 0; i < 4; ++i) {
			int card = model.trick[i];
			
			int player = Math.abs(4 + i - localId) % 4;
			lastTrickSprite.mCards[player] = card;
		}
	}
	
	
	/**
	 * Walks the trick in play order from startPlayer and counts cards into trickCards, which
	 * updateBoard checks before animating bids. It reuses a card's sprite or creates one at its
	 * player's position. Each later card gets z 5 higher so it lies on top.
	 */
	void makeTrick(List<Renderable> list, final SpadesGameModel model, final int localId) {
		trickCards = 0;
		float timeout = 0;
		// No start player means no trick, so trickCards stays 0.
		if (model.startPlayer < 0) {
			return;
		}
		for (int i = 0; i < 4; ++i) {
			int num = (i + model.startPlayer) % 4;
			int player = Math.abs(4 + num - localId) % 4;
			int card = model.trick[num];
			
			if (card >= 0) {
				++trickCards;
				CardSprite sprite; 
				
				if (cardToSprite.containsKey(card)) {
					sprite = cardToSprite.get(card);
				} else {
					PlayerInfo info = mLocationMap.get("p" + player);
					sprite = createCardSprite(card, (int) info.x, (int) info.y);
					spriteRenderer.addSprite(sprite);
					cardToSprite.put(card, sprite);
				}
				
				list.add(sprite);
				PlayerInfo info = mLocationMap.get("p" + player);
				sprite.z = zTrick + i * 5;
				// A card still animating is left alone but delays the moves of later cards by
				// 300*mSpeed ms.
				if (mCardMover.animated(sprite)) {
					timeout += mSpeed * 300;
				} else {
					float angle = info.trickAngle;
					// upRight lays every trick card flat instead of at its position's trickAngle.
					if (upRight) {
						angle = 0f;
					}
					sprite.mScale = mTrickScale;
					sprite.mClickable = false;
					
					moveTo(sprite, info.trickX, info.trickY, sprite.z, angle, (long) timeout);
				}
			}
		}

		
	}



	@Override
	public void endGame() {
		clearSprites();
		lastTrickSprite.mCards[0] = -1;
		summary.mVisible = false;
	}
	
	/**
	 * At HAND_OVER or GAME_OVER, fills lookup so summary rows follow the local player's view. In
	 * partner games rows 0 and 1 are the local pair, row 2 their team entry, rows 3 and 4 the
	 * opponents, and row 5 their team; e.g. localId 1 gives 1, 3, 5, 2, 0, 4. Solo games rotate
	 * the four players and set rows 4 and 5 to 5.
	 */
	void updateSummary(SpadesGameModel model, int localId) {
		final SpadesActivity activity = (SpadesActivity) getContext();
		
		if (model.state == SpadesGameModel.HAND_OVER || model.state == SpadesGameModel.GAME_OVER) {
			final SpadesGameModel runModel = model;
			
			for (int i = 0; i < 4; ++i) {
				lastTrickSprite.mCards[i] = -1;
				lastTrickSprite.mVisible = false;
			}
			
			summary.mPartner = model.partner;
			summary.data = model.scoreSummary;
			if (model.partner) {
				summary.lookup[0] = localId;
				summary.lookup[1] = (localId + 2) % 4;
				summary.lookup[2] = 4 + localId % 2;
				summary.lookup[3] = (localId + 1) % 4;
				summary.lookup[4] = (localId + 3) % 4;
				summary.lookup[5] = 4 + (localId + 1) % 2;
			} else {
				summary.lookup[0] = localId;
				summary.lookup[1] = (localId + 1) % 4;
				summary.lookup[2] = (localId + 2) % 4;
				summary.lookup[3] = (localId + 3) % 4;
				summary.lookup[4] = 5;
				summary.lookup[5] = 5;				
			}
			if (model.partner) {
				// Partner games give a team slot, e.g. localId 1 and gameWinner 1 gives (1+1)%2 =
				// 0. Solo games give a screen position, e.g. gameWinner 0 and localId 3 gives 1.
				// No winner gives -1.
				summary.winner = model.gameWinner >= 0 ? (localId + model.gameWinner) % 2 : -1;
			} else {
				summary.winner = model.gameWinner >= 0 ? (4 + model.gameWinner - localId) % 4 : -1;
			}
			
			DisplayAction summaryOn = new DisplayAction(new Runnable() {
				@Override
				public void run() {
		    		final SpadesActivity a = (SpadesActivity) getContext();
		    		if (a == null) {
		    			return;
		    		}
					// The mover waits until the summary is clicked; the click listener clears the
					// wait.
					mCardMover.setWait(true);
					summary.mVisible = true;
					a.updateScore(runModel);
				}
			}, true, true, "Show Hand Over");
			
			// Away players skip the summary except at game over.
			if (!model.away[localId] || model.state == SpadesGameModel.GAME_OVER) {
				mCardMover.addPendingFront(summaryOn);
			}
			
			if (model.state == SpadesGameModel.GAME_OVER) {
				activity.showAwayPrompt(false );
			}
			
		} else {
			summary.mVisible = false;
		}
		// The summary is resized to the whole view on every update, shown or not.
		summary.mWidth = this.getWidth();
		summary.mHeight = this.getHeight();
		
	}






	/**
	 * posted is true while a delayed updateProgress is pending, so at most one is queued.
	 */
	boolean posted = false;
	int lastRound = -1;
	
	/**
	 * Runs only when turns have a timeout. The current player's sprite gets the percent of
	 * timeoutDuration elapsed since lastClientTime, capped at 100; e.g. 15000 of 30000 ms gives
	 * 50. Other players get -1. It reschedules itself every second until gameWinner is set.
	 */
	void updateProgress() {
		final SpadesGameModel gameModel = (SpadesGameModel) model;
		if (gameModel.timeoutDuration > 0) {
			for (int i = 0; i < 4; ++i) {
				String sid = gameModel.mIds[i];
				if (playerSpriteMap.containsKey(sid)) {
					SpadesPlayerSprite ps = (SpadesPlayerSprite) playerSpriteMap.get(sid);
					if (ps == null) {
						continue;
					}
					if (gameModel.getCurrentPlayer() == i) {
						long elapsed = System.currentTimeMillis() - lastClientTime;
						float progress = (float) (100L * elapsed);
						progress /= gameModel.timeoutDuration;
						if (progress > 100) {
							progress = 100;
						}
						ps.progress = (int)progress;
					} else {
						ps.progress = -1;
					}
				}
				
			}
			requestRender();
			if (gameModel.gameWinner < 0) {
				if (!posted) {
					posted = true;
					Runnable r = new Runnable() {
						public void run() {
							posted = false;
							updateProgress();
						}
					};
					this.postDelayed(r, 1000);
				}
			} else {
				posted = false;
			}
		}
		
	}

	@Override
	public Bitmap getCardBitmap(int value) {
		
		
		// Blocks the calling thread, polling every 10 ms, until the card bitmaps are loaded.
		while (!CardBitmapFactory.mCardsLoaded) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		int rank = Card.getRank(value);
		int suit = Card.getSuit(value);
		SpadesGameModel gameModel = (SpadesGameModel) model;
		int index = -1;
		// Normal decks index directly. Joker decks send ranks 13 and 14 to images 52 and 53. The
		// 2-wild deck raises the rank by one, except suit 0 ranks 12 to 15, which map to rank 0 of
		// suits 3, 2, 1 and 0.
		if (gameModel.deck == SpadesGameModel.kNormalDeck) {
			index = CardBitmapFactory.getCardBitmapIndex(value);
		} else if (gameModel.deck == SpadesGameModel.kJokerDeck) {
			if (rank == 13) {
				index = 52;
			} else if (rank == 14) {
				index = 53;
			} else {
				index = CardBitmapFactory.getCardBitmapIndex(value);
			}
		} else if (gameModel.deck == SpadesGameModel.k2WildDeck) {
			if (suit != 0) {
				index = CardBitmapFactory.getCardBitmapIndex(Card.make(suit, rank + 1));
			} else {
				if (rank <= 11) {
					index = CardBitmapFactory.getCardBitmapIndex(Card.make(suit, rank + 1));
				} else 	if (rank == 12) {
					index = CardBitmapFactory.getCardBitmapIndex(Card.make(3, 0));
				} else 	if (rank == 13) {
					index = CardBitmapFactory.getCardBitmapIndex(Card.make(2, 0));
				} else 	if (rank == 14) {
					index = CardBitmapFactory.getCardBitmapIndex(Card.make(1, 0));
				} else 	if (rank == 15) {
					index = CardBitmapFactory.getCardBitmapIndex(Card.make(0, 0));
				}
			}
		}
		
		
		// An index outside 0..53 throws an Error. An in-range index missing from mCardBitmaps is
		// reported with the index and serialized model, and null is returned.
		if (index >= 0 && index < 54) {
			try {
				return CardBitmapFactory.mCardBitmaps[index];
			} catch (ArrayIndexOutOfBoundsException e) {
				DefaultExceptionHandler r = new DefaultExceptionHandler(null);
				
				StringBuilder builder = new StringBuilder();
				builder.append("index " + index);
				builder.append("\n");
				try {
					builder.append(this.model.serialize().toString());
				} catch (JSONException e1) {
				}
				builder.append("\n");
				if (e != null) {
					builder.append(e.toString());
				}
				String s = builder.toString();
				if (s == null) {
					s = "no String";
				}
				Exception e2 = new Exception(s);
				r.caughtException(Thread.currentThread(), e2, "SpadesActivy::getCardBitmap");
				return null;
			}
		} else {
			throw new Error("Message trying to load index " + index);
		}
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A NullPointerException from the base handler is rethrown as an Error with a fixed
		// message.
		try {
			return super.onTouchEvent(event);
		} catch (NullPointerException e) {
            throw new Error("Null Pointer in onTouchEvent");
		}
	}



	/**
	 * Cancels any running animation on the card's sprite and applies the play to the model. It
	 * clears trickWinner so the next board update does not award the trick again, then posts a
	 * redraw.
	 */
	public void playCard(String id, int value) {
		SpadesGameModel m = (SpadesGameModel) model;
		if (m == null) {
			return;
		}
		if (this.cardToSprite.containsKey(value)) {
			CardSprite sprite = this.cardToSprite.get(value);
			mCardMover.cancelAnimation(sprite);
		}
		m.playCard(id, value);
		m.trickWinner = -1;
		postUpdateBoard();
	}
}

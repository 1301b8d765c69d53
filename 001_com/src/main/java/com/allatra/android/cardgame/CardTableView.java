/*
 * Abstract base view for a four-seat card table: it builds card sprites from the static bitmaps in
 * CardBitmapFactory, lays hands out in rows, places the dealer token, and queues animations and
 * delayed actions on a CardMover. onSizeChanged fixes the setup order: it stores the view size,
 * rebuilds the tiled background, computes card size and the per-seat PlayerInfo entries in
 * mLocationMap, loads cards if needed, then posts a board update. Card sprites are cached in
 * cardToSprite by card value, so later layouts and toggleCards reuse the same sprite. Subclasses
 * supply updateBoard and getGameModel, and freeResources, run on detach, empties the renderer,
 * sound pool and maps.
 */
package com.allatra.android.cardgame;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.Log;

import com.allatra.common.game.GameModel;
import com.allatra.gameengine.GameView;
import com.allatra.graphicsengine.CardMover;
import com.allatra.graphicsengine.DisplayAction;
import com.allatra.graphicsengine.ImageSprite;
import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;
import com.allatra.graphicsengine.SimpleCanvasRenderer;
import com.allatra.graphicsengine.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public abstract class CardTableView extends GameView 
{	
	/**
	 * Keys that playSound looks up in soundPoolMap.
	 */
	public static final int SOUND_DEAL = 1;
	public static final int SOUND_PLAYDOMINO = 2;
	public static final int SOUND_AWARDTRICK = 3;
	
	public boolean mPlaySound = true;
	protected int mCardRows;
	protected float mTrickScale = 1.0f;
	protected ImageSprite mBackgroundSprite;
	
	public String playerId;
	public GameModel model;
	
	protected int zBid = 5000;			// Z ordering for player layers
	protected int zDealer = 4000;		// Z ordering for player layers
	protected int zPlayer = 100;
	/**
	 * Field initialisers run in declaration order, so this copies zDealer and starts at 4000.
	 */
	protected int zTrick = zDealer;
	

	

	
	GameActivity mActivity;
	
		
	protected Bitmap mBackground = null;
	protected ImageSprite mDealerSprite;

	
    /**
     * Filled by layoutPosition with keys "p0" to "p3"; by their coordinates p0 is the bottom seat,
     * p1 left, p2 top and p3 right.
     */
    protected HashMap<String, PlayerInfo> mLocationMap = new HashMap<String, PlayerInfo>();
	
	protected int trickCenterX;
	protected int trickCenterY;
	
	
	ImageSprite trickCards[] = new ImageSprite[4];
	
	public boolean upRight;
	
	/**
	 * Set in onSizeChanged before layoutPosition reads it.
	 */
	int viewHeight = 0;

	public int seatOffset;
	
	int zOffset = 0;
	
	/**
	 * One sprite per card value, created on first use in layoutPlayerCards and read by
	 * toggleCards; clearSprites and freeResources empty it.
	 */
	protected HashMap<Integer, CardSprite> cardToSprite = new HashMap<Integer, CardSprite>();
	protected HashMap<String, PlayerSprite> playerSpriteMap = new HashMap<String, PlayerSprite>();
	protected HashMap<String, ChatSprite> chatSpriteMap = new HashMap<String, ChatSprite>();
	
	ArrayList<Renderable> oldSprites = new ArrayList<Renderable>();
	ArrayList<Renderable> playerBones = new ArrayList<Renderable>();
	
	int lastRound = 0;
	int lastSize = 0;
	int lastHandSize = 0;
	
	/**
	 * Vertical pixels by which card rows overlap each other; layoutPosition resets it to 20 dp, or
	 * to 0 on a tall table.
	 */
	protected int overlap = 15;
	
	
	
    /******
     * Base class for card table views. This is mostly for creating and animating cards and displaying player
     * information.
     *****/
    
  
    
	
    
    protected int suitSortValue[] = { 0, 1, 2, 3 };
    /**
     * Each row is a permutation of 0..3 giving the sort position of each suit; setSuitOrder picks
     * a row by index 0 to 7. For row 1, {0, 3, 2, 1}, suits sort in the order 0, 3, 2, 1.
     */
    protected int suitSortValues[][] = 
    { 
    		{ 0, 1, 2, 3 },
    		{ 0, 3, 2, 1 },
    		{ 2, 1, 0, 3 },
    		{ 2, 3, 0, 1 },
    		{ 1, 0, 3, 2 },
    		{ 3, 0, 1, 2 },
    		{ 1, 2, 3, 0 },
    		{ 3, 2, 1, 0 },
    };
    
	/**
	 * mCardMover must exist before init registers it as the event handler. The static card size is
	 * multiplied by the density here and is recomputed later by layoutPosition.
	 */
	public CardTableView( Context context, AttributeSet attrs) 
	{
		super( context, attrs );

		Log.d("CardView", "CardView");

		mCardMover = new CardMover(this);
		initSounds();
		CardBitmapFactory.cardHeight = (int) (CardBitmapFactory.cardHeight * ScreenDensity.Scale);
		CardBitmapFactory.cardWidth = (int) (CardBitmapFactory.cardWidth * ScreenDensity.Scale);
		init();
		
	}
	
    private void initSounds() 
    {
    	// At most 4 streams play at once, on the system audio stream.
    	soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 100);
    	soundPoolMap = new HashMap<Integer, Integer>(); 
	}

	/**
	 * The background sprite is added back after clearing so the table is still drawn; both sprite
	 * maps are emptied, so the next layout creates fresh sprites.
	 */
	public void clearSprites()
    {
    	zOffset = 0;
    	spriteRenderer.clearSprites();
    	if (mBackgroundSprite != null)
    		spriteRenderer.addSprite(mBackgroundSprite);
    	
    	this.cardToSprite.clear();
    	playerSpriteMap.clear();
    	this.requestRender();
    }
    
    /*****
     * 
     * Creates a card sprite. The sprite starts hidden.
     * @param cardValue - Card index for the card being created
     * @param x - x location 
     * @param y - y location
     * @return the sprite, or null if the card bitmaps did not finish loading
     */
	protected CardSprite createCardSprite(int cardValue, int x, int y) 
	{
		int width, height;
		int cardHeight = CardBitmapFactory.cardHeight;
		width = CardBitmapFactory.cardWidth;
		height = cardHeight;
		Rect rect = new Rect(0, 0, width, height);
		// Polls up to 200 times with 50 ms waits, roughly 10 seconds, for the card bitmaps to
		// load; wait must be called while holding this monitor, and an interrupt just moves on to
		// the next poll.
		int waits = 200;
		while (!CardBitmapFactory.mCardsLoaded && waits > 0)
		{
			synchronized (this)
			{
				waits--;
				try 
				{
					this.wait(50);
				}
				catch (InterruptedException e) 
				{
				}
			}
		}
		// Callers such as layoutPlayerCards treat null as "skip this card".
		if (!CardBitmapFactory.mCardsLoaded)
			return null;
		
		Bitmap bitmap = getCardBitmap(cardValue);
		if (bitmap == null)
		{
			bitmap = getCardBitmap(cardValue);
		}
		// The source rect follows the bitmap's own size, while mWidth and mHeight below set the
		// drawn size from the current card size.
		if (bitmap != null)
		{
			rect.right = bitmap.getWidth();
			rect.bottom = bitmap.getHeight();
		}
		else
		{
			rect.right = CardBitmapFactory.cardWidth;
			rect.bottom = CardBitmapFactory.cardHeight;
		}
		CardSprite card = new CardSprite(bitmap, rect, null, this);
		// The card back is what is drawn while the sprite's hidden flag is set.
		card.mHiddenBitmap = CardBitmapFactory.mCardBack;
		card.cardValue = cardValue;
		// Starts at depth 400; layoutCards later assigns depths from 500 upward.
		card.z = 400;
	    card.x = x;
	    card.y = y;
	    card.mWidth = CardBitmapFactory.cardWidth;
	    card.mHeight = CardBitmapFactory.cardHeight;
	    card.mVisible = false;
	    
		return card;
	}
	
	/**
	 * Builds a tiled background sized to the view, capped at 2000x2000, and returns early while
	 * the view has no size yet. The old background sprite is removed and its bitmap recycled
	 * before the new one is added; the inner synchronized block re-enters the same monitor.
	 */
	@Override
	protected void createbackground()
	{
		int height, width;
		synchronized(this)
		{
			height = this.getHeight();	
			width = this.getWidth();
		
			if (height <= 0 || width <= 0)
				return;
			
			if (height > 2000) height = 2000;	// Limit the background to 2000x2000 in size.
			if (width > 2000) width = 2000;
			idle();
			
			if (spriteRenderer != null && mBackgroundSprite != null) 
			{
				spriteRenderer.removeSprite(mBackgroundSprite);
				mBackgroundSprite.mBitmap.recycle();
				mBackgroundSprite = null;
			}
			ImageSprite bg = new ImageSprite(BitmapFactory.decodeResource(getResources(), backgroundId), new Rect(0, 0, width, height), null);
			bg.tile = true;
			
			synchronized(this)
			{
				mBackgroundSprite = bg;
				
				bg.mClickable = false;
				bg.z = 0;
				if (spriteRenderer != null)
				{
					spriteRenderer.addSprite(bg);
					this.requestRender();
				}
			}
		}

	}
	
    /**
     * Ignores both arguments here and only requests a redraw.
     */
    public void enablePlayerCards(long cards, int numToDiscard)
     {
     	requestRender();
     }
    
	/**
	 * May return null when the bitmap for that index is missing; createCardSprite handles that
	 * case.
	 */
	public Bitmap getCardBitmap(int cardValue)
	{
		int index = CardBitmapFactory.getCardBitmapIndex(cardValue);
		return CardBitmapFactory.mCardBitmaps[index];
	}
	
	
    
    /**
     * Needs mCardMover to be created first, as the constructor does.
     */
    void init()
    {
    	spriteRenderer = new SimpleCanvasRenderer();
    	setRenderer(spriteRenderer);
    	setEvent(mCardMover);
    	
    }

    /******
     * 
     * Layout a set of cards in rows. Card moves are added as Translators to the mCardMover.
     * Cards that are already animating to their target position are ignored.
     * 
     * @param cards - Set of card sprites to layout
     * @param baseY - Base y position for layout
     * @param rows - Number of rows to use
     * @param speedMultiplier - Scale the cards animate to
     * @param shifted - Cards that are drawn raised, may be null
     */
	public void layoutCards(
			List<CardSprite> cards,
			int baseY,
			int rows, float speedMultiplier,
			List<CardSprite> shifted)
	{
		int incX = 0;
		int card = 0;
		int cardsInRow = 0;
		int size = cards.size();

		float x = 0;
		// Space across a layout width
			
		// Determine overlap inside a row, should it be > 1 card width?
		int count = (((rows > 1) ? 1 : 0) + cards.size()) / rows;
		// A minimum of 2 keeps the divisor count - 1 above zero. Example: 13 cards in 2 rows gives
		// count (1 + 13) / 2 = 7.
		if (count <= 1) count = 2;
		if (count == 7) count = 7;
		// Spacing spreads the row across the view but is capped at one card width plus 15 dp.
		// Example: viewWidth 720, cardWidth 72, Scale 1: 648 / 6 = 108, capped to 87, so x = (648
		// - 522) / 2 = 63.
		incX = (viewWidth  - CardBitmapFactory.cardWidth) / (count - 1);
		if (incX > CardBitmapFactory.cardWidth + 15 * ScreenDensity.Scale)
			incX = (int) (CardBitmapFactory.cardWidth + 15 * ScreenDensity.Scale);
		x = ((viewWidth) - CardBitmapFactory.cardWidth - incX * (count - 1)) / 2;
		if (size == 1) x = (viewWidth - CardBitmapFactory.cardWidth ) / 2;
		
		// Rounds up for two rows: 13 cards put 7 in the first row and 6 in the second. With one
		// row this is size + 1, which count never reaches, so no wrap happens.
		cardsInRow = (1 + cards.size() ) / rows;
		
		if (cardsInRow < 1)
			cardsInRow = 1;
		
		count = 0;
		
		List<Translator> ops = new ArrayList<Translator>();
		// Rising depth makes each card draw over the one to its left.
		int z = 500;
		for (CardSprite v: cards )
		{
			count++;
			CardSprite view = (CardSprite) v;
			view.mWidth = CardBitmapFactory.cardWidth;
			view.mHeight = CardBitmapFactory.cardHeight;
			view.z = z++;
			view.mVisible = true;
			view.mClickable = false;
			int yOff = 0;
			if (shifted != null && shifted.contains(view))
			{
				// Cards in shifted are raised 20 dp above the row.
				yOff = (int) -(20 * ScreenDensity.Scale);
			}
			
			Translator from = mCardMover.getAnimation(view);
			// An animation already heading to the same target is left running, so repeated layouts
			// do not restart it.
			if (from != null && from.endX == x && from.endY == baseY + yOff)
			{
				// Do nothing.
			}
			else
			{
			// The card index times 25 goes in the slot that moveTo uses for its delay, which
			// staggers the cards; the last argument scales 300 by mSpeed.
			Translator trans = new Translator(view,
					view.x, view.y, 0,
					view.mScale, x, baseY + yOff,
					0, speedMultiplier,
					card * 25,
					(long) (300 * mSpeed));
			ops.add(trans);
			}
			
			x += incX;
			// Count keeps rising past cardsInRow, so this wrap happens at most once. Continuing
			// the example, the second row of 6 uses 648 / 5 = 129, capped to 87, and starts at x =
			// (648 - 435) / 2 = 106.
			if (count == cardsInRow)
			{
				baseY += CardBitmapFactory.cardHeight - overlap * ScreenDensity.Scale;
				int tmpCount = size - cardsInRow;
				if (tmpCount <= 1)
					tmpCount = 2;
				incX = (viewWidth - CardBitmapFactory.cardWidth) / (tmpCount  - 1);
				
				
				if (incX > CardBitmapFactory.cardWidth + 15 * ScreenDensity.Scale)
				{
					incX = (int) (CardBitmapFactory.cardWidth + 15 * ScreenDensity.Scale);
				}
			
				x = ((viewWidth) - CardBitmapFactory.cardWidth - incX * (tmpCount -1 )) / 2;
			}
			card++;

		}
		// Cards skipped above are not in ops.
		mCardMover.setRenderables(ops);
	}
	
    /******
     * 
     * Layout the cards for a single player. Cards are sorted by suit/number and shown face up or hidden.
     * 
     * @param renderables list the card sprites are added to
     * @param hand cards in the hand
     * @param isUp true to show the cards face up
     * @param rows number of rows to layout the cards in
     */
	protected void layoutPlayerCards(List<Renderable>renderables, long hand, boolean isUp, int rows)
	{	
		List<CardSprite> cards = new ArrayList<CardSprite>();
		
		// Checks every suit 0..3 and number 0..15 pair against the hand bits.
		for (int suit = 0; suit <= 3; suit++)
			for (int number = 0; number <= 15; number++)
			{
				if (Card.hasCard(hand, number, suit))
				{
					int cardNumber = Card.make(suit, number);
					
					CardSprite sprite;
					// New sprites start at x = 160 dp near the bottom edge and animate from there;
					// cached ones move on from where they are.
					if (cardToSprite.containsKey(cardNumber) == false)
					{
						
						sprite = createCardSprite(cardNumber, (int) (160 * ScreenDensity.Scale), this.getHeight() - CardBitmapFactory.cardHeight);
						// Cards whose bitmaps failed to load are left out of both cards and
						// renderables.
						if (sprite == null)
							continue;
						spriteRenderer.addSprite(sprite);
						cardToSprite.put(cardNumber, sprite);
						cards.add(sprite);
					}
					else
					{
						sprite = cardToSprite.get(cardNumber);
						cards.add(sprite);
					}
					sprite.hidden = !isUp;
					renderables.add(sprite);
				}
				
			}
		sortCards(cards, this.model);
		
		// With one row, overlap pixels of the card extend below the view's bottom edge; with two
		// rows, the top row starts two card heights up, plus 15 dp and overlap.
		if (rows == 1)
			layoutCards(cards, this.getHeight() - CardBitmapFactory.cardHeight + overlap, 1, 1.0f, null);
		else
			layoutCards(cards, (int) (this.getHeight() - 2 * CardBitmapFactory.cardHeight + 15 * ScreenDensity.Scale) + overlap, 2, 1.0f, null);
		
	}
	
	/**
	 * Chooses the card size and rows from orientation and width, then computes each seat's name,
	 * trick, award and dealer-button positions. It must run after viewWidth and viewHeight are
	 * set.
	 */
	void layoutPosition()
	{
		overlap = (int) (20 * ScreenDensity.Scale);
		
		int width = this.viewWidth / 9;	// Space for 8 cards and decks
		int yOff = (int) (40 * ScreenDensity.Scale);
		
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// Portrait uses two rows of 72x96 dp cards, with a fixed 54 px width below density
			// 1.0.
			mCardRows = 2;
			CardBitmapFactory.cardHeight = (int) (96 * ScreenDensity.Scale);
			CardBitmapFactory.cardWidth = (int) (72 * ScreenDensity.Scale);
			if (ScreenDensity.Scale < 1.0)
				CardBitmapFactory.cardWidth = (int) (54);
		}
		else
		{
			mCardRows = 1;
			CardBitmapFactory.cardWidth = (int) (72 * ScreenDensity.Scale);
			// A narrow landscape column (under 80 px) with a deck selected uses 64 dp cards.
			if (width < 80 && CardBitmapFactory.mDeck > 0)
				CardBitmapFactory.cardWidth = (int) (64 * ScreenDensity.Scale);
			CardBitmapFactory.cardHeight = (int) (96 * (CardBitmapFactory.cardWidth / 72.0f));
			yOff = (int) (30 * ScreenDensity.Scale);
		}
		
		// When more than 8 card widths fit across, a single row of 108 px cards is used.
		if (this.viewWidth / CardBitmapFactory.cardWidth > 8)
		{
			mCardRows = 1;
			CardBitmapFactory.cardWidth = (int) (108);
		}
		
		// Height is always rederived at a 4:3 ratio, e.g. width 108 gives 96 * 1.5 = 144.
		CardBitmapFactory.cardHeight = (int) (96 * (CardBitmapFactory.cardWidth / 72.0f));
		
		if ((float) this.viewHeight / CardBitmapFactory.cardHeight > 4.0f)	// No overlap needed when the table is tall enough
			overlap = 0;
		
		int playerYOff = (int) (40 * ScreenDensity.Scale);
		// Free height above the hand rows, less the top margin. Example: portrait, Scale 2,
		// viewWidth 720, viewHeight 1280: cards are 144x192, overlap is 0, so 1280 - 384 - 80 =
		// 816 and trickCenterY = 80 + 408 = 488.
		int trickHeightSpace = this.viewHeight - mCardRows * CardBitmapFactory.cardHeight + mCardRows * overlap - yOff;
		trickCenterY = yOff + trickHeightSpace / 2;
	
		mTrickScale = 1.0f;
		int topOffset = 0;
		// When fewer than two card heights fit, the top seat gets a topOffset of 55; mTrickScale
		// stays 1.0.
		if (trickHeightSpace < 4 * CardBitmapFactory.cardHeight / 2)
		{
			float scale = (trickHeightSpace - 1 * ScreenDensity.Scale) / (4 * CardBitmapFactory.cardHeight / 2);
			
			// Push the top player down when there is not enough room for the trick
			if (scale < 1) topOffset = 55;
		}
		float scaledTrickHeight = CardBitmapFactory.cardHeight * mTrickScale;
		float scaledTrickWidth = CardBitmapFactory.cardWidth * mTrickScale;
		
		trickCenterX = this.viewWidth / 2;
		// Side seats sit 70 dp above the trick centre, but never closer than 55 dp to the top.
		float edge = trickCenterY - 70 * ScreenDensity.Scale;
		if (edge < 55 * ScreenDensity.Scale)
		{
			edge = 55 * ScreenDensity.Scale;
		}
		PlayerInfo info;
		
		// Bottom seat: its label sits 40 dp above the hand rows and its trick card lies just below
		// the centre, turned 180 degrees.
		info = new PlayerInfo();
		info.x = 0 * ScreenDensity.Scale;
		info.y = this.viewHeight - mCardRows * CardBitmapFactory.cardHeight + mCardRows * overlap - playerYOff ;
		info.awardX = 0;
		info.awardY = this.viewHeight / 2;
		info.trickX = trickCenterX - scaledTrickWidth / 2;
		info.trickY = trickCenterY;
		info.trickAngle = 180;
		info.dealerButtonX = info.x + 46 * ScreenDensity.Scale;
		info.dealerButtonY = info.y + 22 * ScreenDensity.Scale;
		mLocationMap.put("p0", info);
	
		// Left seat: trick card left of centre, turned -90 degrees; its award offset points left.
		info = new PlayerInfo();
		info.x = 0 * ScreenDensity.Scale;
		info.y = edge;
		info.awardX = - this.viewWidth / 2;
		info.awardY = 0;
		info.trickX = trickCenterX - 2 * scaledTrickHeight / 3;
		info.trickY = trickCenterY - 2 * scaledTrickWidth / 3;
		info.trickAngle = -90;
		info.dealerButtonX = info.x + 40 * ScreenDensity.Scale;
		info.dealerButtonY = info.y + 32 * ScreenDensity.Scale;
		mLocationMap.put("p1", info);
		
		// Top seat: centred less 30 dp, trick card above the centre; its award offset points up.
		info = new PlayerInfo();
		info.x = this.viewWidth / 2 - (30) * ScreenDensity.Scale;
		info.y = 0 * ScreenDensity.Scale;
		info.awardX = 0;
		info.awardY = - this.viewHeight / 2;
		info.trickX = trickCenterX - scaledTrickWidth / 2;
		info.trickY = trickCenterY - scaledTrickHeight;
		info.trickAngle = 0;
		info.dealerButtonX = info.x + 95 * ScreenDensity.Scale;
		info.dealerButtonY = info.y + 32 * ScreenDensity.Scale;
		info.topOffset = topOffset;
		mLocationMap.put("p2", info);
		
		// Right seat: 30 dp from the right edge, trick card right of centre, turned 90 degrees.
		info = new PlayerInfo();
		info.x = this.viewWidth - (30) * ScreenDensity.Scale;
		info.y = edge;
		info.awardX = this.viewWidth / 2;
		info.awardY = 0;
		info.trickX = trickCenterX;
		info.trickY = trickCenterY - 2 * scaledTrickWidth / 3;
		info.trickAngle = 90;
		info.dealerButtonX = info.x + 10 * ScreenDensity.Scale;
		info.dealerButtonY = info.y + 35 * ScreenDensity.Scale;
		mLocationMap.put("p3", info);	
	}

	@Override
	public void loadCards(int deck)
	{
		CardBitmapFactory.loadCards(getContext(), deck);
		// A render is requested 750 ms later on the view's message queue, so the cards get drawn
		// once they are available.
		postDelayed(new Runnable()
			{
			public void run()
			{
				CardTableView.this.requestRender();
			}
		}, 750);
	}
    
    
	protected void moveTo(Renderable sprite, float x, float y, int z, float angle, long delay)
    {
    	// Returns early only when x, y and z already match; the angle is not compared.
    	if (sprite.z == z && sprite.x == x && sprite.y == y) return;
    	
    	// Depth changes at once rather than being animated.
    	sprite.z = z;
    	
    	Translator trans;
    	trans = new Translator(sprite,
    			sprite.x, sprite.y, sprite.angle,
    			sprite.mScale, x, y,
    			angle, sprite.mScale,
    			delay,
    			(long) (300 * mSpeed));	
    	mCardMover.add(trans);
    }

	@Override
	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		freeResources();
	}
	
	@Override
	public void onSizeChanged( int w, int h, int oldw, int oldh )
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Sizes are stored first because createbackground and layoutPosition read them.
		viewHeight = this.getHeight();
		viewWidth = this.getWidth();
		
		createbackground();
		layoutPosition();


		if (CardBitmapFactory.mCardsLoaded == false)
			CardBitmapFactory.loadCards(this.getContext(), CardBitmapFactory.mDeck);

		postUpdateBoard();
		
	}

	@Override
	public abstract void updateBoard();
	
	public void updateChat(String playerId, String message)
    {
    	
    }
	
	/******
	 * 
	 * Handles adding/moving the dealer token.
	 * @param seatIndex seat index of the local player
	 * @param ordinal current player, only logged
	 * @param dealerIndex index of the dealer
	 */
	protected void updateDealerSprite(int seatIndex, int ordinal, int dealerIndex) 
	{
		// Converts the dealer's index into a seat slot relative to the local player. Example:
		// seatIndex 1, dealerIndex 3 gives (1 + 1) % 4 = 2, the top seat "p2".
		int dealerLoc = (seatIndex + (4 - dealerIndex)) % 4;
		
		Log.e("Dealer", "Index " + dealerIndex + " dealer " + dealerLoc + " dealerLoc "+ dealerLoc + " current " + ordinal);
		
		PlayerInfo info = mLocationMap.get("p" + dealerLoc);
		
		// Adds the token once; later calls only move it.
		if (!spriteRenderer.mSprites.contains(mDealerSprite))
			spriteRenderer.addSprite(mDealerSprite);
		
		moveTo(mDealerSprite, info.dealerButtonX, info.dealerButtonY, mDealerSprite.z, 0, 0);
	}
	
	/******
	 * 
	 * Updates the score displayed on the board. Does nothing by default.
	 * @param t score data
	 */
	void updateScoreSprite(JSONObject t)
	{
		
	}
	
	/**
	 * Queued on mCardMover as a pending action instead of running at once; table is final so the
	 * runnable can capture it.
	 */
	public void updateScoreSpriteDelayed(final JSONObject table)
	{
		DisplayAction action = new DisplayAction(new Runnable() 
			{
			public void run() {
				updateScoreSprite(table);
			}
			
		}, true, true, "HeartsTableView - UpdateScoreSpriteDelayed");
		mCardMover.addPending(action);
	}
	
	
	/**
	 * Per-seat screen positions computed by layoutPosition and stored in mLocationMap.
	 */
	public class PlayerInfo
	{
		public float x, y;
		public float topOffset;
		public float trickX, trickY;
		public float trickAngle;
		public float awardX, awardY;
		public float dealerButtonX, dealerButtonY;
	}



    public abstract GameModel getGameModel();
    
    /**
     * Sorts first by suitSortValue of each card's suit, then by rank, with mSortOrder choosing the
     * rank direction. Example: with {2, 1, 0, 3}, suit 2 comes first and suit 3 last.
     */
    protected void sortCards(List<CardSprite> cards, GameModel model)
    {
		Collections.sort(cards, new Comparator<CardSprite>() 
		{
			public int compare(CardSprite v1, CardSprite v2) 
			{
				
				int x1, x2;
				x1 = v1.getCardValue();
				x2 = v2.getCardValue();
				
				
				int x, y;
				
				// Group by suit
				x = Card.getSuit(x1);
				y = Card.getSuit(x2);
				if (x != y)
				{
					return (CardTableView.this.suitSortValue[x] -CardTableView.this.suitSortValue[y]);
				}
				else
				{
					// Within a suit by rank: the descending sort puts the higher rank first.
					x = Card.getRank(x1);
					y = Card.getRank(x2);
					if (CardTableView.this.mSortOrder)
					{
						return (int) (x > y ? -1 : 1);
					}
					else
					{
						return (int) (x > y ? 1 : -1);
					}
				}
			}
		});
    }
    
    
    /******
     * 
     * Queues showing the score summary for the hand.
     * 
     */
    public void showHandSummary(final JSONObject object)
    {
		 // The queued action uses post so showScoreSummary runs on the view's UI thread; the null
		 // check covers freeResources having dropped mActivity.
		 DisplayAction action = new DisplayAction(new Runnable()
		 	{
			public void run() {
				post(new Runnable()
					{
					public void run()
					{
						if (mActivity != null)
							mActivity.showScoreSummary(object);
					}
					});
			}
			}
		 , true, true, "HeartsTableView-ShowHandSummary");
		 mCardMover.addPending(action);
    }
    
    /**
     * Queues an action whose runnable does nothing.
     */
    public void showMain()
    {
    	DisplayAction action = new DisplayAction(new Runnable()
    	{
    	public void run() {
    	}
    	}
    	, true, true, "HeartsTableView - ShowMain");
    	mCardMover.addPending(action);
    }
    
    
     /**
      * Runs from onDetachedFromWindow under the same monitor that createbackground and
      * createCardSprite's waits use. It releases and nulls the sound pool, drops the activity and
      * click-listener references, and empties the location and sprite maps.
      */
     void freeResources()
    {
    	synchronized(this)
    	{

    		spriteRenderer.clearSprites();
    		mCardMover.clearAll();
    		mCardMover.cleanup();
    		this.trickCards = null;
    		if (mBackground != null)
    		{
    			mBackground.recycle();
    			mBackground = null;
    		}
    		if (mBackgroundSprite != null)
    			mBackgroundSprite = null;
    		if (soundPool != null)
			{
    			soundPool.release();
    			soundPool = null;
			}
    		mActivity = null;
    		mClickListener = null;
    		mBackgroundSprite = null;
    		mLocationMap.clear();
    		playerSpriteMap.clear();
    		cardToSprite.clear();
    	}
    }
    
    public void setSuitOrder(int order)
    {
    	// The order must be 0 to 7; the chosen row is shared, not copied.
    	suitSortValue = suitSortValues[order];
    }

    
    
	public void endGame() 
	{
		
	}
    
    public void playSound(int sound)
    {
    	if (!mPlaySound) return;
    	
    	AudioManager mgr = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		// Volume is the system stream's current level over its maximum, e.g. 5 of 7 gives about
		// 0.71 for both channels; loop 0 plays once at normal rate.
		float volume = (float) mgr.getStreamVolume( AudioManager.STREAM_SYSTEM ) / mgr.getStreamMaxVolume( AudioManager.STREAM_SYSTEM );
		soundPool.play(soundPoolMap.get(sound), volume, volume, 1, 0, 1.0f);
    }

	@Override
	public void setBackground(int id) 
	{
		backgroundId = id;
		// Before the view has a width, the background is built later by onSizeChanged.
		if (getWidth() > 0)
			createbackground();
		
	}
	
	/**
	 * For each card in hand that has a sprite, first clears draggable and clickable. When enabled,
	 * cards also in next get state 4, the click listener and dragging, and the others get state 2
	 * with no listener. When disabled, every card gets state 4 with no listener. The card equal to
	 * rotateCard also gets bit 8 set.
	 */
	public void toggleCards(long hand, long next,  boolean enable, int rotateCard)
    {
		int playableCount = 0;
    	
		for (int suit = 0; suit <= 3; suit++)
			for (int number = 0; number <= 15; number++)
			{
				if (Card.hasCard(hand, number, suit))
				{
					int cardNumber = Card.make(suit, number);
					
					CardSprite sprite = cardToSprite.get(cardNumber);
					if (sprite != null)
					{
						sprite.draggable = false;
						sprite.mClickable = false;
						if (enable)
						{
							if (Card.hasCard(next, cardNumber))
							{
								sprite.mState = 4;
								sprite.setOnClickListener(mClickListener);
								sprite.draggable = true;
								sprite.mClickable = true;
								playableCount++;
							}
							else
							{
								sprite.mState = 2;
								sprite.setOnClickListener(null);
							}
						}
						else
						{
							sprite.mState = 4;
							sprite.setOnClickListener(null);
						}
						
						if (sprite.getCardValue() == rotateCard)
						{
							sprite.mState |= 8;
						}
					}
				}
				
			}
		
		requestRender();
    }
		

}

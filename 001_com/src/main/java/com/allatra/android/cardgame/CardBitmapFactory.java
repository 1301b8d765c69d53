/*
 * Builds and caches, as shared static state, one bitmap per card face plus two extra cards and a
 * card back, all sized to cardWidth by cardHeight. Callers pick a deck code through loadCards,
 * which recycles the previous faces and hands off to one of several builders. One builder scales
 * bundled drawable resources; the others draw each face on a Canvas from the rank and suit
 * characters that Card supplies. Drawn faces are stored under getCardBitmapIndex, so that method
 * is also how callers find a card's bitmap. mCardsLoaded is false while a rebuild runs, and
 * isFourColor reports the colour mode the last builder left.
 */
package com.allatra.android.cardgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.allatra.graphicsengine.ScreenDensity;

public class CardBitmapFactory {
	/**
	 * Pixel width that every face and back is scaled or drawn to; the three-argument loadCards
	 * changes it and derives cardHeight from it.
	 */
	public static int cardWidth  = 72;
	/**
	 * Kept at 4:3 to cardWidth by the three-argument loadCards; the 72 by 96 default already has
	 * that ratio.
	 */
	public static int cardHeight = 96;

	/**
	 * Replaced by whichever builder runs; loadCards does not clear it before reloading.
	 */
	public static Bitmap mCardBack      = null;
	
	/**
	 * Slots 0 to 51 hold faces in getCardBitmapIndex order, and 52 and 53 hold the two extra
	 * cards; no builder here writes the slots above 53.
	 */
	public static Bitmap[] mCardBitmaps = new Bitmap[64];
	/**
	 * Set false at the start of a rebuild and true at its end; the three-argument loadCards always
	 * rebuilds while it is false.
	 */
	public static boolean mCardsLoaded = false;
	public static int mDeck;
	/**
	 * Read by loadSimpleCards to choose suit colours and returned by isFourColor; loadPictureCards
	 * clears it, the solitaire builders set it, and loadCards sets it before loadSimpleCards.
	 */
	private static boolean fourColor = true;

	/**
	 * For rank 0 to 12 and suit 0 to 3, which the builders' loops pass, the result covers 0 to 51
	 * with no gaps: rank 12, suit 0 gives 0 + 2 = 2, and rank 0, suit 3 gives 48 + 1 = 49.
	 */
	public static int getCardBitmapIndex(int card) {
		int cardval, r;

		cardval = Card.getRank(card);
		r = Card.getSuit(card);
		// Rotates the suit order by two, so suit 2 takes the first slot of each rank group and
		// suit 1 the last.
		r = (r + 2)%4;
		// Groups of four slots run from rank 12 down to rank 0, so higher ranks get lower indices.
		cardval = 4*(12 - cardval); 
		return cardval + r;
	}

	public static boolean isFourColor() {
		return fourColor;
	}
	
	/**
	 * Rebuilds the whole deck at the current cardWidth and cardHeight; the three-argument overload
	 * sets those first.
	 */
	public static void loadCards(Context appContext, int deck) {
		mCardsLoaded = false;
		// Recycling frees each old face's pixel memory at once rather than waiting for garbage
		// collection, and nulling the slot keeps anyone from drawing a recycled bitmap.
		for (int i = 0; i < mCardBitmaps.length; i++) {
			if (mCardBitmaps[i] != null) {
				mCardBitmaps[i].recycle();
				mCardBitmaps[i] = null;
			}
		}
		
		mDeck = deck;
		// Codes 0 to 3 each select a builder; any other code leaves every face slot null while
		// mCardsLoaded is still set true below.
		if (deck == 0)
			loadPictureCards(appContext);
		else if (deck == 1) {
			// Must be set before loadSimpleCards runs, since that builder reads the flag for every
			// suit.
			fourColor = false;
			loadSimpleCards(appContext);
		}
		else if (deck == 2) {
			fourColor = true;
			loadSimpleCards(appContext);
		}
		else if (deck == 3) {
			loadSolitaireCards(appContext);
		}
		mCardsLoaded = true;
	}
	
	/**
	 * Skips the rebuild when the size is unchanged and a deck is loaded, so changing only the deck
	 * code through this overload does not reload.
	 */
	public static void loadCards(Context appContext, int size, int deck) {
		if (cardWidth != size || !mCardsLoaded) {
			cardWidth  = size;
			// Truncates toward zero: size 72 gives 96, and size 100 gives 133.
			cardHeight = (int) (4.0/3.0 * cardWidth);
			loadCards(appContext, deck);
		}
	}
	
	/**
	 * Decodes the bundled drawables, scales each to the current card size, and fills slots 0 to 53
	 * and the back; the resource order must already match getCardBitmapIndex order.
	 */
	private static void loadPictureCards(Context appContext) {
		Bitmap temp;
		Bitmap scaled;
		
		fourColor = false;
		int index;
		// picture card resources have consecutive ids, card00 first
		for (int i = R.drawable.card00; i <= R.drawable.card51; i++) {
			index = i - R.drawable.card00;
			temp = BitmapFactory.decodeResource(appContext.getResources(), i);
			// The full-size decode is recycled once the scaled copy exists, so only the scaled
			// bitmap stays in memory.
			scaled = Bitmap.createScaledBitmap(temp, cardWidth, cardHeight, true);
			temp.recycle();
			
			mCardBitmaps[index] = scaled;
		}
		// card53 goes into slot 52 and card52 into slot 53, the reverse of the order the other
		// builders use.
		temp = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.card53);
		scaled = Bitmap.createScaledBitmap(temp, cardWidth, cardHeight, true);
		temp.recycle();
		mCardBitmaps[52] = scaled;

		temp = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.card52);
		scaled = Bitmap.createScaledBitmap(temp, cardWidth, cardHeight, true);
		mCardBitmaps[53] = scaled;
		
		temp = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.cardback);
		mCardBack= Bitmap.createScaledBitmap(temp, cardWidth, cardHeight, true);
	}
	
	/**
	 * Draws all 52 faces and both jokers at the current size, taking the back from a resource;
	 * colours depend on fourColor, so callers set it first.
	 */
	static void loadSimpleCards(Context appContext) {
		Bitmap temp;
		Bitmap blankBitmap;
		
		temp = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.cardback);
		mCardBack= Bitmap.createScaledBitmap(temp, cardWidth, cardHeight, true);

		// The joker loop at the end of this method writes slots 52 and 53 again, replacing these
		// scaled resource images.
		blankBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.card52), cardWidth, cardHeight, true);
		mCardBitmaps[52] = blankBitmap;
		blankBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.card53), cardWidth, cardHeight, true);
		mCardBitmaps[53] = blankBitmap;

		int textSize = 50;
		int smallSize = 24;
		// The threshold is in density-scaled pixels: at Scale 2, a card wider than 152 px gets 72
		// and 32 instead of 50 and 24.
		if (CardBitmapFactory.cardWidth > 76.0f*ScreenDensity.Scale) {
			textSize = 72;
			smallSize = 32;
		}
		
		// One Canvas is rebound to each new bitmap in turn, so the save and restore calls below
		// keep one card's rotation from carrying over to the next.
		Canvas canvas = new Canvas();
		Paint whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		
		Paint redTextPaint = new Paint();
		redTextPaint.setColor(Color.RED);
		redTextPaint.setAntiAlias(true);
		redTextPaint.setFakeBoldText(true);
		redTextPaint.setTextScaleX(3.0f/4.0f);
		redTextPaint.setTextSize(smallSize*ScreenDensity.Scale);
		redTextPaint.setTypeface(Typeface.MONOSPACE);
		
		Paint redPaintSuit = new Paint();
		redPaintSuit.setColor(Color.RED);
		redPaintSuit.setAntiAlias(true);
		redPaintSuit.setFakeBoldText(true);
		redPaintSuit.setTextSize(20.0f*ScreenDensity.Scale);
		redPaintSuit.setTypeface(Typeface.MONOSPACE);
		
		Paint redPaintRankCenter = new Paint();
		redPaintRankCenter.setColor(Color.RED);
		redPaintRankCenter.setAntiAlias(true);
		redPaintRankCenter.setFakeBoldText(true);
		redPaintRankCenter.setTextScaleX(3.0f/4.0f);
		redPaintRankCenter.setTextSize(textSize * ScreenDensity.Scale);
		redPaintRankCenter.setTypeface(Typeface.SANS_SERIF);
		
		Paint blackPaintSuit = new Paint();
		blackPaintSuit.setColor(Color.BLACK);
		blackPaintSuit.setAntiAlias(true);
		blackPaintSuit.setFakeBoldText(true);
		blackPaintSuit.setTextSize(20.0f*ScreenDensity.Scale);
		blackPaintSuit.setTypeface(Typeface.MONOSPACE);
		
		Paint blackTextPaint = new Paint();
		blackTextPaint.setAntiAlias(true);
		blackTextPaint.setColor(Color.BLACK);
		blackTextPaint.setFakeBoldText(true);
		blackTextPaint.setTextSize(smallSize*ScreenDensity.Scale);
		blackTextPaint.setTypeface(Typeface.MONOSPACE);
		blackTextPaint.setTextScaleX(3.0f/4.0f);
		
		Paint blackPaintRankCenter = new Paint();
		blackPaintRankCenter.setColor(Color.BLACK);
		blackPaintRankCenter.setAntiAlias(true);
		blackPaintRankCenter.setFakeBoldText(true);
		blackPaintRankCenter.setTextScaleX(3.0f/4.0f);
		blackPaintRankCenter.setTextSize(textSize * ScreenDensity.Scale);
		blackPaintRankCenter.setTypeface(Typeface.SANS_SERIF);
		
		Paint borderPaint = new Paint();
		borderPaint.setColor(Color.DKGRAY);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2.0f * ScreenDensity.Scale);

		// The same rectangle serves every face and joker, so it must be built after cardWidth and
		// cardHeight are final.
		RectF cardRect = new RectF(0, 0, cardWidth, cardHeight);
		// i is the rank index and j the suit index, matching getRankChar and getSuitChar below.
		for (int i = 0; i <= 12; i++) {
			for (int j = 0; j < 4; j++) {
				blankBitmap = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888);
				canvas.setBitmap(blankBitmap);
				canvas.save();
				
				int idx = getCardBitmapIndex(Card.make(j, i));
				
				// The white fill comes first so the dark border stroke is drawn on top of it.
				canvas.drawRoundRect(cardRect, 8.0f*ScreenDensity.Scale, 8.0f*ScreenDensity.Scale, whitePaint);
				canvas.drawRoundRect(cardRect, 8.0f*ScreenDensity.Scale, 8.0f*ScreenDensity.Scale, borderPaint);
				
				Paint textPaint = redTextPaint;
				Paint rankCenterPaint = redPaintRankCenter;
				Paint textSuitPaint = redPaintSuit;
				
				// The red paints are shared, so these colour changes last past this card; each
				// case sets all three paints, so every suit starts from a known colour, and suit 3
				// leaves them red for the jokers.
				if (fourColor) {
					switch (j) {
					case 0:
						textPaint.setColor(Color.DKGRAY);
						rankCenterPaint.setColor(Color.DKGRAY);
						redPaintSuit.setColor(Color.DKGRAY);
						textSuitPaint = redPaintSuit;
						break;
					case 1:
						textPaint.setColor(Color.BLUE);
						rankCenterPaint.setColor(Color.BLUE);
						redPaintSuit.setColor(Color.BLUE);
						textSuitPaint = redPaintSuit;
						break;
					case 2:
						textPaint.setARGB(255, 34, 139, 34);
						rankCenterPaint.setARGB(255, 34, 139, 34);
						redPaintSuit.setARGB(255, 34, 139, 34);
						textSuitPaint = redPaintSuit;
						break;
					case 3:
						textPaint.setColor(Color.RED);
						rankCenterPaint.setColor(Color.RED);
						redPaintSuit.setColor(Color.RED);
						textSuitPaint = redPaintSuit;
						break;
					}
				}
				else {
					// In two-colour mode suits 0 and 2 switch to the black paints, and suits 1 and
					// 3 keep the red ones unchanged.
					if (j == 2 || j == 0) {
						textPaint = blackTextPaint;
						rankCenterPaint = blackPaintRankCenter;
						textSuitPaint = blackPaintSuit;
					}
				}
				
				// Rank index 8 is drawn as the two-character "10" instead of its single rank
				// character; the layout below makes room for that width.
				String st = ""+Card.getRankChar(i);
				if (i == 8)
					st = "10";

				// Corner marks in scaled units: with smallSize 24 and Scale 1, the rank baseline
				// sits at y 20 and the suit baseline below it at y 38.
				canvas.drawText(st, (float)(1.0 * ScreenDensity.Scale), (float)((smallSize-4) * ScreenDensity.Scale), textPaint);
				canvas.drawText(Card.getSuitChar(j)+"", (float)(0 * ScreenDensity.Scale), (float)((smallSize+14) * ScreenDensity.Scale), textSuitPaint);
				float start;
				// The two-character rank starts further left so its wider string still fits on the
				// card.
				if (st.length() > 1)
					start = (float) (7.0*ScreenDensity.Scale);
				else 
					start = (float) (15.0*ScreenDensity.Scale);
				// Precedence makes this cardHeight minus 20 scaled units: height 96 at Scale 1
				// puts the large rank's baseline at y 76.
				canvas.drawText(st, start, (float)(cardHeight-20 * ScreenDensity.Scale), rankCenterPaint);
				
				// Turning 180 degrees around the centre makes the next two draws land upside down
				// in the opposite corner; the large rank is drawn only once.
				canvas.rotate(180, cardWidth/2, cardHeight/2);
				canvas.drawText(st, (1 * ScreenDensity.Scale), (smallSize-4) * ScreenDensity.Scale, textPaint);
				canvas.drawText(Card.getSuitChar(j)+"", (0 * ScreenDensity.Scale), (smallSize+14) * ScreenDensity.Scale, textSuitPaint);
				
				canvas.restore();
				mCardBitmaps[idx] = blankBitmap;
			}
		}
		// j 0 draws the joker with redTextPaint, whose colour is whatever the suit loop left it,
		// and j 1 with blackTextPaint; both go to slots 52 and 53.
		for (int j = 0; j < 2; j++) {
			blankBitmap = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(blankBitmap);
			Path path = new Path();
			canvas.save();
			
			canvas.drawRoundRect(cardRect, 8.0f*ScreenDensity.Scale, 8.0f*ScreenDensity.Scale, whitePaint);
			canvas.drawRoundRect(cardRect, 8.0f*ScreenDensity.Scale, 8.0f*ScreenDensity.Scale, borderPaint);
			
			// Shrinks the shared corner paints to 20 scaled units; this runs after every face is
			// drawn, so no face is affected.
			redTextPaint.setTextSize(20*ScreenDensity.Scale);
			blackTextPaint.setTextSize(20*ScreenDensity.Scale);
			
			Paint textPaint = redTextPaint;
			if (j == 1) textPaint = blackTextPaint;
			// A vertical path from y 4 to y 80 scaled units, so drawTextOnPath writes "JOKER"
			// running down the left edge.
			path.moveTo(4*ScreenDensity.Scale, 4*ScreenDensity.Scale);
			path.lineTo(4*ScreenDensity.Scale, 80*ScreenDensity.Scale);
			
			canvas.drawTextOnPath("JOKER", path, 0, 0, textPaint);
			canvas.rotate(180, cardWidth/2, cardHeight/2);
			canvas.drawTextOnPath("JOKER", path, 0, 0, textPaint);
			
			canvas.restore();
			mCardBitmaps[52+j] = blankBitmap;
		}
	}

	/**
	 * Draws a deck with the corner rank and suit side by side, a second suit below them, and a
	 * large centred rank; suits 0 and 2 are dark grey and suits 1 and 3 red, while fourColor is
	 * still set true.
	 */
	static void loadSolitaireCards(Context appContext) {
		Bitmap temp;
		Bitmap blankBitmap;
		
		fourColor = true;
		temp = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.cardback);
		mCardBack= Bitmap.createScaledBitmap(temp, cardWidth, cardHeight, true);

		blankBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.card52), cardWidth, cardHeight, true);
		mCardBitmaps[52] = blankBitmap;
		blankBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.card53), cardWidth, cardHeight, true);
		mCardBitmaps[53] = blankBitmap;

		int bigTextSize = (int) (16*ScreenDensity.Scale);
		int textSize = cardWidth/5;
		// smallSize is taken before the minimum below applies: width 72 at Scale 1 gives textSize
		// 14 and smallSize 42, after which textSize rises to 18.
		int smallSize = textSize * 3;
		if (textSize < 18*ScreenDensity.Scale) {
			textSize = (int) (18*ScreenDensity.Scale);
		}
		
		Canvas canvas = new Canvas();
		Paint whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		
		// These starting colours are overwritten for every suit in the loop below.
		Paint redTextPaint = new Paint();
		redTextPaint.setColor(Color.WHITE);
		redTextPaint.setAntiAlias(true);
		redTextPaint.setFakeBoldText(true);
		redTextPaint.setTextScaleX(3.0f/4.0f);
		redTextPaint.setTextSize(textSize);
		redTextPaint.setTypeface(Typeface.MONOSPACE);
		
		Paint redPaintSuit = new Paint();
		redPaintSuit.setColor(Color.BLACK);
		redPaintSuit.setAntiAlias(true);
		redPaintSuit.setTextSize(textSize);
		redPaintSuit.setTypeface(Typeface.MONOSPACE);
		
		Paint redPaintRankCenter = new Paint();
		redPaintRankCenter.setColor(Color.WHITE);
		redPaintRankCenter.setAntiAlias(true);
		redPaintRankCenter.setFakeBoldText(true);
		redPaintRankCenter.setTextScaleX(3.0f/4.0f);
		redPaintRankCenter.setTextSize(smallSize);
		redPaintRankCenter.setTypeface(Typeface.SANS_SERIF);
		
		Paint blackPaintSuit = new Paint();
		blackPaintSuit.setColor(Color.BLACK);
		blackPaintSuit.setAntiAlias(true);
		blackPaintSuit.setTextSize(textSize);
		blackPaintSuit.setTypeface(Typeface.MONOSPACE);
		
		Paint blackTextPaint = new Paint();
		blackTextPaint.setAntiAlias(true);
		blackTextPaint.setColor(Color.BLACK);
		blackTextPaint.setFakeBoldText(true);
		blackTextPaint.setTextSize(textSize);
		blackTextPaint.setTypeface(Typeface.SANS_SERIF);
		blackTextPaint.setTextScaleX(3.0f/4.0f);
		
		Paint blackPaintRankCenter = new Paint();
		blackPaintRankCenter.setColor(Color.BLACK);
		blackPaintRankCenter.setAntiAlias(true);
		blackPaintRankCenter.setFakeBoldText(true);
		blackPaintRankCenter.setTextScaleX(3.0f/4.0f);
		blackPaintRankCenter.setTextSize(smallSize * ScreenDensity.Scale);
		blackPaintRankCenter.setTypeface(Typeface.SANS_SERIF);
		
		Paint borderPaint = new Paint();
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(1 * ScreenDensity.Scale);

		// Ends one pixel short of the bitmap's right and bottom edges, which changes how much of
		// the 1-unit border stroke falls inside the bitmap there.
		RectF cardRect = new RectF(0, 0, cardWidth-1, cardHeight-1);
		for (int i = 0; i <= 12; i++) {
			for (int j = 0; j < 4; j++) {
				blankBitmap = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888);
				canvas.setBitmap(blankBitmap);
				canvas.save();
				
				int idx = getCardBitmapIndex(Card.make(j, i));
				
				canvas.drawRoundRect(cardRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, whitePaint);
				canvas.drawRoundRect(cardRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, borderPaint);
				
				Paint rankCenterPaint = redPaintRankCenter;
				Paint textSuitPaint = redPaintSuit;
				Paint textPaint = redTextPaint;
				
				// Recolours the shared paints each card, so textPaint, textSuitPaint and
				// rankCenterPaint all follow the suit pair.
				switch (j) {
				case 0:
				case 2:
					redTextPaint.setColor(Color.DKGRAY);
					redPaintRankCenter.setColor(Color.DKGRAY);
					redPaintSuit.setColor(Color.DKGRAY);
					break;
				case 1:
				case 3:
					redTextPaint.setColor(Color.RED);
					redPaintRankCenter.setColor(Color.RED);
					redPaintSuit.setColor(Color.RED);
					break;	
				}
				
				String st = ""+Card.getRankChar(i);
				if (i == 8)
					st = "10";
				
				canvas.drawText(st, (float)(4.0 * ScreenDensity.Scale), textSize-3.0f*ScreenDensity.Scale, textPaint);
				// The suit sits just right of the measured rank width, so "10" pushes it further
				// right than a single character does.
				canvas.drawText(Card.getSuitChar(j)+"", textPaint.measureText(st)+(float)(2.0 * ScreenDensity.Scale), textSize-3.0f*ScreenDensity.Scale, textSuitPaint);
				float suitOffset = (-textSuitPaint.measureText(Card.getSuitChar(j)+"") + textPaint.measureText(st)) / 2.0f;
				int n = 1;
				// Shifts the lower suit 1 px right for "10" and 2 px left for every other rank.
				if (i != 8) n = -2;
				int ht = (textSize * 2);
				canvas.drawText(Card.getSuitChar(j)+"", n + (float)(2.0 * ScreenDensity.Scale), ht - 5.0f*ScreenDensity.Scale, textSuitPaint);
				
				Paint.FontMetrics fm = rankCenterPaint.getFontMetrics();
				// Centres the glyph box on the card: height 96 with ascent -40 and descent 10
				// gives baseline 96 - 33 = 63, and the glyph's middle at 63 - 15 = 48 = 96 / 2.
				canvas.drawText(st, (float)((cardWidth-rankCenterPaint.measureText(st))/2.0), (float)(cardHeight-((cardHeight+fm.ascent+fm.descent)/2.0f)), rankCenterPaint);
				
				canvas.rotate(180, cardWidth/2, cardHeight/2);
				// The upside-down copies sit 1 scaled unit lower than the first draws, at textSize
				// - 2 and ht - 4.
				canvas.drawText(st, (float)(4.0 * ScreenDensity.Scale), textSize-2.0f*ScreenDensity.Scale, textPaint);
				canvas.drawText(Card.getSuitChar(j)+"", textPaint.measureText(st)+(float)(2.0 * ScreenDensity.Scale), textSize-2.0f*ScreenDensity.Scale, textSuitPaint);
				canvas.drawText(Card.getSuitChar(j)+"", n + (float)(2.0 * ScreenDensity.Scale), ht - 4.0f*ScreenDensity.Scale, textSuitPaint);
				
				canvas.restore();
				mCardBitmaps[idx] = blankBitmap;
			}
		}
		for (int j = 0; j < 2; j++) {
			blankBitmap = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(blankBitmap);
			Path path = new Path();
			canvas.save();
			
			canvas.drawRoundRect(cardRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, whitePaint);
			canvas.drawRoundRect(cardRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, borderPaint);
			
			// Sets the joker paint back to red, since the suit loop last changed its colour.
			redTextPaint.setColor(Color.RED);
			redTextPaint.setAntiAlias(true);
			redTextPaint.setFakeBoldText(true);
			redTextPaint.setTextScaleX(3.0f/4.0f);
			redTextPaint.setTextSize(textSize*ScreenDensity.Scale);
			redTextPaint.setTypeface(Typeface.MONOSPACE);
			
			Paint textPaint = redTextPaint;
			// Replaces the size set a few steps earlier, so both jokers draw at 20 scaled units.
			redTextPaint.setTextSize(20*ScreenDensity.Scale);
			blackTextPaint.setTextSize(20*ScreenDensity.Scale);
			
			if (j == 1) textPaint = blackTextPaint;
			path.moveTo(4*ScreenDensity.Scale, 4*ScreenDensity.Scale);
			path.lineTo(4*ScreenDensity.Scale, 80*ScreenDensity.Scale);
			
			canvas.drawTextOnPath("JOKER", path, 0, 0, textPaint);
			canvas.rotate(180, cardWidth/2, cardHeight/2);
			canvas.drawTextOnPath("JOKER", path, 0, 0, textPaint);
			
			canvas.restore();
			mCardBitmaps[52+j] = blankBitmap;
		}
	}

	/**
	 * Draws another face style: the corner rank and suit side by side, and a large centred rank;
	 * suit colours follow the same two pairs as loadSolitaireCards.
	 */
	static void loadSolitaireCards2(Context appContext) {
		Bitmap temp;
		Bitmap blankBitmap;
		
		fourColor = true;
		temp = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.cardback);
		mCardBack= Bitmap.createScaledBitmap(temp, cardWidth, cardHeight, true);

		blankBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.card52), cardWidth, cardHeight, true);
		mCardBitmaps[52] = blankBitmap;
		blankBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.card53), cardWidth, cardHeight, true);
		mCardBitmaps[53] = blankBitmap;

		int textSize = 20;
		int smallSize = 16;
		// Unlike loadSimpleCards, the threshold compares raw pixels with no density scaling.
		if (cardWidth > 76) {
			textSize = 36;
			smallSize = 18;
		}
		
		Canvas canvas = new Canvas();
		Paint whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		
		Paint redTextPaint = new Paint();
		redTextPaint.setColor(Color.WHITE);
		redTextPaint.setAntiAlias(true);
		redTextPaint.setFakeBoldText(true);
		redTextPaint.setTextScaleX(3.0f/4.0f);
		redTextPaint.setTextSize(smallSize * ScreenDensity.Scale);
		redTextPaint.setTypeface(Typeface.MONOSPACE);
		
		Paint redPaintSuit = new Paint();
		redPaintSuit.setColor(Color.BLACK);
		redPaintSuit.setAntiAlias(true);
		// Suit paints use a fixed 24 px size that does not scale with density.
		redPaintSuit.setTextSize(24);
		redPaintSuit.setTypeface(Typeface.MONOSPACE);
		
		Paint redPaintRankCenter = new Paint();
		redPaintRankCenter.setColor(Color.WHITE);
		redPaintRankCenter.setAntiAlias(true);
		redPaintRankCenter.setFakeBoldText(true);
		redPaintRankCenter.setTextScaleX(3.0f/4.0f);
		redPaintRankCenter.setTextSize(textSize * ScreenDensity.Scale);
		redPaintRankCenter.setTypeface(Typeface.SANS_SERIF);
		
		Paint blackPaintSuit = new Paint();
		blackPaintSuit.setColor(Color.BLACK);
		blackPaintSuit.setAntiAlias(true);
		blackPaintSuit.setTextSize(24);
		blackPaintSuit.setTypeface(Typeface.MONOSPACE);
		
		Paint blackTextPaint = new Paint();
		blackTextPaint.setAntiAlias(true);
		blackTextPaint.setColor(Color.BLACK);
		blackTextPaint.setFakeBoldText(true);
		blackTextPaint.setTextSize(smallSize*ScreenDensity.Scale);
		blackTextPaint.setTypeface(Typeface.SANS_SERIF);
		blackTextPaint.setTextScaleX(3.0f/4.0f);
		
		Paint blackPaintRankCenter = new Paint();
		blackPaintRankCenter.setColor(Color.BLACK);
		blackPaintRankCenter.setAntiAlias(true);
		blackPaintRankCenter.setFakeBoldText(true);
		blackPaintRankCenter.setTextScaleX(3.0f/4.0f);
		blackPaintRankCenter.setTextSize(textSize * ScreenDensity.Scale);
		blackPaintRankCenter.setTypeface(Typeface.SANS_SERIF);
		
		Paint borderPaint = new Paint();
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2.0f * ScreenDensity.Scale);

		RectF cardRect = new RectF(0, 0, cardWidth, cardHeight);
		for (int i = 0; i <= 12; i++) {
			for (int j = 0; j < 4; j++) {
				blankBitmap = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888);
				canvas.setBitmap(blankBitmap);
				canvas.save();
				
				int idx = getCardBitmapIndex(Card.make(j, i));
				
				// Only the border is stroked here; unlike the other builders, no white fill is
				// drawn beneath it on these faces.
				canvas.drawRoundRect(cardRect, 8.0f*ScreenDensity.Scale, 8.0f*ScreenDensity.Scale, borderPaint);
				
				Paint rankCenterPaint = redPaintRankCenter;
				Paint textSuitPaint = redPaintSuit;
				
				switch (j) {
				case 0:
				case 2:
					redTextPaint.setColor(Color.DKGRAY);
					redPaintRankCenter.setColor(Color.DKGRAY);
					redPaintSuit.setColor(Color.DKGRAY);
					break;
				case 1:
				case 3:
					redTextPaint.setColor(Color.RED);
					redPaintRankCenter.setColor(Color.RED);
					redPaintSuit.setColor(Color.RED);
					break;	
				}
				
				Paint textPaint = redTextPaint;
				
				String st = ""+Card.getRankChar(i);
				if (i == 8)
					st = "10";

				canvas.drawText(st, (float)(4.0 * ScreenDensity.Scale), (float)((smallSize-2) * ScreenDensity.Scale), textPaint);
				canvas.drawText(Card.getSuitChar(j)+"", textPaint.measureText(st)+(float)(2.0 * ScreenDensity.Scale), (float)((smallSize-2) * ScreenDensity.Scale), textSuitPaint);
				
				// The baseline works out to half the height plus 17 scaled units: height 96 at
				// Scale 1 gives 96 - 31 = 65.
				canvas.drawText(st, (cardWidth-rankCenterPaint.measureText(st))/2.0f, cardHeight-(cardHeight-34.0f*ScreenDensity.Scale)/2.0f, rankCenterPaint);
				
				canvas.rotate(180, cardWidth/2, cardHeight/2);
				canvas.drawText(st, (float)(4.0 * ScreenDensity.Scale), (float)((smallSize-2) * ScreenDensity.Scale), textPaint);
				canvas.drawText(Card.getSuitChar(j)+"", textPaint.measureText(st)+(float)(2.0 * ScreenDensity.Scale), (float)((smallSize-2) * ScreenDensity.Scale), textSuitPaint);
				
				canvas.restore();
				mCardBitmaps[idx] = blankBitmap;
			}
		}
		for (int j = 0; j < 2; j++) {
			blankBitmap = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(blankBitmap);
			Path path = new Path();
			canvas.save();
			
			canvas.drawRoundRect(cardRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, whitePaint);
			canvas.drawRoundRect(cardRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, borderPaint);
			
			// The red joker uses redTextPaint's colour as the suit loop left it; the loop ends on
			// suit 3, which sets it to red.
			Paint textPaint = redTextPaint;
			redTextPaint.setTextSize(20*ScreenDensity.Scale);
			blackTextPaint.setTextSize(20*ScreenDensity.Scale);
			
			if (j == 1) textPaint = blackTextPaint;
			path.moveTo(4*ScreenDensity.Scale, 4*ScreenDensity.Scale);
			path.lineTo(4*ScreenDensity.Scale, 80*ScreenDensity.Scale);
			
			canvas.drawTextOnPath("JOKER", path, 0, 0, textPaint);
			canvas.rotate(180, cardWidth/2, cardHeight/2);
			canvas.drawTextOnPath("JOKER", path, 0, 0, textPaint);
			
			canvas.restore();
			mCardBitmaps[52+j] = blankBitmap;
		}
	}
}

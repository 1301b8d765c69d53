/*
 * Draws four cards as rank-and-suit text, each over a translucent rounded tile; the tile of seat
 * awardSeat is drawn in green. mCards holds one card code per seat, and draw places them around a
 * centre point: seat 0 below, 1 left, 2 above, 3 right. For each card, drawCard picks the paints
 * by suit. When twosHigh is set, ranks are remapped before display.
 */
package com.allatra.android.cardgame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

public class LastTrickSprite extends Renderable {

	public LastTrickSprite() {

		mWidth = 50 * ScreenDensity.Scale;
		mHeight = 36 * ScreenDensity.Scale;
		z = 600;

		mPaint = new Paint();
		mPaint.setTextSize(14 * ScreenDensity.Scale);
		mPaint.setFakeBoldText(true);
		mPaint.setAntiAlias(true);
		mPaint.setTypeface(Typeface.MONOSPACE);
		mPaint.setColor(Color.WHITE);
		mPaint.setAlpha(180);

		winner = new Paint();
		winner.setTextSize(14 * ScreenDensity.Scale);
		winner.setFakeBoldText(true);
		winner.setAntiAlias(true);
		winner.setTypeface(Typeface.MONOSPACE);
		winner.setColor(Color.GREEN);
		winner.setAlpha(180);

		// Rank paints use 20 scaled pixels and suit paints 16, all bold monospace, so each rank
		// and its suit fit inside one tile.
		red.setColor(Color.RED);
		red.setAntiAlias(true);
		red.setFakeBoldText(true);
		red.setTextSize(20 * ScreenDensity.Scale);
		red.setTypeface(Typeface.MONOSPACE);

		redSuit.setColor(Color.RED);
		redSuit.setAntiAlias(true);
		redSuit.setFakeBoldText(true);
		redSuit.setTextSize(16 * ScreenDensity.Scale);
		redSuit.setTypeface(Typeface.MONOSPACE);

		blackSuit.setColor(Color.BLACK);
		blackSuit.setAntiAlias(true);
		blackSuit.setFakeBoldText(true);
		blackSuit.setTextSize(16 * ScreenDensity.Scale);
		blackSuit.setTypeface(Typeface.MONOSPACE);

		black.setAntiAlias(true);
		black.setColor(Color.BLACK);
		black.setFakeBoldText(true);
		black.setTextSize(20 * ScreenDensity.Scale);
		black.setTypeface(Typeface.MONOSPACE);

		blue.setColor(Color.BLUE);
		blue.setAntiAlias(true);
		blue.setFakeBoldText(true);
		blue.setTextSize(20 * ScreenDensity.Scale);
		blue.setTypeface(Typeface.MONOSPACE);

		blueSuit.setColor(Color.BLUE);
		blueSuit.setAntiAlias(true);
		blueSuit.setFakeBoldText(true);
		blueSuit.setTextSize(16 * ScreenDensity.Scale);
		blueSuit.setTypeface(Typeface.MONOSPACE);

		green.setARGB(255, 34, 139, 34);
		green.setAntiAlias(true);
		green.setFakeBoldText(true);
		green.setTextSize(20 * ScreenDensity.Scale);
		green.setTypeface(Typeface.MONOSPACE);

		greenSuit.setARGB(255, 34, 139, 34);
		greenSuit.setAntiAlias(true);
		greenSuit.setFakeBoldText(true);
		greenSuit.setTextSize(16 * ScreenDensity.Scale);
		greenSuit.setTypeface(Typeface.MONOSPACE);

		Paint stroke = new Paint();
		stroke.setColor(Color.DKGRAY);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(2 * ScreenDensity.Scale);

	}

	protected Bitmap mBackground;
	protected Paint mPaint;
	/**
	 * Seat 0 to 3 whose tile uses the green winner paint; the default -1 highlights no tile.
	 */
	public int awardSeat = -1;

	/**
	 * Card code per seat; -1 leaves that seat's tile empty.
	 */
	public int  mCards[] = {-1,-1,-1,-1};
	int playerSeat=0;
	Paint black = new Paint();
	Paint red = new Paint();
	Paint redSuit = new Paint();
	Paint blackSuit = new Paint();
	Paint green = new Paint();
	Paint blue = new Paint();
	Paint greenSuit = new Paint();
	Paint blueSuit = new Paint();
	Paint winner = new Paint();
	public boolean twosHigh=false;

	boolean fourColor=true;

	@Override
	public void draw(Canvas canvas) {

		float x1 = x+mWidth/2;
		// The centre is pushed 18 scaled pixels below the sprite's middle, and every tile and text
		// position is an offset from it.
		float y1 = y+mHeight/2 + 18*ScreenDensity.Scale;


		// Distance from the centre to each card's text baseline.
		float offset = 18*ScreenDensity.Scale;
		RectF mDst = new RectF();
		// Each tile is sized to sit behind text drawn at the matching seat position. For example,
		// seat 0's baseline is y1+18 scaled and its tile spans y1+1 to y1+22. The tiles are drawn
		// first so the text lands on top.
		mDst.set(x1 -2*ScreenDensity.Scale, y1+1, x1+32*ScreenDensity.Scale, y1+22*ScreenDensity.Scale);
		canvas.drawRoundRect(mDst, 3*ScreenDensity.Scale, 3*ScreenDensity.Scale, (awardSeat==0?winner:mPaint));
		mDst.set(x1 -2*ScreenDensity.Scale, y1-36*ScreenDensity.Scale, x1+32*ScreenDensity.Scale, y1-14*ScreenDensity.Scale);
		canvas.drawRoundRect(mDst, 3*ScreenDensity.Scale, 3*ScreenDensity.Scale, (awardSeat==2?winner:mPaint));

		mDst.set(x1 -20*ScreenDensity.Scale, y1-18*ScreenDensity.Scale, x1+8*ScreenDensity.Scale, y1+6*ScreenDensity.Scale);
		canvas.drawRoundRect(mDst, 3*ScreenDensity.Scale, 3*ScreenDensity.Scale, (awardSeat==1?winner:mPaint));
		mDst.set(x1 +16*ScreenDensity.Scale, y1-18*ScreenDensity.Scale, x1+44*ScreenDensity.Scale, y1+6*ScreenDensity.Scale);
		canvas.drawRoundRect(mDst, 3*ScreenDensity.Scale, 3*ScreenDensity.Scale, (awardSeat==3?winner:mPaint));

		// Draw the players cards.
		drawCard(canvas, mCards[0], x1, y1+offset);
		drawCard(canvas, mCards[1], x1-offset, y1);
		drawCard(canvas, mCards[2], x1, y1-offset);
		drawCard(canvas, mCards[3], x1+offset, y1);
	}
	/**
	 * Draws the rank character with its baseline at y and the suit string just after it; a code of
	 * -1 draws nothing.
	 */
	void drawCard(Canvas canvas, int code, float x, float y) {
		if (code == -1)
			return;

		int rank = Card.getRank(code);
		int suit = Card.getSuit(code);
		Paint rankPaint = red;
		Paint suitPaint = redSuit;

		// For suits other than 0, every rank goes up by one. For suit 0, ranks up to 11 go up by
		// one, while 12, 13, 14 and 15 become rank 0 of suits 3, 2, 1 and 0. For example, suit 0
		// rank 13 is shown as rank 0 of suit 2. Suit 0 ranks above 15 pass through unchanged.
		if (twosHigh) {
			if (suit!=0) 
				rank++;
			else {
				if (rank<=11)  // Simple 2-Q
					rank++;
				else if (rank==12) {  // regular king
					suit = 3;
					rank = 0;
				}
				else if (rank==13) {  // Aguillas
					suit = 2;
					rank = 0;
				}
				else if (rank==14) {  // Princesa
					suit = 1;
					rank = 0;
				}
				else if (rank==15) {  // Emperor
					rank = 0;
					suit = 0;
				}
			}
		}
		
		// Two-colour default: suits 0 and 2 are black, and suits 1 and 3 stay red.
		if ((suit == 2) || (suit == 0)) {
			rankPaint = black;
			suitPaint = blackSuit;
		}

		// Four-colour mode, as reported by CardBitmapFactory, gives suit 0 black, 1 blue, 2 green
		// and 3 red. Suits outside 0 to 3 keep the two-colour choice.
		if (CardBitmapFactory.isFourColor()) {
			switch(suit) {
			case 0:
				rankPaint = black;
				suitPaint = blackSuit;
				break;
			case 1:
				rankPaint = blue;
				suitPaint = blueSuit;
				break;
			case 2:
				rankPaint = green;
				suitPaint = greenSuit;
				break;
			case 3:
				rankPaint = red;
				suitPaint = redSuit;
				break;
			}
		}

		canvas.drawText(Character.toString(Card.getRankChar(rank)), x, y, rankPaint);

		// The suit starts at the end of the measured rank text, pulled back 2 scaled pixels to
		// close the gap.
		x+=rankPaint.measureText(Character.toString(Card.getRankChar(rank)));
		canvas.drawText(Card.getSuitChar(suit), x-2*ScreenDensity.Scale, y, suitPaint);
	}
}

/*
 * Draws an end-of-game summary overlay on a Canvas: a translucent black panel with a title, a
 * heading row, twelve rows of score figures, a tap-to-continue prompt and a coloured win or loss
 * message. Score text comes from data, whose row is picked per display column through lookup and
 * whose columns are read in order as non-label rows are drawn. draw sizes the layout from font
 * line spacing and canvas size, hands each row to drawRow and the final message to
 * centerSplitLine, while mPartner and winner choose which headings and message appear.
 */
package com.allatra.android.spades;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

public class RoundSummarySprite extends Renderable{

	Paint				mHeaderTextPaint = new Paint();
	TextPaint			mWonPaint = new TextPaint();
	TextPaint			mLostPaint = new TextPaint();
	Paint				mTextPaint = new Paint();
	Paint				mBackgroundPaint = new Paint();
	private Paint			mGreenPaint;
	/**
	 * Six score rows of eleven strings each; draw reads only columns 0 to 9, one per non-label
	 * summary row.
	 */
	String[][] data =   {
		            		{"","","","","","","","","","",""},
		            		{"","","","","","","","","","",""},
		            		{"","","","","","","","","","",""},
		            		{"","","","","","","","","","",""},
		            		{"","","","","","","","","","",""},
		            		{"","","","","","","","","","",""}
		            		
		            	};
	/**
	 * Only column 0 of each row is read, as the row label; rows 0 and 9 are section titles drawn
	 * with empty value cells.
	 */
	String[][] header =   {
		            		{"Initial     ","","","","","","75"},
		            		{"Score","","","110","","","75"},
		            		{"Bags","","","110","","","75"},
		            		{"Bid","5","=","10","","=","75"},
		            		{"Books","","=","10","","=","75"},
		            		{"Bags","","=","10","","=","75"},
		            		{"Bonus","","","100","","","75"},
		            		{"Penalties","","","0","","","75"},
		            		{"Points","","","0","","","75"},		    
		            		{"Final      ","","","","","",""},
		            		{"Score","","","110","","","75"},
		            		{"Bags","","","110","","","75"},
		            	};
	/**
	 * Maps each of the six display columns to a row of data; every entry must be 0 to 5 before
	 * draw runs.
	 */
	public int[] lookup = new int[6];
	/**
	 * Column and label widths in unscaled units; draw raises them to 60 and 120 on large screens.
	 */
	int colWidth = 40;
	int headerWidth = 70;
	boolean mPartner;
	/**
	 * Negative skips the result message; otherwise 0 and up name the winning seat or, in partner
	 * mode, the team.
	 */
	int winner;

	RoundSummarySprite()
	{
		mTextPaint.setTextSize(14 * ScreenDensity.Scale);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTypeface(Typeface.SANS_SERIF);
		mTextPaint.setColor(Color.WHITE);
		
		
		mHeaderTextPaint.setTextSize(20 * ScreenDensity.Scale);
		mHeaderTextPaint.setAntiAlias(true);
		mHeaderTextPaint.setTypeface(Typeface.MONOSPACE);
		mHeaderTextPaint.setColor(Color.WHITE);

		mWonPaint.setTextSize(20 * ScreenDensity.Scale);
		mWonPaint.setAntiAlias(true);
		mWonPaint.setTypeface(Typeface.MONOSPACE);
		mWonPaint.setColor(Color.GREEN);

		mLostPaint.setTextSize(20 * ScreenDensity.Scale);
		mLostPaint.setAntiAlias(true);
		mLostPaint.setTypeface(Typeface.MONOSPACE);
		mLostPaint.setColor(Color.RED);
		
		mGreenPaint = new Paint();
		mGreenPaint.setARGB(255, 0, 200, 0);
		mGreenPaint.setStyle(Style.STROKE);
		mGreenPaint.setStrokeWidth(2);
		
		mBackgroundPaint.setARGB(230, 0,0,0);
	}
	
	/**
	 * Wraps s centred within width, falling back to 100 when width is under 50, and draws it with
	 * its top-left at x,y.
	 */
	void centerSplitLine(Canvas c, String s, int x, int y, int width, TextPaint p)
	{
		int measuredWidth = width<50?100:width;
		StaticLayout twText = new StaticLayout(s, p, measuredWidth, Alignment.ALIGN_CENTER, 1, 0, false);
		// The translation is not undone here, so anything drawn on c afterwards is offset by x,y.
		c.translate(x, y);
		twText.draw(c);
		
	}
	

	@Override
	public void draw(Canvas c) {
		if(c != null && mHeaderTextPaint != null)
		{
			c.drawRect(x, y, x+mWidth, y+mHeight, mBackgroundPaint);
			c.drawText("Game Summary", mWidth/2 - 80 * ScreenDensity.Scale, 15 * ScreenDensity.Scale, mHeaderTextPaint);
			// The returned value is the paint's recommended line spacing, truncated to whole
			// pixels as the row step.
			float fm = mTextPaint.getFontMetrics(mTextPaint.getFontMetrics());
			int lineHeight = (int)fm;
			int scoreLimit = 300;
			if(lineHeight == 0)
			{
				lineHeight = (int)(18 * ScreenDensity.Scale);
			}
			// Use a larger layout on big screens
			if(c.getHeight()/lineHeight > 25 && c.getWidth() > 500 * ScreenDensity.Scale)
			{
				// These changes are kept on the paint and fields, so later draws start from the
				// larger sizes.
				mTextPaint.setTextSize(20 * ScreenDensity.Scale);
				fm = mTextPaint.getFontMetrics(mTextPaint.getFontMetrics());
				lineHeight = (int)fm;
				if(lineHeight == 0)
				{
					lineHeight = (int)(18 * ScreenDensity.Scale);
				}
				colWidth = 60;
				headerWidth = 120;
				scoreLimit = 500;
			}
			// Local row position measured from the canvas top; the panel above uses the inherited
			// x and y instead.
			int y = (int)(45 * ScreenDensity.Scale);
			if(mPartner)
			{
				// drawRow places values by position, so in partner mode North lands in the second
				// column even though that parameter is named west.
				drawRow(c, "", "South", "North", "Us", "West", "East", "Them", y);
			}else{
				drawRow(c, "", "South", "West", "North", "East", "", "", y);
			}
			
			c.drawLine(20, (y + 4 * ScreenDensity.Scale), (scoreLimit * ScreenDensity.Scale), (y + 4 * ScreenDensity.Scale), mHeaderTextPaint);
			y += lineHeight;
			int scoreCount = 0;
			// Rows 0 and 9 are titles; the other ten take data columns 0 to 9, so rows 1–8 read
			// columns 0–7 and rows 10–11 read 8–9.
			for(int i=0; i<12; i++)
			{
				boolean label = i==0?true:false;
				boolean extraSpace = (i==9)?true:false;
				if(label || extraSpace)
				{
					drawRow(c, this.header[i][0], "","","","","","", y);
				}else{
					drawRow(c, this.header[i][0], data[lookup[0]][scoreCount], data[lookup[1]][scoreCount], data[lookup[2]][scoreCount], data[lookup[3]][scoreCount], data[lookup[4]][scoreCount], data[lookup[5]][scoreCount], y);
					scoreCount++;
				}
				
				// A rule under the initial Bags row and under Points, with 2 scaled units of extra
				// gap after each.
				if(i == 2 || i == 8)
				{
					c.drawLine(20, (y + 4 * ScreenDensity.Scale), (scoreLimit * ScreenDensity.Scale), (y + 4 * ScreenDensity.Scale), mHeaderTextPaint);
					y += 2 * ScreenDensity.Scale;
				}
				
				y += lineHeight;
			}
			int x = 0;
			int spaceNeeded = 5;
			// From here scoreLimit is reused as the wrap width for the result message.
			scoreLimit = (int)mWidth;
			// Wide panels put the prompt at 320 scaled units and the message to its right, in
			// mWidth minus 330 wide and lifted 7 lines; e.g. mWidth 800 at scale 1 gives a
			// 470-wide message at x 320.
			if(mWidth > 400 * ScreenDensity.Scale)
			{
				c.drawText("Tap the screen ", 320 * ScreenDensity.Scale, mHeight -(10 + (lineHeight * 2)), mHeaderTextPaint);
				c.drawText("to continue ", 340 * ScreenDensity.Scale, mHeight -(5 + lineHeight), mHeaderTextPaint);
				x = (int)(320 * ScreenDensity.Scale);
				scoreLimit = (int)(scoreLimit - 330 * ScreenDensity.Scale);
				spaceNeeded = 5 + 2;
			}else{
				c.drawText("Tap the screen ", 60 * ScreenDensity.Scale, mHeight -((lineHeight * 1) + 10 * ScreenDensity.Scale), mHeaderTextPaint);
				c.drawText("to continue ", 80 * ScreenDensity.Scale, mHeight -(10 * ScreenDensity.Scale), mHeaderTextPaint);
			}
			
			if(winner >= 0)
			{
				// In partner mode 0 is the player's team and 1 the other team; any other value
				// draws nothing.
				if(mPartner)
				{
					if(winner == 0)
					{
						centerSplitLine(c,"You have won the game", x, (int)(mHeight-(spaceNeeded * lineHeight) + 5 * ScreenDensity.Scale),  scoreLimit, mWonPaint);
					
					}
					if(winner == 1)
					{
						centerSplitLine(c,"You have lost the game", x, (int)(mHeight-(spaceNeeded * lineHeight) + 5 * ScreenDensity.Scale),  scoreLimit,  mLostPaint);
					}
				}else{
					// In solo mode 0 is the player and 1 to 3 are West, North and East; values
					// above 3 draw nothing.
					if(winner == 0)
					{
						centerSplitLine(c,"You have won the game", x, (int)(mHeight-(spaceNeeded * lineHeight) + 5 * ScreenDensity.Scale),  scoreLimit, mWonPaint);
					}
					if(winner == 1)
					{
						centerSplitLine(c,"West has won the game", x, (int)(mHeight-(spaceNeeded * lineHeight)+ 5 * ScreenDensity.Scale),  scoreLimit, mLostPaint);
					}
					if(winner == 2)
					{
						centerSplitLine(c,"North has won the game", x, (int)(mHeight-(spaceNeeded * lineHeight)+ 5 * ScreenDensity.Scale),  scoreLimit, mLostPaint);
					}
					if(winner == 3)
					{
						centerSplitLine(c,"East has won the game", x, (int)(mHeight-(spaceNeeded * lineHeight)+ 5 * ScreenDensity.Scale),  scoreLimit, mLostPaint);
					}
				}
				
			}
		}

	}
	/**
	 * Right-aligns label so it ends 4 scaled units left of headerWidth, then centres each of the
	 * six values in successive colWidth columns; the value parameter names do not fix what a
	 * caller passes.
	 */
	void drawRow(Canvas c, String label, String south, String west, String north, String east, String me, String them, int y)
	{
		int labelOffset = (int) mTextPaint.measureText(label);
		c.drawText(label, headerWidth * ScreenDensity.Scale - labelOffset - 4 * ScreenDensity.Scale, y, mTextPaint);
		labelOffset = (int) mTextPaint.measureText(south);
		// Centring offset is half the spare column width; with headerWidth 70, colWidth 40, scale
		// 1 and text 20 wide, this draws at 70 + 10 = 80.
		c.drawText(south, headerWidth * ScreenDensity.Scale + ((colWidth * ScreenDensity.Scale) - labelOffset)/2, y, mTextPaint);
		labelOffset = (int) mTextPaint.measureText(west);
		c.drawText(west, (headerWidth + colWidth) * ScreenDensity.Scale + ((colWidth * ScreenDensity.Scale) - labelOffset)/2, y, mTextPaint);
		labelOffset = (int) mTextPaint.measureText(north);
		c.drawText(north, (headerWidth + colWidth + colWidth) * ScreenDensity.Scale + ((colWidth * ScreenDensity.Scale) - labelOffset)/2, y, mTextPaint);
		labelOffset = (int) mTextPaint.measureText(east);
		c.drawText(east, (headerWidth + colWidth + colWidth + colWidth) * ScreenDensity.Scale + ((colWidth * ScreenDensity.Scale) - labelOffset)/2, y, mTextPaint);
		labelOffset = (int) mTextPaint.measureText(me);
		c.drawText(me, (headerWidth + colWidth + colWidth + colWidth + colWidth) * ScreenDensity.Scale + ((colWidth * ScreenDensity.Scale) - labelOffset)/2, y, mTextPaint);
		labelOffset = (int) mTextPaint.measureText(them);
		c.drawText(them, (headerWidth + colWidth + colWidth + colWidth + colWidth + colWidth) * ScreenDensity.Scale + ((colWidth * ScreenDensity.Scale) - labelOffset)/2, y, mTextPaint);
		
	}
	

}

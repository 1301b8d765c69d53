/*
 * Custom View that draws a three-row score table: a header row, then two data rows, each with a
 * label right-aligned before the base indent and four cells centered in columns of colWidth. With
 * four players the columns are seats S, W, N, E and the rows are Score and Bags; with numPlayers
 * == 2 the columns become Score/Bags/Bid/Taken and the rows N/S and E/W. Views narrower than 165
 * units get tighter columns, and onDraw resets base and colWidth on each call so that narrowing
 * does not stick.
 */
package com.allatra.android.spades;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.allatra.graphicsengine.ScreenDensity;

public class SpadesScoreBanner extends View {
	
	Paint mTextPaint = new Paint();
	/**
	 * Holds five entries, but onDraw reads only indices 0 to 3.
	 */
	String score[] = new String[] { "","","","",""};
	String bags[] = new String[] { "","","",""};
	int numPlayers = 4;
	/**
	 * Both colWidth and base are in density-independent units, multiplied by ScreenDensity.Scale
	 * when drawing.
	 */
	int colWidth = 40;
	int base = 55; //indent
	
	public SpadesScoreBanner(Context context, AttributeSet attrs) {
		super(context, attrs);

		mTextPaint.setTextSize(14 * ScreenDensity.Scale);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTypeface(Typeface.SANS_SERIF);
		mTextPaint.setColor(Color.WHITE);
		
		// Low-density screens use 12 instead of 14.
		if (ScreenDensity.Scale <= 1.0f)
			mTextPaint.setTextSize(12 * ScreenDensity.Scale);
	}
	
	/**
	 * Each cell's x is (base + k*colWidth)*Scale plus half the leftover column width; e.g. base
	 * 55, colWidth 40, scale 1 and a 20-pixel string in column 1 give 95 + 10 = 105.
	 */
	void drawRow(Canvas canvas, String label, String s1, String s2, String s3, String s4, float height) {
		int width = (int)mTextPaint.measureText(label);
		canvas.drawText(label, base*ScreenDensity.Scale - width - 4*ScreenDensity.Scale, height, mTextPaint);
		
		width = (int)mTextPaint.measureText(s1);
		canvas.drawText(s1, base*ScreenDensity.Scale + (colWidth*ScreenDensity.Scale - width)/2, height, mTextPaint);
		width = (int)mTextPaint.measureText(s2);
		canvas.drawText(s2, (base+colWidth)*ScreenDensity.Scale + (colWidth*ScreenDensity.Scale - width)/2, height, mTextPaint);
		width = (int)mTextPaint.measureText(s3);
		canvas.drawText(s3, (base+colWidth*2)*ScreenDensity.Scale + (colWidth*ScreenDensity.Scale - width)/2, height, mTextPaint);
		width = (int)mTextPaint.measureText(s4);
		canvas.drawText(s4, (base+colWidth*3)*ScreenDensity.Scale + (colWidth*ScreenDensity.Scale - width)/2, height, mTextPaint);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		base = 55;
		colWidth = 40;
		if (numPlayers == 2) {
			if (getWidth() < 165 * ScreenDensity.Scale) {
				colWidth = 33;
				base = 30;
			}
			drawRow(canvas, "", "Score", "Bags", "Bid", "Taken", 16*ScreenDensity.Scale);
			// In two-player mode index 2 fills the Bid and Taken columns for N/S, and index 3 for
			// E/W.
			drawRow(canvas, "N/S", score[0], bags[0], score[2], bags[2], 32*ScreenDensity.Scale);
			drawRow(canvas, "E/W", score[1], bags[1], score[3], bags[3], 46*ScreenDensity.Scale);
			
			return;
		}
		if (getWidth() < 165 * ScreenDensity.Scale) {
			colWidth = 30;
			base = 37;
		}
		
		// The trailing spaces widen "S" so that centering shifts it left.
		drawRow(canvas, "", "S  ", "W", "N", "E", 16*ScreenDensity.Scale);
		drawRow(canvas, "Score", score[0], score[1], score[2], score[3], 32*ScreenDensity.Scale);
		drawRow(canvas, "Bags", bags[0], bags[1], bags[2], bags[3], 46*ScreenDensity.Scale);
	}
}

/*
 * Renderable that draws a fixed 85x60-unit nine-patch box at (x, y) with three text lines: the
 * name, "Score" with mScore and "Bags" with mCounters.
 */
package com.allatra.android.spades;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

public class SpadesScoreSprite extends Renderable {
	
	Drawable mNinePatch;
	/**
	 * Bold 12-unit monospace dark-gray text.
	 */
	protected Paint mPaint;
	
	//text
	private String name;
	
	int mScore, mCounters;
	
	public SpadesScoreSprite(Drawable ninePatchBitmap, String text) {		
		name = text;
		mNinePatch = ninePatchBitmap;
		
		mPaint = new Paint();
		mPaint.setTextSize(12 * ScreenDensity.Scale);
		mPaint.setFakeBoldText(true);
		mPaint.setAntiAlias(true);
		mPaint.setTypeface(Typeface.MONOSPACE);
		mPaint.setColor(Color.DKGRAY);
	}

	@Override
	public void draw(Canvas c) {
		// Bounds are set on every draw, so changing x and y moves the box.
		mNinePatch.setBounds((int)x, (int)y, (int)(x+85*ScreenDensity.Scale), (int)(y+60*ScreenDensity.Scale));
		mNinePatch.draw(c);
		// Baselines sit 20, 35 and 50 units below the top, 5 units in from the left.
		c.drawText(name, x+5*ScreenDensity.Scale, y+20*ScreenDensity.Scale, mPaint);
		c.drawText("Score " + mScore, x+5*ScreenDensity.Scale, y+35*ScreenDensity.Scale, mPaint);
		c.drawText("Bags "+mCounters, x+5*ScreenDensity.Scale, y+50*ScreenDensity.Scale, mPaint);
	}
}

/*
 * Draws a string with its baseline at x,y. z is 100, so it draws above lower-z sprites; null text
 * draws nothing.
 */
package com.allatra.graphicsengine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class TextSprite extends Renderable {

	public Paint mPaint = new Paint();
	public String mText;
	public TextSprite(String text){
		mText = text;
		mPaint.setTextSize(18*ScreenDensity.Scale);
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
		z=100;
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (mText != null)
		canvas.drawText(mText,x,y,mPaint);
	}

}

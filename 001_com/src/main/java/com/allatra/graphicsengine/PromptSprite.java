/*
 * Draws a text label in a grey rounded box with a white border. The box is sized each frame to the
 * prompt's measured width.
 */
package com.allatra.graphicsengine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

public class PromptSprite extends Renderable {

	String prompt = "Tap Tile to Play";
	Paint background = new Paint();
	Paint edge = new Paint();
	RectF mDst = new RectF();
	
	public PromptSprite(){
		background.setARGB(200, 128,128,128);
		edge.setColor(Color.WHITE);
		edge.setStyle(Style.STROKE);
		edge.setStrokeWidth(2*ScreenDensity.Scale);
		mWidth = 80*ScreenDensity.Scale;
		mHeight = 24*ScreenDensity.Scale;
		text.setColor(Color.WHITE);
		text.setAntiAlias(true);
		text.setTextSize(14*ScreenDensity.Scale);
	}
	
	
	@Override
	public void draw(Canvas canvas) {
		
		// Box width is the text width plus 10, times mScale. The text starts 5 pixels in from x.
		float len = text.measureText(getPrompt());
		mDst.left = x; 
		mDst.right = (int)(x+(10+len)*mScale);
		mDst.top = y;
		mDst.bottom = (int)(y+mHeight*mScale);
		canvas.drawRoundRect(mDst, 5*ScreenDensity.Scale, 5*ScreenDensity.Scale, background);
		canvas.drawRoundRect(mDst, 5*ScreenDensity.Scale, 5*ScreenDensity.Scale, edge);
		canvas.drawText(getPrompt(), x+5, y+16*ScreenDensity.Scale, text);
	}


	public String getPrompt() {
		return prompt;
	}


	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
	/**
	 * Field initializers run before the constructor body, so this Paint already exists when the
	 * constructor sets it up.
	 */
	public Paint text = new Paint();

}

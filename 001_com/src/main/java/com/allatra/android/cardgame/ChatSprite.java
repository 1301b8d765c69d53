/*
 * Shows a chat message as a translucent white rounded bubble that disappears 20 seconds after the
 * text was set. SetChatString stores the text and its time and marks the layout dirty. On the next
 * frame, draw rebuilds the StaticLayout and sizes the bubble from it. With rightBased set, the
 * bubble extends leftward from x instead of rightward.
 */
package com.allatra.android.cardgame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

public class ChatSprite extends Renderable {

	public boolean rightBased;
	/**
	 * Set when the text changes, so the text is measured and laid out once per message rather than
	 * every frame.
	 */
	boolean dirty;
	StaticLayout layout;
	/**
	 * Wrap width in pixels: the desired text width plus 10 scaled pixels, capped at half the
	 * canvas width.
	 */
	int width=0;
	
	/**
	 * Default constructor
	 */
	public ChatSprite() {
		dirty = true;
		chatPaint.setColor(Color.BLACK);
		chatPaint.setTextSize(14*ScreenDensity.Scale);
	    chatPaint.setSubpixelText(true);
	    chatPaint.setAntiAlias(true);
		chatBackground.setColor(Color.WHITE);
		chatBackground.setAlpha(220);
	}

	Paint chatBackground = new Paint();
	TextPaint chatPaint = new TextPaint();
	RectF mDst = new RectF();
	String mChat;
	
	/**
	 * Set text to display
	 */
	public void SetChatString(String text) {
		mChat = text;
		mChatTime = System.currentTimeMillis();
		dirty = true;
	}
	/**
	 * Time the text was set, in milliseconds; draw clears the text once 20000 ms have passed.
	 */
	long mChatTime;
	
	/**
	 * Draw it onto the screen
	 */
	@Override
	public void draw(Canvas canvas) {
		
		// If the text is empty or null, fall out of here
		if (mChat == null || mChat.length() == 0)
			return;
		
		// If it has been displayed for some number of milliseconds, remove
		if (System.currentTimeMillis() > mChatTime+20000)
		{
			// Clearing the text makes later draws return at the empty check until new text
			// arrives.
			mChat = null;
			return;
		}
		
		// The layout is built here rather than in SetChatString because the width cap needs the
		// canvas width.
		if (dirty) {
			setChatLayout(canvas, mChat);
			dirty = false;
		}
		
		if (y < 2) {
			y = 3*ScreenDensity.Scale;
			x += 55*ScreenDensity.Scale;
		}
		
		float top = y ;

		if (x>canvas.getWidth())
			x = canvas.getWidth();
		
		mDst.left = x;
		if (rightBased)
			mDst.left = x - width;
		
		mDst.right = mDst.left + width + 5*ScreenDensity.Scale;
		mDst.top = top;
		mDst.bottom = top + layout.getHeight() + 4*ScreenDensity.Scale;
		canvas.drawRoundRect(mDst, 5*ScreenDensity.Scale, 5*ScreenDensity.Scale, chatBackground);
		// save/restore keeps the translate from shifting anything drawn later on the same canvas.
		canvas.save();
		canvas.translate(mDst.left+2*ScreenDensity.Scale, top+2*ScreenDensity.Scale);
		layout.draw(canvas);
		canvas.restore();
	}

	/**
	 * Getter
	 */
	public String getChatString() {
		return mChat;
	}

	// Determine size of text
	void setChatLayout(Canvas canvas, String text) {
		mChat = text;
		// Example with Scale 1: text measuring 300 px on a 480 px canvas gives min(310, 240) =
		// 240, so the layout wraps onto several lines.
		width = (int) Math.min( (10*ScreenDensity.Scale+Layout.getDesiredWidth(mChat, chatPaint)), canvas.getWidth()/2.0f);  		
		layout = new StaticLayout(mChat, chatPaint,
				width,  Layout.Alignment.ALIGN_NORMAL, 1,0,false); 
	}
}

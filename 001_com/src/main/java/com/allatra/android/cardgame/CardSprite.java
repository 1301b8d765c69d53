package com.allatra.android.cardgame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.allatra.graphicsengine.ImageSprite;
import com.allatra.graphicsengine.ScreenDensity;

/**
 * Custom sprite handling for cards
 *
 */
public class CardSprite extends ImageSprite
{
	CardTableView tv;
	float startDragX;
	float startDragY;
	int startDragZ;
	public int cardValue;
	
	 /**
	 * Create a sprite with the specified bitmap and details.
	 * 
	 * @param bitmap
	 *            The image to display.
	 * @param frameSize
	 *            The size of each frame of the image to display.
	 * @param shadow
	 * @param tv
	 * 
	 */
	public CardSprite(Bitmap bitmap, Rect frameSize, Bitmap shadow, CardTableView tv) 
	{
		super(bitmap, frameSize, shadow);
		this.tv = tv;
	}

	@Override public void draw(Canvas canvas)
	{
		// Nothing is drawn until the bitmaps are loaded or while cardValue is negative. The bitmap
		// is fetched on every draw, so a changed cardValue shows at once.
		if (!CardBitmapFactory.mCardsLoaded || cardValue < 0) return;
			mBitmap = tv.getCardBitmap(cardValue);
		if (mBitmap == null) {
			return;
		}

		super.draw(canvas);
	}
	
	public int getCardValue()
	{
		return cardValue;
	}
	
	
	@Override public void mouseUp()
	{
		// if this is mouse up and the card had been moved out of the way
		// move it back now
		if (mClickable)
		{
			// These steps undo mouseDown exactly (offset, z and scale), so the two methods must be
			// changed together.
			x += 10*ScreenDensity.Scale;
			y += 20*ScreenDensity.Scale;
			z -= 100;
			mScale = 1.00f;
			super.mouseUp();
		}
	}
	
	@Override public void mouseDown()
	{
		if (mClickable)
		{
			mScale = 1.15f;
			x -= 10 * ScreenDensity.Scale;
			y -= 20 * ScreenDensity.Scale;
			z += 100;
			super.mouseDown();	
		}	
	}
	
	@Override public boolean startDrag()
	{		
		startDragX = x;
		startDragY = y;
		startDragZ = z;
		// The large z bump keeps the dragged card above every other sprite.
		z += 100000;
		return true;
	}
	
	@Override public void endDrag(boolean doIt)
	{
		// Goes back to the z before the drag, then removes the +100 that mouseDown added.
		z = startDragZ;
		z -= 100;
		mScale = 1.00f;
		if (!doIt)
		{
			x = startDragX;
			y = startDragY;			
			// A cancelled drag goes back to its start point, then undoes the mouseDown offset.
			x += 10*ScreenDensity.Scale;
			y += 20*ScreenDensity.Scale;
		}
	}
}

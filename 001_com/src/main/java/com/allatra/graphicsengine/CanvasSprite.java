/*
 * Draws its bitmap with y measured upward from the canvas bottom, so y marks the sprite's lower
 * edge.
 */
package com.allatra.graphicsengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class CanvasSprite extends Renderable{

	
	private Bitmap mBitmap;
	
	public CanvasSprite(Bitmap bitmap){
		mBitmap = bitmap;
	}
	
	@Override
	public void draw(Canvas canvas){
		canvas.drawBitmap(mBitmap, x, canvas.getHeight()-(y+mHeight), null);
	}
	
}

/*
 * Base drawing surface for a card game board. It tiles a background image into a bitmap the size
 * of the view, adds it to the sprite renderer and hands it to the card mover. Subclasses supply
 * updateBoard, which postUpdateBoard queues as a display action on the card mover instead of
 * calling it at once. setBackground only builds the background once the view has a width; before
 * that it just stores the resource id.
 */
package com.allatra.gameengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.allatra.graphicsengine.CanvasSurfaceView;
import com.allatra.graphicsengine.CardMover;
import com.allatra.graphicsengine.DisplayAction;
import com.allatra.graphicsengine.ImageSprite;
import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.SimpleCanvasRenderer;
import com.allatra.graphicsengine.Translator;

import java.util.HashMap;

public abstract class GameView extends CanvasSurfaceView
{
	public Renderable.ClickListener mClickListener;
	public float mSpeed = 2f;
	public SimpleCanvasRenderer spriteRenderer;
	public CardMover mCardMover;
	protected ImageSprite mBackgroundSprite;
	protected int backgroundId = 0;
	protected Bitmap mBackground = null;
	public int viewWidth = 0;
	public long lastModelTime =0;
	public long lastClientTime =0;
	/**
	 * Runs under the view lock and returns early while the view has no size yet, since a bitmap
	 * needs a width and height above zero.
	 */
	protected void createbackground()
	{
		synchronized(this)
		{
			int h = this.getHeight();
			int w = this.getWidth();
			if(h <= 0 || w <=0)
				return;
			
			// The old background sprite is removed first so repeated calls do not stack
			// backgrounds.
			spriteRenderer.removeSprite(mBackgroundSprite);		
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
			Bitmap backingImage = BitmapFactory.decodeResource(this.getResources(), backgroundId);
			
			Canvas sizedCanvas = new Canvas();					
			sizedCanvas.setBitmap(bitmap);
			int x = 0;
			int y = 0;
			int bw = backingImage.getWidth();
			int bh = backingImage.getHeight();
			// Tiles from the top left; e.g. a 100x80 image on a 250x200 view is drawn at x 0, 100,
			// 200 and y 0, 80, 160, and the last row and column are clipped.
			while (y < h) 
			{
	            x = 0;
	            while (x < w) 
	            {
	                //draw the image as many times as needed
	            	sizedCanvas.drawBitmap(backingImage, x, y, null);
	                x += bw;
	            }
	            y += bh;
	        }
			
			Rect destRect = new Rect(0,0,w,h);
			mBackgroundSprite = new ImageSprite(bitmap, destRect, null);
			mBackgroundSprite.mClickable = false;
			mBackgroundSprite.z = 0;
			spriteRenderer.addSprite(mBackgroundSprite);
			Translator translator = new Translator(mBackgroundSprite, 0, 0, 0, 0.0f, 0.0f, 0, 0, 1, 0, 100);
			mCardMover.add(translator);
			requestRender();
		}
	}
	
	private void freeResources()
	{
	}
	
	public GameView(Context context)
	{
		super(context);
	}

	public GameView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	protected SoundPool soundPool;
	protected HashMap<Integer, Integer> soundPoolMap;
	public boolean mPlaySound;
	
	@Override
	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		freeResources();
	}
	
	public boolean mSortOrder = false;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) 
	{
	    return super.dispatchTouchEvent(event);
	}
	
	public abstract void updateBoard();
	public void loadCards(int height){}
	
	 /**
	  * The redraw is queued on the card mover instead of run directly; with no card mover nothing
	  * happens.
	  */
	 public void postUpdateBoard()
	    {
	    	if(this.mCardMover!=null)
			{
				mCardMover.addPendingFront(new DisplayAction(new Runnable(){

					@Override
					public void run()
					{
						updateBoard();
					}}, false, false, "postUpdateBoard"));
			}
	    }
	    
	    public void setBackground(int resId)
		{
			backgroundId = resId;			
			if(this.getWidth()>0)
				createbackground();
		}
		
    /**
     * Changing the sort order queues a redraw so the board shows the new order.
     */
    public void setSortOrder(boolean order)
    {
    	mSortOrder = order;
    	postUpdateBoard();
    }
   
}

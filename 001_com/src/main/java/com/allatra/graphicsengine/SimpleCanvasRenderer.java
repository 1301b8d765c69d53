/*
 * Holds the sprite list and draws it each frame in z order. Other threads queue a replacement
 * list, removals and additions under the renderer's lock. drawFrame applies these at frame start,
 * in that order, then sorts and draws. Hit and drop-target queries scan the same list, topmost
 * first.
 */
package com.allatra.graphicsengine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.nullwire.trace.DefaultExceptionHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SimpleCanvasRenderer implements CanvasSurfaceView.Renderer {
	
	public List<Renderable> newIndvSprites;
	ArrayList<Renderable> mSpritesToRemove; 
	public List<Renderable> mSprites;
	List<Renderable> newSprites;
	public SimpleCanvasRenderer(){
		mSprites = new ArrayList<Renderable>();
		newIndvSprites = new ArrayList<Renderable>();
		mSpritesToRemove = new ArrayList<Renderable>();
		textPaint.setTextSize(24);
		textPaint.setColor(Color.WHITE);
	}
	
	Paint textPaint = new Paint();
	long sum = 0;
	/**
	 * The whole frame runs under the lock, so queued changes wait until drawing ends. The inner
	 * lock on the same object is reentrant.
	 */
	public void drawFrame(Canvas canvas,long milliseconds) {
		synchronized(this){
			
		canvas.setMatrix(null);
		synchronized(this){
			if (newSprites != null){

				mSprites = newSprites;
				newSprites = null;
			}
			
			// Removals apply before additions, so a sprite removed and re-added in one frame
			// stays.
			mSprites.removeAll(mSpritesToRemove);
			mSpritesToRemove.clear();
			
			mSprites.addAll(newIndvSprites);
			newIndvSprites.clear();
		
		}
		if (mSprites != null){
			zSort();
			// After zSort the highest z is first, so walking backwards draws it last, on top.
			for (int i = mSprites.size()-1;i>=0;i--){
				Renderable r = mSprites.get(i);

				
				if (r == null || !r.mVisible) continue;
				// A failing sprite is reported through the exception handler, and the frame
				// continues with the next sprite.
				try{
					r.draw(canvas);
				}catch(Exception e)
				{
					DefaultExceptionHandler exceptionHandler = new DefaultExceptionHandler(null);
					StringBuilder sb = new StringBuilder();
					sb.append(r.toString()+"\n");
					if (e != null)
						sb.append(e.toString());
					
					String eString = sb.toString();
					if (eString == null)
						eString = "no String";
					String rstring = " no R";
					if (r != null)
						rstring  = r.toString()+" "+r.getClass().getName();
					exceptionHandler.caughtException(Thread.currentThread(), e, "SimpleCanvasRenderer::DrawFrame "+rstring);
					
				}
			}
		}
		
	}

	}

	public void newSpriteList(ArrayList<Renderable> list) {
		synchronized(this){
			newSprites = list;
		}
	}

	

	public void sizeChanged(int width, int height) {
		
	}

	/**
	 * Returns the first visible drop target under the point, other than the dragged sprite.
	 * Descending z order makes the topmost win.
	 */
	public Renderable getDropTarget(Renderable dragged,float x,float y) {

		RectF dropRect = new RectF();
		for (int i = 0;i<mSprites.size();i++){
			Renderable r = mSprites.get(i);
			if (r == dragged) continue;
			if (r == null || !r.mVisible || !r.dropTarget) continue;
			boolean hit = r.intersect(x, y);
			dropRect.top = dragged.y;
			dropRect.left = dragged.x;
			
			if (hit){
				return r;
			}
		}
		return null;
	}
	
	public Renderable getHit(float x,float y) {
		for (int i = 0;i<mSprites.size();i++){
			Renderable r = mSprites.get(i);
			if (r == null || !r.mVisible || !r.clickable()) continue;
			boolean hit = r.intersect(x, y);
			if (hit){
				return r;
			}
		}
		return null;
		
	}
	
	
	public void addSprite(Renderable s) {
		synchronized(this){
			
		newIndvSprites.add(s);
		}
	}
	
	/**
	 * Takes effect at once. Additions and removals still queued are applied to the new list on the
	 * next frame.
	 */
	public void clearSprites(){
		synchronized(this){
			
		mSprites = new ArrayList<Renderable>();
		}
	}
	
	public void removeSprite(Renderable r){
		synchronized(this){
			mSpritesToRemove.add(r);
		}
	}
	void zSort(){
		synchronized(this){
		try{
		Collections.sort(mSprites,new Comparator<Renderable>() {

			// Sorts by descending z. Collections.sort is stable, so sprites with equal z keep
			// their insertion order.
			public int compare(Renderable r1, Renderable r2) {
				if ((r1!=null) && (r2!=null)){
					if (r1.z < r2.z){
						return +1;
					}else if(r1.z > r2.z){
						return -1;
					}else{
						return 0;
					}
				}
				return -1;
			}
		});
		}catch (Exception e){
			
		}
		
}
}
}

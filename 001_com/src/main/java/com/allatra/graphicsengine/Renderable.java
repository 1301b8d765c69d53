/*
 * Base for drawable scene objects: position, rotation, size, scale, draw order z and state bits.
 * It adds default hit tests, empty drag-and-drop hooks and click dispatch to a weakly held
 * listener.
 */
package com.allatra.graphicsengine;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.lang.ref.WeakReference;

public abstract class Renderable {
	public float x;
	public float y;
	public float angle = 0;
	public float mWidth;
	public float mHeight; 
	public Object mData;
	public float mScale = 1;
	public boolean mClickable = true;
	public boolean mVisible = true;
	/**
	 * Held weakly, so performClick does nothing once the listener is collected; the caller must
	 * keep its own reference.
	 */
	public WeakReference<ClickListener> mWeakClickListener;
	
	public int z;
	public int mState;
	
	public boolean draggable; // true if object is draggable
	public boolean dropTarget; //valid drop target
	
	
	public Renderable(){
		draggable = false;
		dropTarget = false;
	}
	
	public abstract void draw(Canvas c);


	public boolean startDrag() {
		return draggable;
	}
	
	public boolean receiveDrop(Renderable dragged){
		return false;
	}
	
	public void endDrag(boolean dropCompleted){}
	
	public void dropEnter(Renderable dragged){}
	public void dropLeave(){}
	
	/**
	 * Maps the point into the sprite's frame, with the centre at the origin and the rotation
	 * removed, then compares it with half the size. mScale is not applied here.
	 */
	public boolean intersect(float x,float y) {
		Matrix m = new Matrix();
		m.reset();
		m.postTranslate(-this.x-mWidth/2, -this.y-mHeight/2);
		m.postRotate(-angle,0,0);
		float[] points = {x,y};
		m.mapPoints(points);
		
		
		if (Math.abs(points[0]) < mWidth/2 && Math.abs(points[1]) < mHeight/2){
			return true;
		}
		return false;
	}
	
	/**
	 * The passed rectangle is overwritten. It is mapped to its bounding box in sprite space, then
	 * clipped by intersect when they overlap.
	 */
	public boolean intersect(RectF rect){
		
		Matrix m = new Matrix();
		m.reset();
		m.postTranslate(-this.x-mWidth/2, -this.y-mHeight/2);
		m.postRotate(-angle,0,0);
		m.mapRect(rect);
		
		if (rect.intersect(-mWidth/2,-mHeight/2,mWidth/2,mHeight/2))
		{ return true; }
		return false;
	}

	public interface ClickListener{
		
		public void onClick(Renderable sprite);
	}
	
	public boolean clickable() {
		return mClickable;
	}
	
	
	public void performClick(){
		if (mWeakClickListener != null){
			ClickListener listener = mWeakClickListener.get();
			if (listener != null){
				listener.onClick(this);
			}
		}
	}
	
	public void setOnClickListener(ClickListener listener){
		mWeakClickListener = new WeakReference<ClickListener>(listener);
	}
	
	public void mouseDown(){
		
	}
	
	public void mouseUp(){
		
	}
}
